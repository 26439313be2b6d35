/*
 * Wraps a java.util.prefs.Preferences node, lets callers walk to child nodes by path, and forwards
 * typed writes to the wrapped node. Each node made by child keeps the root of the node it came
 * from, so a path starting with "/" is resolved against that root's preferences rather than the
 * current node's.
 */
package MelvaVo;

import java.util.prefs.Preferences;

public final class PreferencesNode
{
	private Preferences preferences;
	private PreferencesNode parent;

	public PreferencesNode(Preferences preferences)
	{
		this.preferences = preferences;
		// A node built through the public constructor is its own root, so absolute paths from it
		// resolve against itself.
		this.parent = this;
	}

	private PreferencesNode(Preferences preferences, PreferencesNode rootNode)
	{
		this.preferences = preferences;
		this.parent = rootNode;
	}
	
	//paths starting with "/" are resolved from the root node.
	public final PreferencesNode child(String s)
	{
		// An empty path returns this same wrapper, with no new node lookup.
		if (s.equals(""))
			return this;
		// One leading slash is stripped and the rest is resolved from the root; for example "/a/b"
		// asked of a deep child becomes root.child("a/b").
		if (s.startsWith("/"))
			return parent.child(s.substring(1));
		// Preferences.node accepts a relative multi-level path such as "a/b" and creates missing
		// nodes; the new wrapper inherits this node's root.
		return new PreferencesNode(preferences.node(s), parent);
	}

	private String getValue(String name, String value)
	{
		return preferences.get(name, value);
	}

	public final void putString(String name, String value)
	{
		preferences.put(name, value);
	}	
	
	public final void putBoolean(String name, boolean value)
	{
		preferences.putBoolean(name, value);
	}
	
	public final void putDouble(String name, double value)
	{
		preferences.putDouble(name, value);
	}
	
	private void putFloat(String name, float value)
	{
		preferences.putFloat(name, value);
	}
	
	public final void putInt(String name, int value)
	{
		preferences.putInt(name, value);
	}
	
	private void putLong(String name, long value)
	{
		preferences.putLong(name, value);
	}
}
