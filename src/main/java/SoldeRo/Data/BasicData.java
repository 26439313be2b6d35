package SoldeRo.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

  public abstract class BasicData
  {
      // formats for parsing and formatting date/time strings
      private static final SimpleDateFormat DATE_TIME_FORMAT_NO_SECONDS = new SimpleDateFormat("yyyy/MM/dd HH:mm");
      /**
       * Seconds are tried first on purpose: parse(String) accepts a matching prefix, so the
       * no-seconds format would read "2001/02/03 04:05:06" without error and silently drop the
       * ":06".
       */
      private static final SimpleDateFormat DATE_TIME_FORMAT_WITH_SECONDS = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

      // synchronized for thread safety (Hashtable)
      protected Hashtable mData = new Hashtable();

      /**
       * Accessor for values.
       * Gets the value of a single key
       *
       * @param key  The key
       *
       * @return The value associated with this key
       */
      public Object getValue(String key)
      {
          // Returns null when the key is absent, and callers that cast or call toString on the
          // result then fail.
          return mData.get(key);
      }

      /**
       * Accessor for data.
       * Gets all of the data associated with this object
       *
       * @return The data
       */
      public Hashtable getData() { return mData; }

      /**
       * Gets the UID field.
       *
       * @return The key
       */
      public abstract String getUidKey();

      /** check whether the data map contains only "allowed" keys with values of the allowed types. */
      protected void checkMap(Map data, Map allowedKeys)
      {
          // check whether the data map contains only "allowed" keys.
          for (Iterator iter = data.keySet().iterator(); iter.hasNext(); ) {
              // get next key-value pair
              Object key = iter.next();
              // Every entry of the incoming map is checked, so one bad key or value rejects the
              // whole map before anything is stored.
              Object value = data.get(key);

              // if key not in allowed keys map, throw exception
              if (!allowedKeys.containsKey(key))
                  throw new IllegalArgumentException("invalid series key: " + key);

              // The key must be in allowedKeys, so this lookup always finds a type.
              Class type = (Class) allowedKeys.get(key);

              // if value not an instance of specified type, throw exception
              if (!type.isInstance(value))
                  throw new IllegalArgumentException("invalid value for key " +
                                                     key + ": " + value + ": "
                                                     + "must be instance of " + type);
          }
      }

      /**
       * Parse a String as a Date. Synchronized because the shared date formats are not thread-safe.
       *
       * @param text The String to parse
       *
       * @return The date
       */
      public static synchronized Date parseDateTime(String text) throws ParseException
      {
          // Both formats throw ParseException on a mismatch; if neither matches, the exception
          // from the no-seconds attempt is the one that reaches the caller.
          try {
              // try to parse with seconds
              return DATE_TIME_FORMAT_WITH_SECONDS.parse(text);
          }
          catch (ParseException e) {
              // if that fails, try to parse without seconds
              return DATE_TIME_FORMAT_NO_SECONDS.parse(text);
          }
      }

      /**
       * Create a String representation of a Date. Synchronized because the shared date formats are not thread-safe.
       *
       * @return The formatted date
       */
      public static synchronized String formatDateTime(Date date)
      {
          // Output always includes seconds, and parseDateTime reads that form back through its
          // first format.
          return DATE_TIME_FORMAT_WITH_SECONDS.format(date);
      }
  }
