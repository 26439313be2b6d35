/*
 * Presents a java.util.prefs tree built on two Preferences trees, one local and one remote, and on
 * per-category PreferenceStore caches supplied by a DataProvider. Each node maps to the local and
 * remote nodes at its own path. Reads prefer the local value and fall back to the remote one.
 * Writes go to the local tree and to the cache store picked by the key's category, each tagged
 * with the provider's current timestamp. Syncing walks every known key and settles local against
 * cache by stamp, directly or through a PreferencesWriter registered for the key.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.userprofile.Category;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public final class SyncedPreferences extends AbstractPreferences {
    /**
     * Stamp given during conflict resolution to a key that has a local value but no parseable
     * stamp on either side.
     */
    private static final String DEFAULT_STAMP = "0";
    private final DataProvider cacheProvider;
    private Preferences localPreferences;
    private Preferences remotePreferences;
    /**
     * Maps each caller's listener to the weak wrapper registered for it, so removal can detach
     * that same wrapper from both backing nodes.
     */
    private Map listeners;

    public SyncedPreferences(DataProvider dataProvider, Preferences localPreferences, Preferences remotePreferences) {
        this(null, "", dataProvider, localPreferences, remotePreferences);
    }

    /**
     * Every node shares the same provider and backing roots. Only the parent and name differ, and
     * the backing paths come from absolutePath().
     */
    private SyncedPreferences(SyncedPreferences parentNode, String name, DataProvider dataProvider, Preferences localPreferences, Preferences remotePreferences) {
        super(parentNode, name);
        listeners = Collections.synchronizedMap(new HashMap());
        this.localPreferences = localPreferences;
        this.remotePreferences = remotePreferences;
        cacheProvider = dataProvider;
    }

    /**
     * Drops the leading slash of absolutePath() and escapes the rest. For the root, absolutePath()
     * is "/", which gives "", and Preferences.node("") returns the local root itself.
     */
    private Preferences localNode() {
        return localPreferences.node(ResourcePaths.escapePath(absolutePath().substring(1)));
    }

    private Preferences remoteNode() {
        return remotePreferences.node(ResourcePaths.escapePath(absolutePath().substring(1)));
    }

    /**
     * AbstractPreferences creates children on demand, and each one shares this node's provider and
     * backing trees.
     */
    public final AbstractPreferences childSpi(String childName) {
        return new SyncedPreferences(this, childName, cacheProvider, localPreferences, remotePreferences);
    }

    /**
     * Takes the union of local and remote child names, decodes each one, and drops any the
     * transformer maps to null.
     */
    public final String[] childrenNamesSpi() throws BackingStoreException {
        return (String[])CollectionUtilities.collectIgnoreNull(Arrays.asList(ResourcePaths.unionPaths(localNode().childrenNames(), remoteNode().childrenNames())), ResourcePaths.decodedPathTransformer).toArray(new String[0]);
    }

    /**
     * Used by the recursive sync. Unlike childrenNamesSpi, it joins local child names with names
     * found in the cache stores, not with remote child names.
     */
    private String[] unionChildNames() throws BackingStoreException {
        HashSet cacheKeys = new HashSet();
        cacheKeys.addAll(Arrays.asList(localNode().childrenNames()));
        cacheKeys.addAll(collectCachedKeys());
        return ResourcePaths.collectPaths(cacheKeys);
    }

    private Set collectCachedKeys() {
        HashSet collected = new HashSet();
        Iterator iterator = cacheProvider.getCategories().iterator();
        while (iterator.hasNext()) {
            PreferenceStore store = (PreferenceStore)iterator.next();
            collected.addAll(keysFromCache(store));
        }
        return collected;
    }

    private List keysFromCache(PreferenceStore store) {
        return CollectionUtilities.collectIgnoreNull(Arrays.asList(store.getValueNames(ResourcePaths.escapePath(absolutePath()))), ResourcePaths.lastSegmentTransformer);
    }

    /**
     * Replaces flush entirely, so flushSpi is not reached from here. The local tree is flushed
     * first, and a failure there propagates before any store is touched. A failing cache store
     * does not stop the rest, and after all have been tried the last exception caught is rethrown.
     */
    public final void flush() throws BackingStoreException {
        localNode().flush();
        List categories = cacheProvider.getCategories();
        BackingStoreException error = null;
        for (PreferenceStore store : (List<PreferenceStore>) categories) {
            try {
                store.flush();
            } catch (BackingStoreException ex) {
                error = ex;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    public final void flushSpi() throws BackingStoreException {
    }

    /**
     * The cache stores are not read here, so a value held only in a cache becomes visible once
     * sync copies it into the local tree.
     */
    public final String getSpi(String key) {
        final String getLocalValue = getLocalValue(key);
        if (getLocalValue != null) {
            return getLocalValue;
        }
        return getRemoteValue(key);
    }

    public final String getRemoteValue(String key) {
        return remoteNode().get(key, (String)null);
    }

    public final String[] keysSpi() throws BackingStoreException {
        return ResourcePaths.unionPaths(localNode().keys(), remoteNode().keys());
    }

    /**
     * Both writes use one stamp read once from the provider, so local and cache agree after a put.
     * A null value, as removeSpi passes, removes the data but still records the stamp, so the
     * removal takes part in later stamp comparison.
     */
    public final void putSpi(String key, String value) {
        String currentStamp = currentStamp();
        writeLocal(key, currentStamp, value);
        writeCache(key, currentStamp, value);
    }

    private String currentStamp() {
        return "" + cacheProvider.getTimestamp();
    }

    /**
     * If the key's metadata names a PreferencesWriter, the key goes to that writer along with a
     * PreferenceStoreView over this node. Otherwise the stamps are compared here by
     * resolveConflict.
     */
    private void syncKey(String key) throws BackingStoreException {
        final KeyPath keyOf = keyOf(key);
        final PreferencesWriter handler = cacheProvider.getItemEntry(keyOf).handler;
        if (handler != null) {
            handler.writePreferences(newConflictListener(), this, key);
        }
        else {
            resolveConflict(key);
        }
    }

    private PreferenceStoreView newConflictListener() throws BackingStoreException {
        return new PreferenceStoreView(this);
    }

    /**
     * Holds the monitor of the key's category store, so two resolutions against the same store do
     * not interleave. If neither stamp parses and there is no local value, nothing is written.
     * Example: local value "blue" with no stamps anywhere ends with local stamp "0", cache stamp
     * "0" and cache value "blue".
     */
    public final void resolveConflict(String key) throws BackingStoreException {
        synchronized (cacheFor(key)) {
            final String getLocalStamp = getLocalStamp(key);
            final String getCachedStamp = getCachedStamp(key);
            final Long originStamp = ResourcePaths.parseLongOrNull(getLocalStamp);
            final Long cacheStamp = ResourcePaths.parseLongOrNull(getCachedStamp);
            if (originStamp == null && cacheStamp == null) {
                final String getLocalValue = getLocalValue(key);
                if (getLocalValue == null) {
                    return;
                }
                writeLocal(key, SyncedPreferences.DEFAULT_STAMP, getLocalValue);
                writeCache(key, SyncedPreferences.DEFAULT_STAMP, getLocalValue);
                return;
            }
            // Copy the value from whichever side the stamp comparison favours
            if (ResourcePaths.isWithinLimit(cacheStamp, originStamp)) {
                // The winning side's stamp travels with its value, so both sides end with the same
                // stamp and value. A null value on the winning side removes the data key on the
                // other side.
                writeLocal(key, getCachedStamp, getCachedValue(key));
            }
            else {
                writeCache(key, getLocalStamp, getLocalValue(key));
            }
        }
    }

    /**
     * A cache store keeps a key's stamp under cacheKey and its value under nodeCacheKey, two
     * separate entries.
     */
    private String getCachedStamp(String keyPart) {
        return cacheFor(keyPart).getValue(cacheKey(keyPart));
    }

    private String getLocalStamp(String key) {
        return timestampNode().get(key, (String)null);
    }

    /**
     * The stamp is written first and is kept even when the value is null; a null value removes
     * only the data key.
     */
    private void writeLocal(String key, String stampValue, String dataValue) {
        timestampNode().put(key, stampValue);
        if (dataValue == null) {
            localNode().remove(key);
        }
        else {
            localNode().put(key, dataValue);
        }
    }

    private String getLocalValue(String key) {
        return localNode().get(key, (String)null);
    }

    /**
     * Does for the key's category store what writeLocal does for the local tree.
     */
    private void writeCache(String key, String stamp, String value) {
        PreferenceStore categoryInfo;
        KeyPath keyLocation = cacheKey(key);
        KeyPath keyName = nodeCacheKey(key);
        (categoryInfo = cacheFor(key)).setValue(keyLocation, stamp);
        if (value == null) {
            categoryInfo.remove(keyName);
        }
        else {
            categoryInfo.setValue(keyName, value);
        }
    }

    private String getCachedValue(String key) {
        final KeyPath nodeCacheKey = nodeCacheKey(key);
        final PreferenceStore categoryInfo = cacheFor(key);
        return categoryInfo.getValue(nodeCacheKey);
    }

    private KeyPath nodeCacheKey(final String s) {
        return new KeyPath(ResourcePaths.escapePath(absolutePath()), s);
    }

    /**
     * The metadata entry's category is read without a null check, so getItemEntry must return an
     * entry for every key that reaches this method.
     */
    private PreferenceStore cacheFor(String key) {
        final KeyPath keyOf = keyOf(key);
        final PreferenceMetadata itemEntry = cacheProvider.getItemEntry(keyOf);
        return cacheProvider.getCategoryInfo(itemEntry.category);
    }

    private KeyPath cacheKey(final String s) {
        return ResourcePaths.createEntry(absolutePath(), s);
    }

    /**
     * The path under which a cache store lists this node's entries, used with getChildren in
     * collectAllKeys and replaceCategoryKeys.
     */
    private String nodePath() {
        return ResourcePaths.toTimestampPath(absolutePath());
    }

    /**
     * Local stamps sit as keys of a child node named #timestamps, one per data key, so they stay
     * out of keysSpi.
     */
    private Preferences timestampNode() {
        return localNode().node("#timestamps");
    }

    /**
     * Removes only the local subtree; remote nodes and cache entries stay in place.
     */
    public final void removeNodeSpi() throws BackingStoreException {
        localNode().removeNode();
    }

    public final void removeSpi(String key) {
        putSpi(key, null);
    }

    private KeyPath keyOf(String key) {
        return new KeyPath(absolutePath(), key);
    }

    /**
     * Any node hands off to the root, so every sync covers the whole tree. The root syncs its
     * local tree, then AbstractPreferences.sync calls syncSpi on it and on each cached descendant.
     */
    public final void sync() throws BackingStoreException {
        if (parent() != null) {
            parent().sync();
        }
        else {
            localNode().sync();
            super.sync();
        }
    }

    public final void syncSpi() throws BackingStoreException {
        syncKeys();
    }

    /**
     * Starts at this node rather than the root. It creates and reaches children found in the local
     * tree or the cache stores, not only children already cached.
     */
    public final void syncRecursively() throws BackingStoreException {
        localNode().sync();
        syncChildren();
    }

    private void syncChildren() throws BackingStoreException {
        final String[] unionChildNames;
        // Keys are settled and child names gathered under this node's lock, and the recursion runs
        // after that lock is released. A removed node raises IllegalStateException.
        synchronized (lock) {
            if (isRemoved()) {
                throw new IllegalStateException("Node has been removed");
            }
            syncKeys();
            unionChildNames = unionChildNames();
        }
        for (int i = 0; i < unionChildNames.length; ++i) {
            ((SyncedPreferences)node(unionChildNames[i])).syncChildren();
        }
    }

    private void syncKeys() throws BackingStoreException {
        for (final String key : (Set<String>) collectAllKeys()) {
            syncKey(key);
        }
    }

    /**
     * Collects keys with a local stamp, keys with a local value, and every entry each cache store
     * lists under this node. Keys found only in the remote tree are left out, so sync never copies
     * them.
     */
    private Set collectAllKeys() throws BackingStoreException {
        HashSet collectedKeys = new HashSet();
        collectedKeys.addAll(Arrays.asList(timestampNode().keys()));
        collectedKeys.addAll(Arrays.asList(localNode().keys()));
        List categories = cacheProvider.getCategories();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            PreferenceStore index = (PreferenceStore)iterator.next();
            List childrenKeys = Arrays.asList(index.getChildren(nodePath()));
            collectedKeys.addAll(CollectionUtilities.collectIgnoreNull(childrenKeys, ResourcePaths.entryKeyTransformer));
        }
        return collectedKeys;
    }

    /**
     * The subtree is synced first, so pending local changes reach the caches before the category's
     * local entries are replaced from the given store.
     */
    public final void replaceCategory(Category category, PreferenceStore preferenceStore) throws BackingStoreException {
        syncRecursively();
        replaceCategoryTree(category, preferenceStore);
    }

    /**
     * Replaces this node's keys, then recurses into children named by the given store or by the
     * local tree, outside the lock.
     */
    private void replaceCategoryTree(Category category, PreferenceStore preferenceStore) throws BackingStoreException {
        String[] collectedPaths;
        synchronized (lock) {
            if (isRemoved()) {
                throw new IllegalStateException("Node has been removed");
            }
            replaceCategoryKeys(category, preferenceStore);
            HashSet allKeys = new HashSet();
            allKeys.addAll(keysFromCache(preferenceStore));
            allKeys.addAll(Arrays.asList(localNode().childrenNames()));
            collectedPaths = ResourcePaths.collectPaths(allKeys);
        }
        for (int i = 0; i < collectedPaths.length; ++i) {
            ((SyncedPreferences)node(collectedPaths[i])).replaceCategoryTree(category, preferenceStore);
        }
    }

    /**
     * First drops every local value and stamp whose key belongs to the category. It then copies
     * back each entry this store lists under the node for that category. The variable value holds
     * the stamp read at cacheKey. An entry with no stamp is skipped with a warning and stays
     * removed locally. An entry with a stamp but no value gets its stamp only.
     */
    private void replaceCategoryKeys(Category category, PreferenceStore preferenceStore) throws BackingStoreException {
        String[] keys = localNode().keys();
        for (int j = 0; j < keys.length; ++j) {
            final String key = keys[j];
            final KeyPath keyOf = keyOf(key);
            final PreferenceMetadata itemEntry = cacheProvider.getItemEntry(keyOf);
            if (itemEntry.category.equals(category)) {
                timestampNode().remove(key);
                localNode().remove(key);
            }
        }
        List collectedPaths = Arrays.asList(preferenceStore.getChildren(nodePath()));
        List list = CollectionUtilities.collect(collectedPaths, ResourcePaths.entryKeyTransformer);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final String key = (String)iterator.next();
            final KeyPath keyOf = keyOf(key);
            final PreferenceMetadata itemEntry = cacheProvider.getItemEntry(keyOf);
            if (!itemEntry.category.equals(category)) {
                continue;
            }
            final KeyPath cacheKey = cacheKey(key);
            final KeyPath nodeCacheKey = nodeCacheKey(key);
            final String nodeValue = preferenceStore.getValue(nodeCacheKey);
            String value;
            if ((value = preferenceStore.getValue(cacheKey)) == null) {
                DebugLog.warn("In replaceAllKeys, could not copy a key because its timestamp was null: " + keyOf(key));
            }
            else {
                writeLocal(key, value, nodeValue);
            }
        }
    }

    /**
     * keys() gives the union of local and remote keys. Each key in the category goes through
     * remove(), which ends in putSpi with null, so the removal is stamped and written to the
     * cache. The lock is reentrant, so remove() taking it again does not block.
     */
    public final void removeCategory(Category category) throws BackingStoreException {
        synchronized (lock) {
            final String[] keys = keys();
            for (int i = 0; i < keys.length; ++i) {
                final KeyPath keyOf = keyOf(keys[i]);
                final PreferenceMetadata itemEntry = cacheProvider.getItemEntry(keyOf);
                if (itemEntry.category.equals(category)) {
                    remove(keys[i]);
                }
            }
        }
    }

    /**
     * Node change events are not supported, and both the add and remove methods throw.
     */
    public final void addNodeChangeListener(NodeChangeListener nodeChangeListener) {
        throw new UnsupportedOperationException("ProfilePreferences do not support node change listeners");
    }

    /**
     * One weak wrapper is attached to both the local and the remote node, so a change on either
     * side reaches the listener.
     */
    public final void addPreferenceChangeListener(final PreferenceChangeListener preferenceChangeListener) {
        final WeakPreferenceChangeListener weakPreferenceChangeListener = new WeakPreferenceChangeListener(preferenceChangeListener);
        listeners.put(preferenceChangeListener, weakPreferenceChangeListener);
        localNode().addPreferenceChangeListener(weakPreferenceChangeListener);
        remoteNode().addPreferenceChangeListener(weakPreferenceChangeListener);
    }

    public final void removeNodeChangeListener(NodeChangeListener nodeChangeListener) {
        throw new UnsupportedOperationException("ProfilePreferences do not support node change listeners");
    }

    /**
     * An unknown listener is ignored; a known one has its wrapper detached from both nodes.
     */
    public final void removePreferenceChangeListener(final PreferenceChangeListener o) {
        final WeakPreferenceChangeListener weakPreferenceChangeListener = (WeakPreferenceChangeListener)listeners.remove(o);
        if (weakPreferenceChangeListener != null) {
            localNode().removePreferenceChangeListener(weakPreferenceChangeListener);
            remoteNode().removePreferenceChangeListener(weakPreferenceChangeListener);
        }
    }

    /**
     * Adapter that syncKey hands to a PreferencesWriter. getLong reads the local stamp and
     * getLongOrDefault the cached stamp, and getString and getStringOrDefault read the local and
     * cached values the same way. putLong writes stamp and value locally, and putLongIfAbsent
     * writes them to the cache.
     */
    public static final class PreferenceStoreView implements PreferenceStore2 {
        private final SyncedPreferences owner;

        public PreferenceStoreView(final SyncedPreferences owner) throws BackingStoreException {
            this.owner = owner;
        }

        public final Set keys() throws BackingStoreException {
            return owner.collectAllKeys();
        }

        /**
         * The provider's current timestamp, the same source putSpi stamps writes with.
         */
        public final Long getLongDefault() {
            return new Long(owner.cacheProvider.getTimestamp());
        }

        public final Long getLong(final String s) {
            return ResourcePaths.parseLongOrNull(owner.getLocalStamp(s));
        }

        public final Long getLongOrDefault(final String s) {
            return ResourcePaths.parseLongOrNull(owner.getCachedStamp(s));
        }

        public final String getString(final String s) {
            return owner.getLocalValue(s);
        }

        public final String getStringOrDefault(final String s) {
            return owner.getCachedValue(s);
        }

        public final void putLong(final String s, final Long l, final String s2) {
            // l is dereferenced, so it must not be null. A null s2 removes the local value.
            owner.writeLocal(s, l.toString(), s2);
        }

        public final void putLongIfAbsent(final String s, final Long l, final String s2) {
            // Writes to the cache whether or not an entry already exists.
            owner.writeCache(s, l.toString(), s2);
        }

        /**
         * The returned writer uses only the key and resolves it on the owning node by stamp
         * comparison.
         */
        public final PreferencesWriter getNode() {
            return new PreferencesWriter() {
                private final PreferenceStoreView store;
                {
                    store = PreferenceStoreView.this;
                }

                public final void writePreferences(final PreferenceStore2 preferenceStoreView, final Preferences preferences, final String key) throws BackingStoreException {
                    store.owner.resolveConflict(key);
                }
            };
        }
    }

    // Forwards events while the wrapped listener is alive; unregisters itself once it has been collected.
    public static final class WeakPreferenceChangeListener implements PreferenceChangeListener {
        private final WeakReference listenerRef;

        private WeakPreferenceChangeListener(final PreferenceChangeListener listener) {
            listenerRef = new WeakReference(listener);
        }

        public final void preferenceChange(final PreferenceChangeEvent preferenceChangeEvent) {
            // Only the node that sent the event loses the wrapper; the other backing node keeps it
            // until an event of its own arrives. Any Throwable, including one from the listener,
            // is printed and not rethrown.
            try {
                final PreferenceChangeListener preferenceChangeListener;
                if ((preferenceChangeListener = (PreferenceChangeListener)listenerRef.get()) != null) {
                    preferenceChangeListener.preferenceChange(preferenceChangeEvent);
                }
                else {
                    ((Preferences)preferenceChangeEvent.getSource()).removePreferenceChangeListener(this);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
