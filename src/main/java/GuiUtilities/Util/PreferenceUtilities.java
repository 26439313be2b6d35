package GuiUtilities.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Utitilty methods for writing lists and maps to and from preferences.
 *
 */
public class PreferenceUtilities
{
	/*
	 * A constant used as a preference key for storing the <code>List</code> size.
	 */
	public static final String LIST_SIZE = "List Size";

/**
 * Creates a <code>List</code> from an instance of <code>Preferences</code>. The
 * <code>List</code> was created with {@link #setList(List, Preferences)}.
 *
 * @param preferences <code>Preferences<code> to create from.
 * @return Created <code>List</code>
 * @throws BackingStoreException
 */
public static List
getList(Preferences preferences)
	throws BackingStoreException
{
	// Children are named "0", "1", ... by setList; the stored size is capped by the real child
	// count so a missing node is never read as an empty map.
	String[] childNodeNames = preferences.childrenNames();
	int listSize = Math.min(preferences.getInt(LIST_SIZE, childNodeNames.length),
		childNodeNames.length);
	List l = new ArrayList(listSize);
	for (int i = 0; i < listSize; i++)
	{
		// Nodes are read by index, not by childrenNames order, so list order is kept as written.
		l.add(createMapFromNode(preferences.node("" + i)));
	}
	return l;
}
/**
 * Creates a <code>Map</code> from an instance of <code>Preferences</code>. The
 * <code>Map</code> was created with {@link #setMap(Map, Preferences)}.
 * <p>
 * Notice that all possible map types are created as a <code>LinkedHashMap</code>.
 *
 * @param preferences <code>Preferences<code> to read from.
 * @return Created <code>Map</code>.
 * @throws BackingStoreException
 */
public static Map
getMap(Preferences preferences)
	throws BackingStoreException
{
	return createMapFromNode(preferences);
}

/**
 * Tests to see if a key in a <code>Preferences</code> is representing a
 * value greater than or equal to <code>version</code>.
 *
 * @param preferences
 * @param version
 * @param versionKey
 * @return true or false.
 */
public static boolean
isVersionKeyCompatible(Preferences preferences, final int version,
	final String versionKey)
{
	// A missing key reads as -1, so any version of 0 or more is incompatible until the key is
	// written.
	int currentPrefVersion = preferences.getInt(versionKey, -1);
	return (currentPrefVersion >= version);
}
	/**
	 * Saves the <code>Map</code> to the <code>Preferences</code>.
	 * <p>
	 * Only {@link java.lang.String} keys and values are handled.
	 *
	 * @param map Map to save.
	 * @param prefs Where to save the <code>Map</code>.
	 * @throws BackingStoreException
	 */
	public static void
	setMap(Map map, Preferences prefs)
		throws BackingStoreException
	{
		// Child nodes are only cleared, not removed, so a map saved here keeps any child nodes
		// from an earlier list write.
		removeAllChildren(prefs);
		prefs.clear();
		Set keys = map.keySet();

		Iterator i = keys.iterator();
		while (i.hasNext())
		{
			// Casts throw ClassCastException on a non-String key or value, leaving prefs partly
			// written.
			String key = (String)i.next();
			prefs.put(key, (String)map.get(key));
		}
	}
	/**
	 * Saves the <code>List</code> of <code>Map</code>s to the <code>Preferences</code>.
	 *
	 * @param list List to save.
	 * @param prefs Where to save the <code>List</code>.
	 * @throws BackingStoreException
	 */
	public static void
	setList(List list, Preferences prefs)
		throws BackingStoreException
	{
		// Old child nodes are cleared first; surplus nodes beyond the new size stay as empty
		// nodes, and getList ignores them through LIST_SIZE.
		removeAllChildren(prefs);
		prefs.putInt(LIST_SIZE, list.size());
		for (int i = 0; i < list.size(); i++)
		{
			Map map = (Map)list.get(i);
			// Child node i holds the i'th map; every element must be a Map of Strings.
			setMap(map, prefs.node("" + i));
		}
	}
	//--------------------------------------- Private Methods -------------------------------

	/*
	 * Makes an instance of a Map from a <code>Preferences</code>.
	 */
	private static Map
	createMapFromNode(Preferences node)
		throws BackingStoreException
	{
		String[] keys = node.keys();
		Map m = new LinkedHashMap();
		for (int i = 0; i < keys.length; i++)
		{
			// Keys come from keys(), so a null here means the entry vanished after the key array
			// was taken.
			String value = node.get(keys[i], null);
			if (value != null)
			{	// Only make key if there is a non null value.
				m.put(keys[i], value);
			}
		}
		return m;
	}
	/*
	 * Clears all sub nodes in a Preferences.
	 */
	private static void
	removeAllChildren(Preferences node)
		throws BackingStoreException
	{
		// Only clears each child's keys; nodes themselves and their own children stay.
		String[] childNodeNames = node.childrenNames();
		for (int i = 0; i < childNodeNames.length; i++)
		{	// Clear out all previous maps.
			Preferences p = node.node(childNodeNames[i]);
			p.clear();
		}
	}
}
