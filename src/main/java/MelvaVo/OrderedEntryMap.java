/*
 * A map from string keys to an item and an extra plane that also remembers the order in which keys
 * were first added. Two hash maps and an ordering list are kept in step, and most methods hold the
 * object lock. keys and lastKey read the order.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderedEntryMap {
	private final Map itemsByKey = new HashMap();
	private final Map extrasByKey = new HashMap();
	private final List orderedKeys = new ArrayList();

	public final synchronized void put(String key, Coordinate4D item, BoundedPlane extra) {
		// A repeated put replaces the values but keeps the key's original place in the order.
		if (!itemsByKey.containsKey(key))
			orderedKeys.add(key);
		itemsByKey.put(key, item);
		extrasByKey.put(key, extra);
	}

	public final synchronized boolean remove(String key) {
		itemsByKey.remove(key);
		extrasByKey.remove(key);
		// remove() on ArrayList is not synchronized but this object is
		return orderedKeys.remove(key);
	}

	public final synchronized Coordinate4D get(String key) {
		return (Coordinate4D)itemsByKey.get(key);
	}

	private synchronized BoundedPlane getExtra(String key) {
		return (BoundedPlane)extrasByKey.get(key);
	}

	public final synchronized List keys() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList(orderedKeys);
	}

	public final int size() {
		return orderedKeys.size();
	}

	/**
	 * Puts newKey at oldKey's position: adding at index shifts oldKey to index+1, which is then
	 * removed.
	 */
	public final synchronized void rename(String newKey, String oldKey) {
		Coordinate4D item = (Coordinate4D)itemsByKey.remove(oldKey);
		BoundedPlane extra = (BoundedPlane)extrasByKey.remove(oldKey);
		itemsByKey.put(newKey, item);
		extrasByKey.put(newKey, extra);
		int index = orderedKeys.indexOf(oldKey);
		orderedKeys.add(index, newKey);
		orderedKeys.remove(index + 1);
	}

	public final synchronized String lastKey() {
		if (orderedKeys.size() > 0) {
			return (String)orderedKeys.get(orderedKeys.size() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Only replaces the item of an existing key; the extra and the order stay as they are.
	 * Synchronized.
	 */
	public final synchronized void replace(String oldUuid, Coordinate4D note) {
		if (itemsByKey.containsKey(oldUuid)) {
			itemsByKey.put(oldUuid, note);
		}
	}

    public final boolean isEmpty() {
        return orderedKeys.isEmpty();
    }

}
