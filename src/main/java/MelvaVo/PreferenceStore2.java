package MelvaVo;

import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * Store a collection of key/value pairs.
 */
public interface PreferenceStore2 {
   /**
    * Get all the keys stored by this preference store.
    * @return current keys
    * @throws BackingStoreException values cannot be fetched
    */
   Set keys() throws BackingStoreException;
   /**
    * Get the default value.
    * @return value used when no other value is specified
    */
   Long getLongDefault();

   /**
    * Get the value associated with the given key.
    * @param key identifies current value
    * @return current value for the given key
    */
   Long getLong(String key);
   /**
    * Get the value associated with the given key, or the default.
    * @param key identifies current value
    * @return current value for the given key, or default if there isn't one.
    */
   Long getLongOrDefault(String key);

   /**
    * Get the value associated with the given key.
    * @param key identifies current value
    * @return current value for the given key
    */
   String getString(String key);
   /**
    * Get the value associated with the given key.
    * @param key identifies current value
    * @return current value for the given key, or default if there isn't one.
    */
   String getStringOrDefault(String key);

   /**
    * Set the value of the given key to equal the given value.
    * @param key key identifying the entry to store
    * @param value value to store for the key
    * @param wasWritten text to tag the entry with
    */
   void putLong(String key, Long value, String wasWritten);
   /**
    * If the key is not in the store, add one with the default value and the given was written text.
    * @param key key identifying the entry to store
    * @param defaultValue value to store for the key if it is not already present
    * @param wasWritten text to tag the entry with
    */
   void putLongIfAbsent(String key, Long defaultValue, String wasWritten);

   /**
    * Get the preferences node behind this store.
    * @return preferences node
    */
   PreferencesWriter getNode();

}
