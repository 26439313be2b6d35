package MelvaVo;

import java.util.prefs.BackingStoreException;

/**
 * Subclass of BackingStoreException, so it fits wherever the Preferences API declares that.
 */
public final class PreferencesStoreException extends BackingStoreException {
    /**
     * Constructs a {@code PreferencesStoreException} with the specified detail message.
     * @param	s	the detail message.
     */
    public PreferencesStoreException(String s) {
        super(s);
    }
}
