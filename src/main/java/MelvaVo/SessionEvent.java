package MelvaVo;

import java.util.EventObject;

/**
 * An event about a study of a session: the study, accession number and patient it concerns.
 */
public class SessionEvent extends EventObject
{
    public final String studyInstanceUid;
    public final String accessionNumber;
    public final String patientId;
    public final String patientName;

    public SessionEvent(final Object source, final String studyInstanceUid, final String accessionNumber,
                        final String patientId, final String patientName)
    {
        super(source);
        this.studyInstanceUid = studyInstanceUid;
        this.accessionNumber = accessionNumber;
        this.patientId = patientId;
        this.patientName = patientName;
    }
}
