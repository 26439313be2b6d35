/*
 * Flattens a TeachingCase into strings, lists and dates, and rebuilds one from them with one
 * setter call per field. The constructor and readResolve must cover the same twenty fields; a
 * field added to one but not the other is lost on a round trip. The access level is kept by its
 * name and turned back through AccessLevel.fromName, and the three lists are copied on the way in.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transfer object for TeachingCase; the access level travels as its name.
 */
public class TeachingCaseTransferObject1
{
    private String mCaseId = "";
    private String mDescription = "";
    private List mAcrCodes = new ArrayList();
    private String mAnatomy = "";
    private String mPathology = "";
    private String mClinicalHistory = "";
    private String mTeachingClinicalHistory = "";
    private String mClinicalImpression = "";
    private String mReasonForStudy = "";
    private List mKeywords = new ArrayList();
    private String mNotes = "";
    /**
     * Values that an unfilled object keeps: empty strings, empty lists, private access and null
     * dates; the patient ID alone defaults to null rather than an empty string.
     */
    private String mAccessLevelName = AccessLevel.PRIVATE.getName();
    private String mLastModifiedBy = "";
    private Date mLastModifiedOn = null;
    private String mCreatedBy = "";
    private Date mCreatedOn = null;
    private List mSeriesUids = new ArrayList();
    private String mPatientId = null;
    private String mDiagnosis = "";
    private Date mStudyDate = null;

    public TeachingCaseTransferObject1()
    {
        // do nothing.
    }

    public TeachingCaseTransferObject1( TeachingCase teachingCase )
    {
        mCaseId = teachingCase.getCaseId();
        mDescription = teachingCase.getDescription();
        // new ArrayList throws NullPointerException if the case returns null here, and the same
        // holds for the keywords and series UIDs below.
        mAcrCodes = new ArrayList( teachingCase.getAcrCodes() );
        mAnatomy = teachingCase.getAnatomy();
        mPathology = teachingCase.getPathology();
        mClinicalHistory = teachingCase.getClinicalHistory();
        mTeachingClinicalHistory = teachingCase.getTeachingClinicalHistory();
        mClinicalImpression = teachingCase.getClinicalImpression();
        mReasonForStudy = teachingCase.getReasonForStudy();
        mKeywords = new ArrayList( teachingCase.getKeywords() );
        mNotes = teachingCase.getNotes();
        // A case with no access level makes this line throw NullPointerException.
        mAccessLevelName = teachingCase.getAccessLevel().getName();
        mLastModifiedBy = teachingCase.getLastModifiedBy();
        // The Date objects are assigned, not copied, so this object and the case share them; the
        // same holds for the creation and study dates.
        mLastModifiedOn = teachingCase.getLastModifiedOn();
        mCreatedBy = teachingCase.getCreatedBy();
        mCreatedOn = teachingCase.getCreatedOn();
        mSeriesUids = new ArrayList( teachingCase.getSeriesUids() );
        mPatientId = teachingCase.getPatientId();
        mDiagnosis = teachingCase.getDiagnosis();
        mStudyDate = teachingCase.getStudyDate();
    }

    public TeachingCase readResolve()
    {
        TeachingCase teachingCase = new TeachingCase();
        teachingCase.setCaseId( mCaseId );
        teachingCase.setDescription( mDescription );
        // The lists go to the setters as they are, so whether the rebuilt case shares them with
        // this object depends on TeachingCase.
        teachingCase.setAcrCodes( mAcrCodes );
        teachingCase.setAnatomy( mAnatomy );
        teachingCase.setPathology( mPathology );
        teachingCase.setClinicalHistory( mClinicalHistory );
        teachingCase.setTeachingClinicalHistory( mTeachingClinicalHistory );
        teachingCase.setClinicalImpression( mClinicalImpression );
        teachingCase.setReasonForStudy( mReasonForStudy );
        teachingCase.setKeywords( mKeywords );
        teachingCase.setNotes( mNotes );
        // The name stored from getName goes back through AccessLevel.fromName, so on a round trip
        // the two must match for each access level.
        teachingCase.setAccessLevel( AccessLevel.fromName( mAccessLevelName ) );
        teachingCase.setLastModifiedBy( mLastModifiedBy );
        teachingCase.setLastModifiedOn( mLastModifiedOn );
        teachingCase.setCreatedBy( mCreatedBy );
        teachingCase.setCreatedOn( mCreatedOn );
        teachingCase.setSeriesUids( mSeriesUids );
        teachingCase.setPatientId( mPatientId );
        teachingCase.setDiagnosis( mDiagnosis );
        teachingCase.setStudyDate( mStudyDate );
        return teachingCase;
    }
}
