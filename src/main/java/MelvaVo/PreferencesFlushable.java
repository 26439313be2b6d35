/*
 * Lets an object write its pending preferences to the backing store, failing with
 * BackingStoreException.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;

public interface PreferencesFlushable {
	
	public void flushPreferences() throws BackingStoreException;
	
}
