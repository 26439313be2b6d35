package MelvaVo;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * How this workstation names itself to DICOM peers: its configured AE title, else its host name.
 */
public final class HostIdentity
{
    private HostIdentity()
    {
    }

    public static String getClientName()
    {
        String aeTitle = WorkstationConfig.getInstance().getAeTitle();
        // A blank or whitespace-only AE title counts as none. A title that is set is returned
        // trimmed.
        if (aeTitle != null && aeTitle.trim().length() > 0)
        {
            return aeTitle.trim();
        }
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            // A name is still returned when the lookup fails.
            return "localhost";
        }
    }
}
