package MelvaVo;

import StringUtilities.StringCheck;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Utility to parse key=value parameters
 * and add them to a map
 *
 */
public final class MessageParser {

	/**
	 * Adds the key=value pair to the map.
	 * 
	 * @param map the map to use
	 * @param keyvalue the string containing the key=value pair to add
	 * 
	 * @throws ProtocolException if the keyvalue string is badly formated
	 */
	private static void putParsedEntry(final Map map, final String keyvalue) throws ProtocolException {
		String[] value;
		value = parseKeyValue(keyvalue);
		
		addValue(map, value[0], value[1]);
	}
	
	/**
	 * Adds the value to the key in the map.
	 * 
	 * Accumulates the values into a list.
	 * 
	 * @param map the map to use
	 * @param key the key to use
	 * @param value the value
	 */
	public static void addValue(final Map map, final String key, final String value) {
		Object oldValue;
		oldValue = map.get(key);
		
		// A key's first value is stored bare; the second turns the entry into a list, so map
		// values are either a single value or a List.
		if (oldValue == null) {
			map.put(key, value);
		} else if (oldValue instanceof List) {
			// Already got a whole bunch of values.
			List valueList;
			valueList = (List) oldValue;
			
			valueList.add(value);
		} else {
			// We already have a value stored, but now we're accumulating.
			List valueList;
			valueList = new ArrayList();
			
			valueList.add(oldValue);
			valueList.add(value);
			
			map.put(key, valueList);
		}
	}
	
	/**
	 * Gets a list of values for the key in the datamap.
	 * 
	 * @param map the map to use
	 * @param key the key whose values to retrieve
	 * 
	 * @return the list of values of the key
	 */
	public static List getValues(final Map map, final String key) {
		Object result;
		result = map.get(key);
		
		if (result == null) {
			// Unknown key yields the shared immutable empty list, never null.
			return Collections.EMPTY_LIST;
		} else if (result instanceof List) {
			// Returns the stored list itself, so changes to it alter the map.
			return (List) result;
		}
		
		// A single stored value is wrapped in an immutable one-element list.
		return Collections.singletonList(result);
	}
	
	/**
	 * Count the number of values in the map.
	 * 
	 * @param map the map to use
	 * 
	 * @return number of values in the map
	 */
	public static int countValues(final Map map) {
		int counter;
		counter = 0;
		
        // A list entry counts once per element; for example a=1, a=2, b=3 gives 3.
        for (Object value: map.values()) {
        	if (value instanceof List) {
        		List list;
        		list = (List) value;
        		
        		counter += list.size();
        	} else {
        		++counter;
        	}
        }
        
        return counter;
	}
    
	/**
	 * Utility to parse a key value in the form: key=value.
	 * 
	 * @param keyValue the string containing key=value
	 * 
	 * @return a string array consisting of the key at index 0 and the value at index 1
	 * 
	 * @throws ProtocolException if the key=value string is badly formated
	 */
	public static String[] parseKeyValue(final String keyValue) throws ProtocolException {
		if (StringCheck.isStringBlank(keyValue)) {
			// Blank input returns null instead of throwing, so callers must check before indexing.
			return null;
		}
		
		String[] parts;
		// Example: " a = b " gives key "a" and value "b"; "a=b=c" gives value "b"; "a=" splits to
		// one part and throws.
		parts = keyValue.split("=");
		
		if (parts.length < 2) {
			throw new ProtocolException(keyValue + " is formated as: <key>=<value>");
		}
		
		String key;
		key = parts[0].trim();
		
		String value;
		value = parts[1].trim();
		
		return new String[] { key, value };
	}
}
