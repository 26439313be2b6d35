package SoldeRo.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.Predicate;

  public class Study
    extends BasicData
  {
      static Class stringClass;
      static Class statusClass;

      private static Map mAllowedKeys;
      static {
          // This is an identity map, as in Series, so only the interned literal keys match.
          mAllowedKeys = new IdentityHashMap();
          mAllowedKeys.put("PatID", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("StuInsUID", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Ser%", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("PName", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("AccNum", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("StuDate", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Mod", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("StuDes", ((stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass));
          mAllowedKeys.put("Status", ((statusClass == null) ? statusClass = classForName("SoldeRo.Data.Status") : statusClass));
      }

      /**
       * Insertion order is the display order; sortSeries depends on it to keep the sorted
       * sequence.
       */
      private Map mSeriesMap = new LinkedHashMap();

      /**
       * create a new study object from the given '|'-delimited line data
       *
       * @param line
       */

      public Study(String line)
      {
          // Expects ten '|' separated tokens, of which the fifth and ninth are discarded. Empty
          // fields are kept in place as empty strings.
          String[] fields = line.split("\\|", -1);

          String patientId = fields[0];
          String studyInstanceUid = fields[1];
          String numberOfSeries = fields[2];
          String displayedPatientName = fields[3];
          // fields[4] is a skipped field
          String accessionNumber = fields[5];
          String studyDateTime = fields[6];
          String modalities = fields[7];
          // fields[8] is a skipped field
          String studyDescription = fields[9];

          mData.put(Key.PATIENT_ID, patientId);
          mData.put(Key.STUDY_INSTANCE_UID, studyInstanceUid);
          // Kept as text; removeSeries overwrites it with the actual count.
          mData.put(Key.NUMBER_OF_SERIES, numberOfSeries);
          mData.put(Key.DISPLAYED_PATIENT_NAME, displayedPatientName);
          mData.put(Key.ACCESSION_NUMBER, accessionNumber);
          mData.put(Key.STUDY_DATE_TIME, studyDateTime);
          mData.put(Key.MODALITIES_IN_STUDY, modalities);
          mData.put(Key.STUDY_DESCRIPTION, studyDescription);
          mData.put(Key.STATUS, Status.UNKNOWN);
      }

      /**
       * create a new study from the given map.  Create a new study object
       * using a map
       *
       * @param data  Map
       */
      public Study(Map data)
      {
          // first check the map for valid keys
          checkMap(data, mAllowedKeys);

          // now, add map elements to mData
          mData.putAll(data);
      }

      /**
       * Sets the study date
       *
       * @param dat  The date
       */
      public void setDate(Date dat)
      {
          // A null date is not handled here, unlike Series.setDate.
          mData.put(Key.STUDY_DATE_TIME, formatDateTime(dat));
      }

      /**
       * adds a series to the list of series for this study
       *
       * @param series
       */
      public void addSeries(Series series)
      {
          // Keyed by series UID, so adding a second series with the same UID replaces the first
          // one but keeps its original position.
          mSeriesMap.put(series.getValue(Series.Key.SERIES_INSTANCE_UID), series);
      }

      /**
       * gets a list of all the series
       *
       * @return a new list of the series
       */
      public List getSeriesList()
      {
          // Returns a copy in insertion order; changing this list does not change the study.
          return new ArrayList(mSeriesMap.values());
      }

      public Map getSeriesMap()
      {
          // The live map is returned, and getSeriesMap(Collection) merges it directly.
          return mSeriesMap;
      }

      public Series getSeries(String seriesUid)
      {
          return (Series) mSeriesMap.get(seriesUid);
      }

      public Set getSeriesUids()
      {
          return new HashSet(mSeriesMap.keySet());
      }

      public void sortSeries(Comparator comparator)
      {
          // The values are copied to an array first, because the map is cleared before it is
          // rebuilt in sorted order.
          Object[] objs = mSeriesMap.values().toArray();

          Arrays.sort(objs, comparator);

          mSeriesMap.clear();

          for (int i = 0; i < objs.length; i++)
          {
              Series series = (Series) objs[i];

              // Re-inserting in sorted order makes the LinkedHashMap iterate in that order from
              // now on.
              mSeriesMap.put(series.getValue(Series.Key.SERIES_INSTANCE_UID), series);
          }
      }

      /**
       * Update the status depending on the series status
       * - if any series status is unknown, status is unknown
       * - if all series are online, status is online
       * - if all series are unavailable, status is unavailable
       * - otherwise, status is offline
       */
      public synchronized void updateStatus()
      {
          // With no series, both "all" flags stay true and the study becomes ONLINE.
          boolean allOnline = true;
          boolean allUnavailable = true;
          boolean unknown = false;

          for (Iterator i = mSeriesMap.values().iterator(); i.hasNext();) {
              Series series = (Series) i.next();

              Status status = series.getStatus();

              if (Status.OFFLINE == status) {
                  allUnavailable = false;
                  allOnline = false;
              } else if (Status.ONLINE == status) {
                  allUnavailable = false;
              } else if (Status.UNAVAILABLE == status){
                  allOnline = false;
              } else if (Status.UNKNOWN == status) {
                  // The first UNKNOWN decides the result, so the loop stops there. A null or
                  // unrecognised status changes no flag.
                  unknown = true;
                  break;
              }
          }

          Status status = null;

          if (unknown)
              status = Status.UNKNOWN;
          else if (allOnline)
              status = Status.ONLINE;
          else if (allUnavailable)
              status = Status.UNAVAILABLE;
          else
              status = Status.OFFLINE;

          mData.put(Key.STATUS, status);
      }

      /**
       * gets the UID field
       *
       * @return The UID field
       */
      public String getUidKey() {
          return Key.STUDY_INSTANCE_UID;
      }

      public String getPatientId()
      {
          return (String) getValue(Key.PATIENT_ID);
      }

      public String getStudyUid()
      {
          return (String) getValue(Key.STUDY_INSTANCE_UID);
      }

      public String getPatientName()
      {
          return (String) getValue(Key.DISPLAYED_PATIENT_NAME);
      }

      public Status getStatus()
      {
          return (Status) getValue(Key.STATUS);
      }

      public boolean equals(Object obj)
      {
          if (!(obj instanceof Study))
              return false;

          // Equality uses the study UID only, and both sides must have one.
          return getStudyUid().equals(((Study) obj).getStudyUid());
      }

      public int hashCode()
      {
          return getStudyUid().hashCode();
      }

      public static void updateStudyStatus(Collection studyList)
      {
          for (Iterator i = studyList.iterator(); i.hasNext();) {
              Study study = (Study) i.next();

              study.updateStatus();
          }
      }

      public static List getSeries(Collection studyList, List seriesUids)
      {
          // generate a map of all the series found for the studies
          Map seriesMap = getSeriesMap(studyList);

          // now get the series objects for the specified uids
          List seriesList = new ArrayList(seriesUids.size());

          for (Iterator i = seriesUids.iterator(); i.hasNext();) {
              // A UID that is not found adds a null, so the result has the same size and order as
              // seriesUids.
              seriesList.add(seriesMap.get((String) i.next()));
          }

          return seriesList;
      }

      public static Map getSeriesMap(Collection studyList)
      {
          // If two studies hold the same series UID, the entry from the later study wins.
          Map seriesList = new HashMap();

          for (Iterator i = studyList.iterator(); i.hasNext();) {
              seriesList.putAll(((Study) i.next()).getSeriesMap());
          }

          return seriesList;
      }

      public boolean removeSeries(Predicate predicate)
      {
          // Iterate over the values of mSeriesMap
          for (Iterator iterator = mSeriesMap.values().iterator(); iterator.hasNext();) {
              // remove each series matching the predicate
              Series series = (Series) iterator.next();

              // Removal goes through the iterator so the map is not modified during iteration.
              if (predicate.evaluate(series))
                  iterator.remove();
          }

          // find number of series remaining
          int numSeries = mSeriesMap.size();

          // update number of series in studyData Key.NUMBER_OF_SERIES.
          mData.put(Key.NUMBER_OF_SERIES, Integer.toString(numSeries));

          // False means no series are left, for example a study with 5 series where all 5 match
          // the predicate.
          return (numSeries > 0);
      }

      public static class Key {
          /**
           * Patient ID.
           */
          public static final String PATIENT_ID = "PatID";

          /**
           * Study instance UID.
           */
          public static final String STUDY_INSTANCE_UID = "StuInsUID";

          /**
           * Number of series in the study.
           */
          public static final String NUMBER_OF_SERIES = "Ser%";

          /**
           * Displayed patient name.
           */
          public static final String DISPLAYED_PATIENT_NAME = "PName";

          /**
           * Accession number.
           */
          public static final String ACCESSION_NUMBER = "AccNum";

          /**
           * Study date and time.
           */
          public static final String STUDY_DATE_TIME = "StuDate";

          /**
           * Modalities in study.
           */
          public static final String MODALITIES_IN_STUDY = "Mod";

          /**
           * Study description: the value for this key is a String.
           */
          public static final String STUDY_DESCRIPTION = "StuDes";

          /**
           * Status instance for this study.
           */
          public static final String STATUS = "Status";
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
              // Same lookup as in Series: only names of known classes are passed, and a failure
              // becomes NoClassDefFoundError.
              return Class.forName(className);
          }
          catch (ClassNotFoundException e) {
              // this should never happen
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
          }
      }
  }
