/*
 * Holds one PreferenceStore per Category, and every method synchronizes on the instance, so
 * concurrent lookups, snapshots and replacements see one consistent map.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryRegistry
{
	private final Map byCategory = new HashMap();
	public final synchronized PreferenceStore get(Category category)
	{
		return (PreferenceStore)byCategory.get(category);
	}
	/**
	 * Copies the values so callers can iterate without holding the lock.
	 */
	public final synchronized List all()
	{
		return new ArrayList(byCategory.values());
	}
	public final synchronized void put(Category category, PreferenceStore customPrefStore)
	{
		byCategory.put(category, customPrefStore);
	}
}
