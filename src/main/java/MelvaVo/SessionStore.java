package MelvaVo;

import GuiUtilities.Util.PreferenceUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Lists of entries (maps of strings) kept in the user's Java preferences, one child node per key.
 */
public final class SessionStore
{
    private final Preferences node;

    public SessionStore(final Preferences node)
    {
        this.node = node;
    }

    /**
     * A new list on each call; empty when nothing is stored or the store cannot be read.
     */
    public final List getList(final String key)
    {
        try {
            // Preferences.node creates the child when it is missing, so reading an unknown key
            // leaves an empty node behind.
            return PreferenceUtilities.getList(node.node(key));
        } catch (BackingStoreException e) {
            DebugLog.exception("Cannot read the list " + key, e);
            return new ArrayList();
        }
    }

    public final void putList(final String key, final List list)
    {
        try {
            PreferenceUtilities.setList(list, node.node(key));
            // A failure in either setList or flush is only logged, and the caller is not told the
            // list was not saved.
            node.flush();
        } catch (BackingStoreException e) {
            DebugLog.exception("Cannot write the list " + key, e);
        }
    }
}
