/*
 * Holds string keys that name audited fields, such as the user name, AE title and DICOM study and
 * series identifiers, plus type names for deleted data.
 */
package com.syrobex.datamodels.audit;

public final class AuditConstants {
    public static final String mUserNameKey = "USERNAME";
    
    public static final String mAeTitleKey = "AE_TITLE";
    public static final String mPatientIdKey = "PATIENT_ID";
    public static final String mAccessionNumberKey = "ACCESSION_NUMBER";
    public static final String mStudyInstanceUidKey = "STUDY_INSTANCE_UID";
    public static final String mSeriesInstanceUidKey = "SERIES_INSTANCE_UID";
    public static final String mNothingKey = "NOTHING";
  
    /**
     * These type values mark whether deleted data was a whole study or a single series.
     */
    public static final String mDeletedDataStudyType = "STUDY";
    public static final String mDeletedDataSeriesType = "SERIES";
}
