/*
 * Implements PreferenceStore with nothing stored: reads return null or empty results, and writes,
 * removals and flushes do nothing. Its methods can be called in any order.
 */
package MelvaVo;

import java.util.Collections;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * Null Object implementation of PreferenceStore.
 */
public final class NoOpPreferenceStore implements PreferenceStore
{
	public final String getValue(final KeyPath key)
	{
		return null;
	}

	public final Set keys()
	{
		// Collections.EMPTY_SET is shared and immutable, so a caller that tries to add to it gets
		// UnsupportedOperationException.
		return Collections.EMPTY_SET;
	}

	public final void setValue(final KeyPath key, final String value)
	{
		// no implementation
	}

	public final void remove(final KeyPath key)
	{
		// no implementation
	}

	public final void flush() throws BackingStoreException
	{
		// no implementation
	}

	public final KeyPath[] getChildren(final String name)
	{
		// A new zero-length array is returned on each call.
		return new KeyPath[0];
	}

	public final void setAutoFlush(final boolean autoFlush)
	{
		// no implementation
	}

	public final String[] getValueNames(final String key)
	{
		return new String[0];
	}
}
