package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;

import java.util.List;

/**
 * An interface used to organize things into categories.
 */
public interface CategoryProvider {

    /**
     * Get the list of preference categories.
     */
    public List getCategories();

    /**
     * Get the entry to use when displaying a particular item.
     */
    public PreferenceMetadata getItemEntry(KeyPath path);

    /**
     * Get the preference store for the given Category.
     */
    public PreferenceStore getCategoryInfo(Category category);

    /**
     * Return a value which will be changed whenever any categories
     * are added or removed.
     */
    public long getTimestamp();
}
