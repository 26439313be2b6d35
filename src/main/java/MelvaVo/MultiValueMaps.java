package MelvaVo;

import java.net.ProtocolException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for the key=value lines of the protocol messages and for maps whose values are either
 * single values or collections of values (such as a MultiHashMap).
 */
public final class MultiValueMaps
{
    private MultiValueMaps()
    {
    }

    /** The values under the key: the collection itself, the single value as a list, or none. */
    public static Collection getValues(Map map, Object key)
    {
        Object value = map.get(key);
        if (value == null) {
            // The shared immutable empty list; callers must not add to it.
            return Collections.EMPTY_LIST;
        }
        if (value instanceof Collection) {
            // The map's own collection is returned, not a copy, so changing it changes the map.
            return (Collection) value;
        }
        // A single value is wrapped in an immutable one-element list.
        return Collections.singletonList(value);
    }

    /** The number of values under all keys; 0 for a null map. */
    public static int countValues(Map map)
    {
        if (map == null) {
            return 0;
        }
        int count = 0;
        for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
            // A key mapped to null counts 0 and a single value counts 1.
            count += getValues(map, keys.next()).size();
        }
        return count;
    }

    /**
     * Splits a "key=value" line at its first '='; the value may itself contain '='. A missing line
     * or a line without '=' is a protocol error.
     */
    public static String[] parseKeyValue(String line) throws ProtocolException
    {
        if (line == null) {
            throw new ProtocolException("Was expecting a key=value line but the message ended");
        }
        int index = line.indexOf('=');
        if (index < 0) {
            throw new ProtocolException("Was expecting a key=value line but received: " + line);
        }
        // "a=b=c" gives ["a", "b=c"]; "=x" gives ["", "x"]; "k=" gives ["k", ""].
        return new String[] { line.substring(0, index), line.substring(index + 1) };
    }
}
