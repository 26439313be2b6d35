package SoldeRo.Data;

import DataModels.SearchFramework.SeriesLocation;

import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;

  /**
   * Series
   * A series is a set of sequential (or sometimes non-sequential) images, with a unique identifier
   */
  public class Series
    extends BasicData
  {
      private final String DEFAULT_STRING_VALUE = "";

      static Class stringClass;
      static Class statusClass;
      static Class seriesLocationClass;

      private static Map mAllowedKeys;
      static {
          // Keys are matched by identity, so only the same String instances count as allowed.
          // String literals are interned, which lets the Key constants and these literals match; a
          // key built at runtime is rejected even when its text is equal.
          mAllowedKeys = new IdentityHashMap();
          // The type is resolved once and cached in the static field; later entries reuse it.
          mAllowedKeys.put("SerInsUID", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("PName", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("PatID", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("SerDate", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Mod", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("SerNum", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Image%", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("SerDes", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Offline", Boolean.class);
          // Status values must be Status instances, which limits them to the four constants
          // defined there.
          mAllowedKeys.put("Status", ((statusClass == null) ? statusClass = classForName("SoldeRo.Data.Status") : statusClass));
          // Any subclass of SeriesLocation is accepted, because checkMap uses isInstance.
          mAllowedKeys.put("SeriesLocation",  ((seriesLocationClass == null) ? seriesLocationClass = classForName("DataModels.SearchFramework.SeriesLocation") : seriesLocationClass));
      }

      /**
       * May be null when the caller passes null; no check is made.
       */
      private Study mStudy;

      /** create a new series object from the given '|'-delimited line data. */

      public Series(String line, Study study)
      {
          // Get an enumeration of tokens based on a string delimited by |
          StringTokenizer tok = new StringTokenizer(line, "|");

          // The sequence in the line is as follows
          String seriesInstanceUid = tok.nextToken();
          // StringTokenizer merges adjacent delimiters, so an empty field shifts the later values
          // into the wrong slots. Fewer than eight tokens throw NoSuchElementException. Any tokens
          // after the eighth are ignored.
          String displayedPatientName = tok.nextToken();
          String patientId = tok.nextToken();
          String seriesDateTime = tok.nextToken();
          String modality = tok.nextToken();
          String seriesId = tok.nextToken();
          String nbrImages = tok.nextToken();
          String seriesDescription = tok.nextToken();

          // Put the string values into the mData hashtable with enumerated keys
          mData.put(Key.SERIES_INSTANCE_UID, seriesInstanceUid);
          mData.put(Key.DISPLAYED_PATIENT_NAME, displayedPatientName);
          mData.put(Key.PATIENT_ID, patientId);
          mData.put(Key.SERIES_DATE_TIME, seriesDateTime);
          mData.put(Key.MODALITY, modality);
          mData.put(Key.SERIES_ID, seriesId);
          mData.put(Key.NUMBER_OF_IMAGES, nbrImages);
          mData.put(Key.SERIES_DESCRIPTION, seriesDescription);
          // New series start as UNKNOWN, which also makes Study.updateStatus report UNKNOWN until
          // every series is given a status.
          mData.put(Key.STATUS, Status.UNKNOWN);

          mStudy = study;
      }

      /**
       * Create a new series object using a map.
       *
       * @param data
       * @param study
       */
      public Series(Map data, Study study)
      {
          // first check the map for valid keys
          checkMap(data, mAllowedKeys);

          // now, add map elements to mData
          mData.putAll(data);

          // No location or status is added here unless the map carries one, so getStatus may
          // return null.
          mStudy = study;
      }

      /**
       * Sets the series date; a null date stores an empty string
       *
       * @param dat  The date
       */
      public void setDate(Date dat)
      {
          // Stored as formatted text with seconds, to match the String type that the map
          // constructor requires for this key.
          if (dat != null)
              mData.put(Key.SERIES_DATE_TIME, formatDateTime(dat));
          else
              mData.put(Key.SERIES_DATE_TIME, DEFAULT_STRING_VALUE);
      }

      /**
       * Returns the study object
       *
       * @return Study
       */
      public Study getStudy()
      {
          return mStudy;
      }

      public void setOffline(boolean isOffline)
      {
          // Stored as a Boolean, and getOffline casts the value back to Boolean.
          mData.put(Key.OFFLINE, new Boolean(isOffline));
      }

      public void setSeriesLocation(SeriesLocation location)
      {
          // Passing null removes the entry rather than storing null, because Hashtable rejects
          // null values.
          if (location == null)
            mData.remove(Key.SERIES_LOCATION);
          else
              mData.put(Key.SERIES_LOCATION, location);
      }

      public SeriesLocation getSeriesLocation()
      {
          return (SeriesLocation) mData.get(Key.SERIES_LOCATION);
      }

      public boolean isLocationEmpty()
      {
          return getSeriesLocation() == null;
      }

      public void setStatus(Status status)
      {
          mData.put(Key.STATUS, status);
      }

      /**
       * Gets the UID field
       *
       * @return The UID field
       */
      public String getUidKey() {
          return Key.SERIES_INSTANCE_UID;
      }

      public String getSeriesUid()
      {
          return (String) getValue(Key.SERIES_INSTANCE_UID);
      }

      public String getPatientName()
      {
          return (String) getValue(Key.DISPLAYED_PATIENT_NAME);
      }

      public String getPatientId()
      {
          return (String) getValue(Key.PATIENT_ID);
      }

      public String getModality()
      {
          return (String) getValue(Key.MODALITY);
      }

      public int getImageCount()
      {
          // Throws NumberFormatException when the stored count is missing or not numeric.
          return Integer.parseInt((String) getValue(Key.NUMBER_OF_IMAGES));
      }

      public String getSeriesDescription()
      {
          return (String) getValue(Key.SERIES_DESCRIPTION);
      }

      public boolean getOffline()
      {
          // Unboxing fails with NullPointerException if no offline value was ever set.
          return (Boolean) getValue(Key.OFFLINE);
      }

      public Status getStatus()
      {
          return (Status) getValue(Key.STATUS);
      }

      public boolean equals(Object obj)
      {
          if (!(obj instanceof Series))
              return false;

          // Equality and hashCode depend only on the series UID, so both require the UID to be
          // present. Two series with the same UID but different data are equal.
          return getSeriesUid().equals(((Series) obj).getSeriesUid());
      }

      public int hashCode()
      {
          return getSeriesUid().hashCode();
      }

      public String toString()
      {
          return getSeriesDescription() + ": " + getSeriesUid() + ", location: " +
              getSeriesLocation();
      }

      public static class Key {
          /** (unique) series instance UID. */
          public static final String SERIES_INSTANCE_UID = "SerInsUID";

          /** Displayed patient name. */
          public static final String DISPLAYED_PATIENT_NAME = "PName";

          /** Patient ID. */
          public static final String PATIENT_ID = "PatID";

          /** Series date and time. */
          public static final String SERIES_DATE_TIME = "SerDate";

          /** Modality. */
          public static final String MODALITY = "Mod";

          /** Series number. */
          public static final String SERIES_ID = "SerNum";

          /** Number of images, stored as a String. */
          public static final String NUMBER_OF_IMAGES = "Image%";

          /** Series description: the value for this key is a String. */
          public static final String SERIES_DESCRIPTION = "SerDes";

          /** Boolean if this series offline? */
          public static final String OFFLINE = "Offline";

          /** Status instance for this series. */
          public static final String STATUS = "Status";

          /** SeriesLocation instance or null. */
          public static final String SERIES_LOCATION = "SeriesLocation";
      }

      /**
       * Looks up a class by name.
       *
       * @param className
       *
       * @return the class
       */
      static Class classForName(String className) {
          try {
              // Called only with class names that belong to this program or the JDK, so a failure
              // means the classpath is broken; it is raised as a linkage error.
              return Class.forName(className);
          }
          catch (ClassNotFoundException e) {
              // this should never happen
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
          }
      }
  }
