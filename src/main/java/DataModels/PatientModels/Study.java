/*
 * Plain holder for one study's descriptive and patient fields, with a getter and setter for each
 * and no validation or change events. Every field starts null, including the series map, which
 * callers supply through setSeriesMap. Study is not a DataModel, so the DataModelBuilder helpers
 * and property listeners cannot be used with it.
 */
package DataModels.PatientModels;

import java.util.Date;
import java.util.Map;

public class Study {

	private String mAccessionNumber;
	private String mRequestedProcedureId;
	/**
	 * Held as a single string; nothing here splits it into separate modalities.
	 */
	private String mModalitiesInStudy;
	private String mOrganization;
	private String mPatientId;
	private String mPatientName;
	/**
	 * Age, size and weight are kept as text exactly as given, with no unit or number parsing.
	 */
	private String mPatientAge;
	private String mPatientHistory;
	private String mPatientSize;
	private String mPatientWeight;
	private String mReferringPhysicianName;
	/**
	 * Unlike Series, there is only a Date setter, with no string parsing or invalid-date marker.
	 */
	private Date mStudyDateTime;
	private String mStudyDescription;
	/**
	 * The study ID and study instance UID are separate fields, whereas in Series the ID shares the
	 * number field.
	 */
	private String mStudyId;
	private String mStudyInstanceUid;

	/**
	 * Stays null until set, so callers of getSeriesMap must handle null. This class does not fix
	 * the key and value types.
	 */
	private Map mSeriesMap;


	public Study() {

		mAccessionNumber = null;
		mRequestedProcedureId = null;
		mModalitiesInStudy = null;
		mOrganization = null;
		mPatientId = null;
		mPatientName = null;
		mPatientAge = null;
		mPatientHistory = null;
		mPatientSize = null;
		mPatientWeight = null;
		mReferringPhysicianName = null;
		mStudyDateTime = null;
		mStudyDescription = null;
		mStudyId = null;
		mStudyInstanceUid = null;

		mSeriesMap = null;



	} // end constructor


	public String getAccessionNumber() {

  	return mAccessionNumber;
	}


	public void setAccessionNumber (String accessionNumber) {

		mAccessionNumber = accessionNumber;
	}


	public String getRequestedProcedureId() {

  	return mRequestedProcedureId;
	}


	public void setRequestedProcedureId (String requestId) {

		mRequestedProcedureId = requestId;
	}


	public String getModalitiesInStudy() {

  	return mModalitiesInStudy;
	}


	public void setModalitiesInStudy (String modalities) {

		mModalitiesInStudy = modalities;
	}


	public String getOrganization() {

  	return mOrganization;
	}


	public void setOrganization (String organization) {

		mOrganization = organization;
	}


	public String getPatientAge() {

  	return mPatientAge;
	}


	public void setPatientAge (String patientAge) {

		mPatientAge = patientAge;
	}


	public String getPatientHistory() {

  	return mPatientHistory;
	}


	public void setPatientHistory (String patientHistory) {

		mPatientHistory = patientHistory;
	}


	public String getPatientSize() {

  	return mPatientSize;
	}


	public void setPatientSize (String patientSize) {

		mPatientSize = patientSize;
	}


	public String getPatientWeight() {

  	return mPatientWeight;
	}



	public void setPatientWeight (String patientWeight) {

		mPatientWeight = patientWeight;
	}




	public String getReferringPhysicianName() {

  	return mReferringPhysicianName;
	}


	public void setReferringPhysicianName (String referringPhysicianName) {

		mReferringPhysicianName = referringPhysicianName;
	}



	public Date getStudyDateTime() {

  	return mStudyDateTime;
	}



	public void setStudyDateTime (Date studyDateTime) {

		mStudyDateTime = studyDateTime;
	}


	public String getStudyDescription() {

  	return mStudyDescription;
	}


	public void setStudyDescription (String studyDescription) {

		mStudyDescription = studyDescription;
	}


	public String getStudyId() {

  	return mStudyId;
	}


	public void setStudyId (String id) {

		mStudyId = id;
	}


	public String getStudyInstanceUid() {

  	return mStudyInstanceUid;
	}


	public void setStudyInstanceUid (String studyInstanceUid) {

		mStudyInstanceUid = studyInstanceUid;
	}


	public Map getSeriesMap() {

  	// Returns the stored map itself, so changes made by the caller affect this study.
  	return mSeriesMap;
	}


	public void setSeriesMap (Map seriesMap) {

		// Keeps the caller's map reference without copying it.
		mSeriesMap = seriesMap;
	}


	public String getPatientName() {

  	return mPatientName;
	}


	public void setPatientName (String patientName) {

		mPatientName = patientName;
	}


  public String getPatientId() {

  	return mPatientId;
  }

  public void setPatientId (String patientId) {

  	mPatientId = patientId;

  }




} // end class Study
