/*
 * Identifies a study by its normalized patient ID and accession number, and falls back to the
 * study UID when either of those is blank. equals, hashCode and toString all branch on the same
 * usesStudyUid test, so a key compared by UID never equals one compared by its two fields.
 * filterSorted uses this equality to pick out, from a list of series, those belonging to the
 * study.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class StudyKey 
{
    /**
     * The three constants are built from plain strings, so after normalizing they compare by
     * field, e.g. CURRENT has patientId and accessionNumber "CURRENT"; NONE holds the text "NULL",
     * not null.
     */
    public static final StudyKey CURRENT = new StudyKey("current", "current", "current");
    public static final StudyKey PRIOR = new StudyKey("prior", "prior", "prior");
    public static final StudyKey NONE = new StudyKey("null", "null", "null");
    /**
     * Both public fields are normalized, so they are never null.
     */
    public final String patientId;
    public final String accessionNumber;
    /**
     * The UID is stored as given, with no trimming or case change, and may be null.
     */
    private final String studyUid;
    
    public StudyKey(SeriesHeader header)
    {
        this(header.getPatientId(), header.getStudyAccessionNumber(), header.getStudyInstanceUid());
    }
    
    /**
     * Note: StudyUid takes part in the equals comparison only when patientId or accessionNumber is null
     * or blank; otherwise only patientId and accessionNumber are compared.
     */
    public StudyKey(String patientId, String accessionNumber, String studyUid)
    {
        this.patientId = normalize(patientId);
        this.accessionNumber = normalize(accessionNumber); 
        this.studyUid = studyUid;
    }
    
    public final String getPatientId()
    {
    	return patientId;
    }
    
    public final String getAccessionNumber()
    {
    	return this.accessionNumber;
    }
    
    private static String normalize(String value)
    {
        if(value == null)
            return "";
        // Trimming comes first, so " ab12 " becomes "AB12" and blank input becomes an empty
        // string.
        return value.trim().toLowerCase().toUpperCase();
    }
    
    private boolean matchesPatientId(String patientId)
    {
        return this.patientId.equals(normalize(patientId));
    }
    
    private boolean matchesAccessionNumber(String accessionNumber)
    {
        return this.accessionNumber.equals(normalize(accessionNumber));
    }
    
    public final boolean equals(Object obj)
    {
        if(!(obj instanceof StudyKey))
            return false;
        StudyKey other = (StudyKey)obj;
        // On the UID path the other key must also be on the UID path; a key with a blank accession
        // number never equals one with both fields set, even if their UIDs match.
        if(usesStudyUid()) {
            // Two keys that both rely on the UID and both have a null UID are equal here.
            if(other.usesStudyUid() && ObjectUtils.equals(studyUid, other.studyUid))
                return true;
            return false;
        }
        // Here this key's fields both pass the blank test, while any key on the UID path has a
        // field that fails it, so such a key cannot match and equals stays symmetric.
        if(patientId.equals(other.patientId) && accessionNumber.equals(other.accessionNumber))
            return true;
        else
            return false;
    }
    
    public final int hashCode()
    {
        // The hashed values follow the same branch as equals, so equal keys always produce equal
        // hashes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(665, 527);
        if(usesStudyUid())
            hashCodeBuilder.append(studyUid);
        else
        {
            hashCodeBuilder.append(accessionNumber);
            hashCodeBuilder.append(patientId);
        }
        return hashCodeBuilder.toHashCode();
    }
    
    /**
     * This compares the normalized fields directly and ignores usesStudyUid, so two keys with
     * empty patient IDs match here even when equals would say they differ.
     */
    public final boolean samePatientId(StudyKey key)
    {
        return patientId.equals(key.patientId);
    }
    
    public final boolean sameAccessionNumber(StudyKey key)
    {
        return accessionNumber.equals(key.accessionNumber);
    }
    
    public final String toString()
    {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        // The printed fields are exactly those that equals compares for this key.
        if(usesStudyUid()) {
            toStringBuilder.append("Study Instance UID", studyUid);
        } else {
            toStringBuilder.append("Patient ID", patientId);
            toStringBuilder.append("Accession Number", accessionNumber);
        }
        return toStringBuilder.toString();
    }
    
    private boolean usesStudyUid()
    {
        // A blank value in either field is enough to switch the key to UID comparison.
        if(StringCheck.isStringBlank(accessionNumber) || StringCheck.isStringBlank(patientId))
            return true;
        return false;
    }
    
    //return the series of the list accepted by the predicate and belonging
    //  to this study, sorted.
    public final List filterSorted(List list, Predicate predicate)
    {
        List selection = new ArrayList();
        for(Iterator iterator = list.iterator(); iterator.hasNext(); )
        {
            // Each list element must be a DicomSeries, or the cast throws ClassCastException.
            DicomSeries dicomSeries = (DicomSeries)iterator.next();
            // A series is kept only if the predicate accepts its header and a key built from that
            // header equals this key under the rules above.
            if(!predicate.evaluate(dicomSeries.header) ||
               !equals(new StudyKey(dicomSeries.header)))
                continue;  // skip if series are not the ones specified by our StudyKey
            selection.add(dicomSeries);
        }
        
        // The selection is a new list sorted by ImageOrderComparator; the input list is not
        // reordered.
        Collections.sort(selection, ImageOrderComparator.INSTANCE);
        return selection;
    }
}
