/*
 * Declares a path-keyed string preference store with lookup, removal, key and child listing, and
 * flushing that is either explicit or automatic; a flush can fail with BackingStoreException.
 */
package MelvaVo;

import java.util.Set;
import java.util.prefs.BackingStoreException;

public interface PreferenceStore {
	String getValue(KeyPath path);
	void setValue(KeyPath path, String value);
	
	void remove(KeyPath path);
	
	Set keys();
	
	void flush() throws BackingStoreException;
	
	KeyPath[] getChildren(String parentPath);
	String[] getValueNames(String parentPath);
	
	void setAutoFlush(boolean autoFlush);
}
