/*
 * Single-method contract taking a PreferenceStore2, a java.util.prefs node and a name, which may
 * fail with BackingStoreException.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public interface PreferencesWriter {

   public abstract void writePreferences(PreferenceStore2 target, Preferences w, String name) throws BackingStoreException;

}
