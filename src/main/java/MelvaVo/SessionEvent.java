package MelvaVo;

import java.util.EventObject;

/**
 * An event about a series of a session: the patient, accession number, study and series it
 * concerns, in the order of the stored instance's fields (type, mode, path, label of DicomStoreEvent).
 */
public class SessionEvent extends EventObject
{
    public final String patientId;
    public final String accessionNumber;
    public final String studyInstanceUid;
    public final String seriesInstanceUid;

    public SessionEvent(final Object source, final String patientId, final String accessionNumber,
                        final String studyInstanceUid, final String seriesInstanceUid)
    {
        // EventObject throws IllegalArgumentException on a null source; the four ids are not
        // checked and may be null.
        super(source);
        this.patientId = patientId;
        this.accessionNumber = accessionNumber;
        this.studyInstanceUid = studyInstanceUid;
        this.seriesInstanceUid = seriesInstanceUid;
    }
}
