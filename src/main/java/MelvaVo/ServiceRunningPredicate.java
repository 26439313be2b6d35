/*
 * Enables the plain "Send to" submenu only while the DICOM service client reports its service
 * running; the argument is ignored.
 */
package MelvaVo;

import org.apache.commons.collections.Predicate;

public final class ServiceRunningPredicate
    implements Predicate
{

    public final boolean evaluate(Object obj)
    {
        return DicomServiceClient.isServiceRunning();
    }

    /**
     * The menu argument is ignored.
     */
    public ServiceRunningPredicate(SendToMenu s)
    {
    }

    private SendToMenu sendToMenu;
}
