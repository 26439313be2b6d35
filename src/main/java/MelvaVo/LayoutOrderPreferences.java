/*
 * Writes one preference key, and only the layout protocol order key is handled here; every other
 * key returns at once. A missing saved or system timestamp falls back to the context node's own
 * writer. Otherwise every other key in the context is written first. A comparison of the two
 * timestamps then decides which order leads. The two orders are merged against the protocol keys
 * present, and the result is stored with a chosen timestamp.
 */
package MelvaVo;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class LayoutOrderPreferences implements PreferencesWriter {
    public final void writePreferences(PreferenceStore2 context, Preferences preferences, String s) throws BackingStoreException {
        if (!"Layout Protocol Order".equals(s)) {
            return;
        }

        Long lastSavedLong = context.getLong(s);
        Long systemLong = context.getLongOrDefault(s);
        String savedOrderString = context.getString(s);
        String defaultOrderString = context.getStringOrDefault(s);
        if (lastSavedLong == null && savedOrderString != null) {
            // A saved order with no saved timestamp is given timestamp 0, so it still takes part
            // in the merge instead of taking the fallback path.
            lastSavedLong = new Long(0L);
        }

        if (lastSavedLong == null || systemLong == null) {
            context.getNode().writePreferences(context, preferences, s);
            return;
        }

        applyToOtherKeys(preferences, context);
        // When isWithinLimit returns true, the default order is primary and the saved order fills
        // in. Otherwise the saved order is primary.
        boolean isGreaterThanLimit = ResourcePaths.isWithinLimit(systemLong, lastSavedLong);
        List primaryOrder = parseLayoutOrder(isGreaterThanLimit ? defaultOrderString : savedOrderString);
        List secondaryOrder = parseLayoutOrder(isGreaterThanLimit ? savedOrderString : defaultOrderString);
        Set availableKeys = LayoutProtocolList.keysExcludingOrder(preferences);
        List mergedOrder = LayoutProtocolList.mergeOrder(primaryOrder, secondaryOrder, availableKeys);
        Long mergedTimestamp = context.getLongDefault();
        // If the merge left the primary order unchanged, the primary side's own timestamp is kept.
        // Otherwise the context's default long is stored.
        if (mergedOrder.equals(primaryOrder)) {
            mergedTimestamp = isGreaterThanLimit ? systemLong : lastSavedLong;
        }

        String mergedOrderString = LayoutProtocolList.joinOrder(mergedOrder);
        context.putLong(s, mergedTimestamp, mergedOrderString);
        context.putLongIfAbsent(s, mergedTimestamp, mergedOrderString);
    }

    /**
     * Passes each key in the context except the layout order key to the node's writer, so those
     * values are written before the merged order.
     */
    private static void applyToOtherKeys(Preferences preferences, PreferenceStore2 context) throws BackingStoreException {
        PreferencesWriter writer = context.getNode();
        Set keys = context.keys();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (!"Layout Protocol Order".equals(key)) {
                writer.writePreferences(context, preferences, key);
            }
        }

    }

    private static List parseLayoutOrder(String orderString) {
        return LayoutProtocolList.splitOrder(orderString);
    }
}
