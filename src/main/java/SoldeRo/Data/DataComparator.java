package SoldeRo.Data;

import java.util.Comparator;

  /**
   * Data Comparator
   */
  public class DataComparator implements Comparator
  {
      /**
       * Sort keys may be null; a null key counts as equal and passes the decision on to the next
       * level.
       */
      String mPrimaryKey;
      boolean mPrimaryAscending = false;
      String mSecondaryKey;
      boolean mSecondaryKeyAscending = false;
      String mTertiaryKey;
      boolean mTertiaryKeyAscending = false;

      /**
       * Creates a comparator.
       *
       * @param sortKey1       primary sort key
       * @param ascending1     boolean for ascending?
       * @param sortKey2       secondary sort key
       * @param ascending2     boolean for ascending?
       * @param sortKey3       tertiary sort key
       * @param ascending3     boolean for ascending?
       */
      public DataComparator(String sortKey1, boolean ascending1,
                            String sortKey2, boolean ascending2,
                            String sortKey3, boolean ascending3)
      {
          mPrimaryKey = sortKey1;
          mPrimaryAscending = ascending1;
          mSecondaryKey = sortKey2;
          mSecondaryKeyAscending = ascending2;
          mTertiaryKey = sortKey3;
          mTertiaryKeyAscending = ascending3;
      }

      // Utility to compare values as numbers or strings.

      private int compareStringOrInteger(Object value1, Object value2)
      {
          // Both values must be non-null, since toString is called on them; a key missing from
          // either record therefore throws NullPointerException.
          String str1 = value1.toString();
          String str2 = value2.toString();

          // Numeric order applies only when both strings parse as ints, so "9" sorts before "10".
          // If either fails, both are compared as text, and then "10" sorts before "9a".
          try {
              Integer int1 = Integer.valueOf(str1);
              Integer int2 = Integer.valueOf(str2);

              return int1.compareTo(int2);
          }
          catch (NumberFormatException e) {
          }

          return str1.compareTo(str2);
      }

      /**
       * Compares two objects.
       *
       * @param o1  Object 1
       * @param o2  Object 2
       *
       * @return negative, zero or positive as o1 sorts before, with or after o2
       */
      public int compare(Object o1, Object o2)
      {
          // Only the primary sort flag sets this value; the secondary and tertiary levels reset it
          // when they decide the result.
          int direction = 1;

          if (!mPrimaryAscending)
              direction = -1;

          int diff;
          BasicData data1 = (BasicData) o1;
          BasicData data2 = (BasicData) o2;

          // first compare on primary key
          diff = compareWithKey(data1, data2, mPrimaryKey);

          if (diff != 0)
              return(direction * diff);

          // if equal, compare on secondary key
          diff = compareWithKey(data1, data2, mSecondaryKey);

          if (diff != 0)
          {
              direction = 1;

              if (!mSecondaryKeyAscending)
                  direction = -1;

              return(direction * diff);
          }

          // if equal, compare on tertiary key
          diff = compareWithKey(data1, data2, mTertiaryKey);

          if (diff != 0)
          {
              direction = 1;

              if (!mTertiaryKeyAscending)
                  direction = -1;

              return(direction * diff);
          }

          // finally compare on UID key
          String uid1 = data1.getValue(data1.getUidKey()).toString();
          String uid2 = data2.getValue(data2.getUidKey()).toString();

          // The sign here is the one left from the primary level, because the lower levels only
          // change direction when they return.
          return(direction * uid1.compareTo(uid2));
      }

      private int compareWithKey(BasicData data1, BasicData data2, String key)
      {
          int diff = 0;

          if (key != null)
          {
              Object value1 = data1.getValue(key);
              Object value2 = data2.getValue(key);

              diff = compareStringOrInteger(value1, value2);
          }

          return diff;
      }
  }
