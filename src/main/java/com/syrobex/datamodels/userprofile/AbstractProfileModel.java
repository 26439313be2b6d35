package com.syrobex.datamodels.userprofile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the roaming profile entities: a map of preference keys to string values, the identifier
 * of the entity and the revision that the server gave it.
 */
public abstract class AbstractProfileModel {

    protected final GenericIdentifier mGenericIdentifier;

    private final Map mPreferenceMap;

    private long mProfileRevisionId;

    /**
     * A null map gives an empty model; a given map is copied.
     */
    protected AbstractProfileModel(GenericIdentifier identifier, Map preferenceMap, long revisionId) {
        mGenericIdentifier = identifier;
        // Copying keeps the model's map apart from the caller's, so later puts on either side stay
        // separate.
        mPreferenceMap = (preferenceMap == null) ? new HashMap() : new HashMap(preferenceMap);
        mProfileRevisionId = revisionId;
    }

    protected AbstractProfileModel(AbstractProfileModel other) {
        // Goes through the main constructor, so the copy gets its own preference map. The
        // identifier object is shared.
        this(other.mGenericIdentifier, other.mPreferenceMap, other.mProfileRevisionId);
    }

    public String get(String key) {
        // Values in a map given to the constructor must be Strings, or this cast throws
        // ClassCastException.
        return (String) mPreferenceMap.get(key);
    }

    public void put(String key, String value) {
        mPreferenceMap.put(key, value);
    }

    /**
     * @return the value that was stored under the key, or null if there was none
     */
    public String removeKey(String key) {
        // The same cast as get, so a non-String value throws here after it has been removed.
        return (String) mPreferenceMap.remove(key);
    }

    /**
     * @return a copy of the keys, so keys may be removed while it is iterated
     */
    public Set keySet() {
        return new HashSet(mPreferenceMap.keySet());
    }

    public int size() {
        return mPreferenceMap.size();
    }

    /**
     * @return a copy of the keys and values
     */
    public Map getPreferenceMap() {
        return new HashMap(mPreferenceMap);
    }

    public long getProfileRevisionId() {
        return mProfileRevisionId;
    }

    public void setProfileRevisionId(long revisionId) {
        // Nothing checks that the new revision is higher than the old one.
        mProfileRevisionId = revisionId;
    }
}
