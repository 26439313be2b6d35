/*
 * Serves category preference stores from a CategoryRegistry, metadata entries looked up by a key
 * path's stored string, the registry's category list and the current time from a UsageTimestamp.
 * getCategoryInfo returns a new NoOpPreferenceStore when the registry has no store, so it never
 * returns null.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;

import java.util.List;

public final class DataProvider implements CategoryProvider {
    private final CategoryRegistry preferences;
    private UsageTimestamp clock;

    public DataProvider(CategoryRegistry categoryRegistry, UsageTimestamp usageTimestamp) {
        this.preferences = categoryRegistry;
        this.clock = usageTimestamp;
    }

    public final PreferenceStore getCategoryInfo(Category category) {
        PreferenceStore preferenceStore;
        return (preferenceStore = this.preferences.get(category)) == null ? new NoOpPreferenceStore() : preferenceStore;
    }

    public final PreferenceMetadata getItemEntry(KeyPath keyPath) {
        return PreferenceMetadata.find(keyPath.toStoredString());
    }

    public final List getCategories() {
        return this.preferences.all();
    }

    public final long getTimestamp() {
        return this.clock.getTimestamp();
    }
}
