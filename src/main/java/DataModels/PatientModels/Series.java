/*
 * Record of one imaging series, with plain fields, getters and setters, and a nested Property type
 * that lists its model properties by name. The date/time setters accept separate date and time
 * strings, a DateFormat with text, a Date or a Calendar. On a parse failure they store
 * DateExtractor.getInvalidDate() and log the exception instead of throwing. getUidList gathers
 * series UIDs from a collection, and isTeachingCasePrSeries recognises one pairing of description
 * and modality. Each setter assigns its field directly.
 */
package DataModels.PatientModels;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import DateUtilities.DateExtractor;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Series extends AbstractDataModel {

	private String mBodyPartExamined;
	private String mModality;
	/**
	 * Left at zero by the constructor, unlike the reference fields, which are set to null.
	 */
	private int mNumberOfImages;
	private Date mSeriesDateTime;
	private String mSeriesDescription;
	private String mSeriesInstanceUid;
	private String mSeriesNumber;
	private String mViewPosition;
	private String mStudyInstanceUid;

	public static final String TEACHING_CASE_PR_SERIES_DESCRIPTION = "TeachingCase Images";



	public Series() {

		mBodyPartExamined = null;
		mModality = null;
		mSeriesDateTime = null;
		mSeriesDescription = null;
		mSeriesInstanceUid = null;
		mSeriesNumber = null;
		mViewPosition = null;
		mStudyInstanceUid = null;

	} // end constructor


	/**
	 * Returns the shared static collection from the nested Property class, so every instance
	 * reports the same properties.
	 */
	public Collection getProperties() {

		return Series.Property.getAllProperties();
	}


	public String getBodyPartExamined() {

  	return mBodyPartExamined;
	}


	public void setBodyPartExamined (String bodyPartExamined) {

		mBodyPartExamined = bodyPartExamined;
	}


	public String getModality() {

  	return mModality;
	}


	public void setModality (String modality) {

		mModality = modality;
	}


	public int getNumberOfImages() {

		return mNumberOfImages;
	}


	public void setNumberOfImages (int numberOfImages) {

		mNumberOfImages = numberOfImages;
	}


	public Date getSeriesDateTime() {

  	return mSeriesDateTime;
	}


	/**
	 * A blank date or time clears the value to null. Otherwise the two strings are joined with
	 * nothing between them and handed to DateExtractor. An IllegalArgumentException while parsing
	 * stores the invalid-date marker and logs it, so a bad date is kept as a marker value rather
	 * than rejected.
	 */
	public void setSeriesDateTime (String seriesDate,
	                               String seriesTime) {

		if (StringCheck.isStringBlank (seriesDate) || StringCheck.isStringBlank (seriesTime)) {

			mSeriesDateTime = null;

			return;
		}

		try {

			DateExtractor dateExtractor = new DateExtractor();

			dateExtractor.setDateToParse (seriesDate + seriesTime);

			Calendar calendar = dateExtractor.getCalendar();

			setSeriesDateTime (calendar);
		}
		catch (IllegalArgumentException exception) {

			setSeriesDateTime (DateExtractor.getInvalidDate());

			DebugManager.getDefault().printException ("IllegalArgumentException while trying to parse series date/time ["
						                                    + seriesDate + seriesTime + "]. Setting seriesDateTime to invalid value "
								                                + getSeriesDateTime().toString()
								                                + " so we can catch it later", exception);
		}

	}


	/**
	 * A ParseException stores the invalid-date marker and logs the text that failed to parse.
	 */
	public void setSeriesDateTime (DateFormat dateFormat, String dateTimeString) {

		try {

			setSeriesDateTime (dateFormat.parse (dateTimeString));
		}
		catch (ParseException exception) {

			setSeriesDateTime (DateExtractor.getInvalidDate());

			DebugManager.getDefault().printException ("Cannot parse date " + dateTimeString, exception);
		}
	}


	public void setSeriesDateTime (Date date) {

		mSeriesDateTime = date;
	}


	/**
	 * Stores the calendar's instant as a Date; a null calendar throws NullPointerException.
	 */
	public void setSeriesDateTime (Calendar calendar) {

		setSeriesDateTime (calendar.getTime());
	}



	public String getSeriesDescription() {

  	return mSeriesDescription;
	}


	public void setSeriesDescription (String seriesDescription) {

		mSeriesDescription = seriesDescription;
	}


	public String getSeriesInstanceUid() {

  	return mSeriesInstanceUid;
	}


	public void setSeriesInstanceUid (String seriesInstanceUid) {

		mSeriesInstanceUid = seriesInstanceUid;
	}


	public String getSeriesNumber() {

  	return mSeriesNumber;
	}


	public void setSeriesNumber (String seriesNumber) {

		mSeriesNumber = seriesNumber;
	}

	/**
	 * The series ID is the series number: both accessors share one field.
	 */
	public String getSeriesId() {

  	return getSeriesNumber();
	}


	public void setSeriesId (String id) {

		setSeriesNumber (id);
	}



	public String getViewPosition() {

  	return mViewPosition;
	}


	public void setViewPosition (String viewPosition) {

		mViewPosition = viewPosition;
	}


	public String getStudyInstanceUid() {

  	return mStudyInstanceUid;
	}


	public void setStudyInstanceUid (String studyInstanceUid) {

		mStudyInstanceUid = studyInstanceUid;
	}


	/**
	 * Returns a HashSet, so duplicate UIDs collapse and order is lost, while a null UID is kept as
	 * one null entry. Every element must be a Series or a ClassCastException follows.
	 */
	public static Set getUidList (Collection allSeries) {

		Series nextSeries = null;
		Set idSet = new HashSet (allSeries.size());

		Iterator iter = allSeries.iterator();

		while (iter.hasNext()) {

			nextSeries = (Series) iter.next();

			idSet.add (nextSeries.getSeriesInstanceUid());
		}

		return idSet;

	} // end getUidList


	public boolean isTeachingCasePrSeries() {

		// Both checks ignore case. A null description or modality yields false, because the
		// constant strings are the receivers of equalsIgnoreCase.
		return (Series.TEACHING_CASE_PR_SERIES_DESCRIPTION.equalsIgnoreCase (mSeriesDescription)
				    && "PR".equalsIgnoreCase (mModality));
	}


	//*************************************************************
	// Inner class that represents the properties


	public static class Property extends ModelProperty {

		// must be initialized before the constants below, whose constructors register in it
		private static Map mNameMap = new HashMap();

		public static final Property BodyPartExamined = new Property (String.class, "BodyPartExamined", "Body Part Examined");
		public static final Property Modality = new Property (String.class, "Modality", "Modality");
		/**
		 * The value class is Integer, the wrapper of the int field.
		 */
		public static final Property NumberOfImages = new Property (Integer.class, "NumberOfImages", "Number Of Images");
		public static final Property SeriesDateTime = new Property (Date.class, "SeriesDateTime", "Date and Time");
		public static final Property SeriesDescription = new Property (String.class, "SeriesDescription", "Description");
		public static final Property SeriesInstanceUid = new Property (String.class, "SeriesInstanceUid", "Series UID");
		public static final Property SeriesNumber = new Property (String.class, "SeriesNumber", "Number");
		public static final Property ViewPosition = new Property (String.class, "ViewPosition", "View Position");
		public static final Property StudyInstanceUid = new Property (String.class, "StudyInstanceUid", "Study UID");


		/**
		 * Registers by name, so a later property with the same name replaces the earlier one in
		 * lookups and in getAllProperties. Subclasses register in the same shared map.
		 */
		protected Property (Class valueClass, String name, String description) {

			super (valueClass, name, description);

			mNameMap.put (name, this);
		}


		/**
		 * Returns null for an unknown name.
		 */
		public static Property getInstance (String name) {

			return (Property) mNameMap.get (name);
		}


		public static Collection getAllProperties() {

			// A read-only view over the live map values, not a copy. Its iteration order follows
			// the HashMap, not the declaration order.
			return Collections.unmodifiableCollection (mNameMap.values());
		}


		public static Property[] getAllPropertiesAsArray() {

			// Builds a fresh array in HashMap order on each call.
			return (Property[]) mNameMap.values().toArray (new Property [mNameMap.size()]);
		}


	} // end inner class Property


} // end class Series
