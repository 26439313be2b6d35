/*
 * Keeps keys in insertion order in one list, a flag per key at the same index in a second list,
 * and values in a Hashtable. put appends the key with TRUE. Putting a key twice gives two list
 * entries while the Hashtable keeps the later value, and lookups by position use the first
 * occurrence. mode starts at 2, the value of TYPE_SECONDARY.
 */
package MelvaVo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Ordered key/value store in which every key carries a boolean flag.
 */
public final class ViewState3 {
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 2;
	private List keys;
	/**
	 * Public and returned live by getFlags; setFlags replaces it as given, and isFlagged and
	 * setFlag index it by key position, so it has to line up with keys.
	 */
	public List flags;
	private Hashtable values;
	public String title;
	public int mode;

	public ViewState3() {
		this.mode = 2;
		this.keys = new Vector();
		this.flags = new Vector();
		this.values = new Hashtable();
	}
	
	public final Object get(final String key) {
		return this.values.get(key);
	}

	public final String getString(final String s) {
		try {
			// Returns null for an absent key or a null key, since either makes this line throw and
			// the catch answers null.
			return this.values.get(s).toString();
		} catch (Exception ex) {
			return null;
		}
	}

	public final void put(final String s, final Object value) {
		this.keys.add(s);
		this.flags.add(Boolean.TRUE);
		this.values.put(s, value);
	}

	private void putUnflagged(final String s, final Object value) {
		this.keys.add(s);
		this.flags.add(Boolean.FALSE);
		this.values.put(s, value);
	}

	private Object remove(final String s) {
		final int index = this.keys.indexOf(s);
		if (index != -1) {
			this.keys.remove(index);
			this.flags.remove(index);
		}
		return this.values.remove(s);
	}
	
	public final List getKeys() {
		// A shallow copy, so changes made by the caller leave the key order untouched.
		return (List) ((Vector) this.keys).clone();
	}

	public final boolean isFlagged(final String s) {
		final int index = this.keys.indexOf(s);
		if (index != -1) {
			return (boolean) this.flags.get(index);
		}
		// A key never added counts as flagged.
		return true;
	}

	private void setFlag(final String s, final boolean b) {
		final int index = this.keys.indexOf(s);
		if (index != -1) {
			this.flags.set(index, b ? Boolean.TRUE : Boolean.FALSE);
		}
	}
	
	public final boolean hasFlaggedEntry() {
		for (int i = 0; i < this.flags.size(); ++i) {
			if ((boolean) this.flags.get(i)) {
				return true;
			}
		}
		return false;
	}
	
	public final List getFlags() {
		return this.flags;
	}

	public final void setFlags(final List flags) {
		this.flags = flags;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final void setTitle(final String title) {
		this.title = title;
	}

	public final int getMode() {
		return this.mode;
	}

	public final void setMode(final int mode) {
		this.mode = mode;
	}
}
