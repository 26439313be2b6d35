/*
 * Holds one teaching case as a mutable record whose identity is its case id alone. Most string
 * setters store the value after StringStrip.trim, while pathology, diagnosis and patient id are
 * stored as given. The three list fields sit in synchronized lists that setters replace under the
 * list's lock and getters return as fresh copies. The created and last-modified dates are copied
 * both in and out and may never be null. Static helpers gather case ids and series UIDs across
 * collections of cases, and the nested Property class registers each named attribute in a shared
 * map in declaration order.
 */
package com.syrobex.datamodels.teachingfile;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import StringUtilities.StringStrip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeachingCase extends AbstractDataModel implements Accessible
{
    /**
     * Marks ids handed out by setTemporaryId; for example setTemporaryId(7) stores "CASE-temp_7",
     * and hasTemporaryId is true for any id starting with this text.
     */
    private static final String TEMPORARY_ID_PREFIX = "CASE-temp_";

    public static final String DATABASE_FIELD_SEPARATOR = " ";

    // Database Fields
    private String mCaseId = "";
    private String mDescription = "";
    @SuppressWarnings("unchecked")
    private List mAcrCodes = Collections.synchronizedList(new ArrayList());
    private String mAnatomy = "";
    private String mPathology = "";
    private String mClinicalHistory = "";
    private String mTeachingClinicalHistory = "";
    private String mClinicalImpression = "";
    private String mReasonForStudy = "";
    @SuppressWarnings("unchecked")
    private List mKeywords = Collections.synchronizedList(new ArrayList());
    private String mNotes = "";
    private AccessLevel mAccessLevel = AccessLevel.PRIVATE;
    private String mLastModifiedBy = "";
    /**
     * Both date fields default to the moment of construction, and their setters refuse null, so
     * the copying getters can always call getTime.
     */
    private Date mLastModifiedOn = new Date();
    private String mCreatedBy = "";
    private Date mCreatedOn = new Date();
    @SuppressWarnings("unchecked")
    private List mSeriesUids = Collections.synchronizedList(new ArrayList());
    /**
     * Unlike the string fields, patient id and study date start as null, so callers of their
     * getters must handle null.
     */
    private String mPatientId = null;
    private String mDiagnosis = "";
    private Date mStudyDate = null;

    public TeachingCase()
    {
        super();
    }

    public List getAcrCodes()
    {
        // The ArrayList copy constructor reads through the synchronized wrapper's toArray, which
        // holds the list's lock, so the copy never mixes old and new contents; changes to the
        // returned list do not reach this case.
        return new ArrayList(mAcrCodes);
    }

    @SuppressWarnings("unchecked")
    public void setAcrCodes(final Collection acrCodes)
    {
        synchronized (mAcrCodes)
        {
            // Clearing happens before adding, so a null argument makes addAll throw and leaves the
            // list empty; duplicates in the argument are kept.
            mAcrCodes.clear();
            mAcrCodes.addAll(acrCodes);
        }
    }

    public String getAnatomy()
    {
        return mAnatomy;
    }

    public void setAnatomy(final String anatomy)
    {
        mAnatomy = StringStrip.trim(anatomy);
    }

    public String getPathology()
    {
        return mPathology;
    }

    public void setPathology(final String pathology)
    {
        // Stored without trimming, unlike most other string setters.
        mPathology = pathology;
    }

    public String getCaseId()
    {
        return mCaseId;
    }

    public void setCaseId(final String caseId)
    {
        mCaseId = StringStrip.trim(caseId);
    }

    public String getClinicalHistory()
    {
        return mClinicalHistory;
    }

    public void setClinicalHistory(final String clinicalHistory)
    {
        mClinicalHistory = StringStrip.trim(clinicalHistory);
    }

    public String getClinicalImpression()
    {
        return mClinicalImpression;
    }

    public void setClinicalImpression(final String clinicalImpression)
    {
        mClinicalImpression = StringStrip.trim(clinicalImpression);
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(final String description)
    {
        mDescription = StringStrip.trim(description);
    }

    public List getKeywords()
    {
        return new ArrayList(mKeywords);
    }

    @SuppressWarnings("unchecked")
    public void setKeywords(final Collection keywords)
    {
        synchronized (mKeywords)
        {
            mKeywords.clear();
            mKeywords.addAll(keywords);
        }
    }

    public AccessLevel getAccessLevel()
    {
        return mAccessLevel;
    }

    public void setAccessLevel(final AccessLevel accessLevel)
    {
        mAccessLevel = accessLevel;
    }

    public String getLastModifiedBy()
    {
        return mLastModifiedBy;
    }

    public void setLastModifiedBy(final String lastModifiedBy)
    {
        mLastModifiedBy = StringStrip.trim(lastModifiedBy);
    }

    public Date getLastModifiedOn()
    {
        return new Date(mLastModifiedOn.getTime());
    }

    public void setLastModifiedOn(final Date lastModifiedOn)
    {
        if (lastModifiedOn == null)
        {
            throw new NullPointerException("lastModifiedOn date cannot be null");
        }

        // Stored as a clone so later changes to the caller's Date do not alter this case.
        mLastModifiedOn = (Date)lastModifiedOn.clone();
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(final String createdBy)
    {
        mCreatedBy = StringStrip.trim(createdBy);
    }

    public Date getCreatedOn()
    {
        return new Date(mCreatedOn.getTime());
    }

    public void setCreatedOn(final Date createdOn)
    {
        if (createdOn == null)
        {
            throw new NullPointerException("createdOn date cannot be null");
        }

        mCreatedOn = new Date(createdOn.getTime());
    }

    public String getNotes()
    {
        return mNotes;
    }

    public void setNotes(final String notes)
    {
        mNotes = StringStrip.trim(notes);
    }

    public String getReasonForStudy()
    {
        return mReasonForStudy;
    }

    public void setReasonForStudy(final String reasonForStudy)
    {
        mReasonForStudy = StringStrip.trim(reasonForStudy);
    }

    public String getTeachingClinicalHistory()
    {
        return mTeachingClinicalHistory;
    }

    public void setTeachingClinicalHistory(final String teachingClinicalHistory)
    {
        mTeachingClinicalHistory = StringStrip.trim(teachingClinicalHistory);
    }

    public List getSeriesUids()
    {
        return new ArrayList(mSeriesUids);
    }

    @SuppressWarnings("unchecked")
    public void setSeriesUids(final Collection seriesUids)
    {
        synchronized (mSeriesUids)
        {
            mSeriesUids.clear();
            mSeriesUids.addAll(seriesUids);
        }
    }

    /**
     * Returns ids in the collection's iteration order with duplicates kept; each element must be a
     * TeachingCase or the cast throws ClassCastException.
     */
    public static List getCaseIds(final Collection teachingCases)
    {
        final List caseIds = new ArrayList();
        for (Iterator iterator = teachingCases.iterator(); iterator.hasNext();)
        {
            TeachingCase teachingCase = (TeachingCase)iterator.next();
            caseIds.add(teachingCase.getCaseId());
        }
        return caseIds;
    }

    /**
     * Every instance reports the same shared, read-only view of all Property constants.
     */
    public Collection getProperties()
    {
        return Property.getAllProperties();
    }

    /**
     * Merges the series UIDs of all cases into a HashSet, so repeats across cases appear once and
     * no order is kept; getAllSeriesUids does the same but keeps first-seen order.
     */
    public static Set getSeriesUidList(final Collection cases)
    {
        Set seriesUids = new HashSet();

        for (Iterator iterator = cases.iterator(); iterator.hasNext();)
        {
            TeachingCase teachingCase = (TeachingCase)iterator.next();
            seriesUids.addAll(teachingCase.getSeriesUids());
        }

        return seriesUids;
    }

    /**
     * Two cases are equal when their case ids match, whatever their other fields hold; hashCode
     * uses the same id, so a case whose id changes while it sits in a hash-based set or map can no
     * longer be found there.
     */
    public boolean equals(final Object rhs)
    {
        if (!(rhs instanceof TeachingCase))
        {
            return false;
        }
        if (rhs == null)
        {
            return false;
        }
        TeachingCase other = (TeachingCase)rhs;

        return mCaseId.equals(other.mCaseId);
    }

    public int hashCode()
    {
        return mCaseId.hashCode();
    }

    /**
     * Goes through setCaseId, so the new id also changes what equals and hashCode see.
     */
    public void setTemporaryId(final int id)
    {
        setCaseId(TEMPORARY_ID_PREFIX + id);
    }

    public boolean hasTemporaryId()
    {
        return mCaseId.startsWith(TEMPORARY_ID_PREFIX);
    }

    // Model Properties

    public static class Property extends ModelProperty
    {
        /**
         * Must stay declared before the constants, because static initializers run in textual
         * order and each Property constructor puts itself into this map. Being a LinkedHashMap, it
         * keeps declaration order, so listings run from CaseId to Diagnosis.
         */
        private static Map mNameMap = new LinkedHashMap();

        public static final Property CaseId = new Property(String.class, "CaseId", "Case ID");
        public static final Property Description = new Property(String.class, "Description", "Description");
        public static final Property AcrCodes = new Property(List.class, "AcrCodes", "ACR Codes");
        public static final Property Anatomy = new Property(String.class, "Anatomy", "Anatomy");
        public static final Property Pathology = new Property(String.class, "Pathology", "Pathology");
        public static final Property ClinicalHistory = new Property(String.class, "ClinicalHistory",
                "Clinical History");
        public static final Property TeachingClinicalHistory = new Property(String.class, "TeachingClinicalHistory",
                "Teaching Clinical History");
        public static final Property ClinicalImpression = new Property(String.class, "ClinicalImpression",
                "Clinical Findings");
        public static final Property ReasonForStudy = new Property(String.class, "ReasonForStudy", "Reason For Study");
        public static final Property Keywords = new Property(List.class, "Keywords", "Keywords");
        public static final Property Notes = new Property(String.class, "Notes", "Notes");
        public static final Property AccessLevel = new Property(AccessLevel.class, "AccessLevel", "Access Level");
        public static final Property SeriesUids = new Property(List.class, "SeriesUids", "Series UIDs");
        public static final Property LastModifiedBy = new Property(String.class, "LastModifiedBy", "Last Modified By");
        public static final Property LastModifiedOn = new Property(Date.class, "LastModifiedOn", "Last Modified On");
        public static final Property CreatedBy = new Property(String.class, "CreatedBy", "Author");
        public static final Property CreatedOn = new Property(Date.class, "CreatedOn", "Created On");
        // extensions
        public static final Property PatientId = new Property(String.class, "PatientId", "Patient ID");
        public static final Property StudyDate = new Property(Date.class, "StudyDate", "Study Date");
        public static final Property Diagnosis = new Property(String.class, "Diagnosis", "Diagnosis");

        /**
         * Registers the new instance under its full name; a later property with the same full name
         * replaces the earlier one in the map but keeps the earlier one's position in the order.
         */
        protected Property(final Class pValueType, final String pFullName, final String pShortName)
        {
            super(pValueType, pFullName, pShortName);
            mNameMap.put(pFullName, this);
        }

        /**
         * Keyed by the second constructor argument, such as "ClinicalImpression", not the third,
         * such as "Clinical Findings"; an unregistered name gives null.
         */
        public static Property getInstance(final String pPropertyName)
        {
            return (Property)mNameMap.get(pPropertyName);
        }

        public static Collection getAllProperties()
        {
            // A read-only view over the live map values, in registration order.
            return Collections.unmodifiableCollection(mNameMap.values());
        }

        public static Property[] getAllPropertiesAsArray()
        {
            // Unlike getAllProperties, builds a new array on each call, so callers may change it
            // freely.
            return (Property[])mNameMap.values().toArray(new Property[mNameMap.size()]);
        }
    }

    /**
     * PUBLIC lets any user modify the case, while READONLY and PRIVATE both limit changes to the
     * creator. For example, a READONLY case created by "u1" gives true only for "u1". The match is
     * an exact, case-sensitive equals against the creator name as stored by setCreatedBy.
     */
    public boolean isModifiableBy(final String userName)
    {
        return mAccessLevel == AccessLevel.PUBLIC || getCreatedBy().equals(userName);
    }

    public String getId()
    {
        return mCaseId;
    }

    /**
     * Keeps each UID once in first-seen order: cases holding [a, b] and [b, c] give [a, b, c].
     */
    public static List getAllSeriesUids(final Collection cases)
    {
        Set uids = new LinkedHashSet();
        for (Iterator iter = cases.iterator(); iter.hasNext();)
        {
            TeachingCase tcase = (TeachingCase)iter.next();
            uids.addAll(tcase.getSeriesUids());
        }
        return new ArrayList(uids);
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public void setPatientId(String patientId)
    {
        mPatientId = patientId;
    }

    public Date getStudyDate()
    {
        // Returns the stored Date itself, not a copy as the created and last-modified getters do,
        // so changes to it reach this case.
        return mStudyDate;
    }

    public void setStudyDate(Date studyDate)
    {
        mStudyDate = studyDate;
    }

    public String getDiagnosis()
    {
        return mDiagnosis;
    }

    public void setDiagnosis(String diagnosis)
    {
        mDiagnosis = diagnosis;
    }

}
