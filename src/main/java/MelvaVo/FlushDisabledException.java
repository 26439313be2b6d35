package MelvaVo;

import java.util.prefs.BackingStoreException;

/**
 * Thrown by a profile flush while the user has flushing turned off (e.g. while the preferences
 * dialog is open and auto-save is suspended).
 */
public class FlushDisabledException extends BackingStoreException
{
    /**
     * As a BackingStoreException, it is caught together with other failures of the store.
     */
    public FlushDisabledException(String message)
    {
        super(message);
    }
}
