package MelvaVo;

import java.util.EventObject;

/**
 * Signal of the local DICOM storage service that it stored an instance; the source is the sender's name.
 */
public class AddSopInstanceEvent extends EventObject
{
    /**
     * Filled in after construction; any field left unset stays null.
     */
    public String sopInstanceUid;
    public String seriesInstanceUid;
    public String studyInstanceUid;
    public String patientId;
    public String accessionNumber;

    public AddSopInstanceEvent(final Object source)
    {
        super(source);
    }
}
