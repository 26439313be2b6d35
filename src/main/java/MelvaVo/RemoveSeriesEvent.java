package MelvaVo;

import java.util.EventObject;

/**
 * Signal of the local DICOM storage service that it removed a series; the source is the sender's name.
 */
public class RemoveSeriesEvent extends EventObject
{
    /**
     * Set by the sender after construction; the constructor takes only the source.
     */
    public String seriesInstanceUid;
    public String studyInstanceUid;
    public String patientId;
    public String accessionNumber;

    public RemoveSeriesEvent(final Object source)
    {
        super(source);
    }
}
