/*
 * Single-method callback whose flush may throw the java.util.prefs BackingStoreException.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;

public interface PreferenceFlusher
{
    public abstract void flush()
        throws BackingStoreException;
}
