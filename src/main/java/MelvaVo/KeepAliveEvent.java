package MelvaVo;

import java.util.EventObject;

/**
 * Signal of the local DICOM storage service that it is still running; the source is the sender's name.
 */
public class KeepAliveEvent extends EventObject
{
    /**
     * EventObject rejects a null sender name with IllegalArgumentException.
     */
    public KeepAliveEvent(final Object source)
    {
        super(source);
    }
}
