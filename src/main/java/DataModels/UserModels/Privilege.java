package DataModels.UserModels;

/**
 * A single user privilege, belonging to a PrivilegeCategory. Two privileges
 * are equal when they have the same name in categories of the same name, so
 * privileges read from a control file match the built-in ones.
 */
public class Privilege {
    /* Mask of new-style privileges, which take no part in the old bitmaps */
    static final int NO_MASK = 0;

    private final String mName;
    private final PrivilegeCategory mCategory;
    private final int mMask;

    public Privilege(String name, PrivilegeCategory category, int mask) {
        mName = name;
        mCategory = category;
        mMask = mask;
    }

    public String getName() {
        return mName;
    }

    public PrivilegeCategory getCategory() {
        return mCategory;
    }

    /**
     * Returns the bit of this privilege in its category's bitmap.
     */
    public int getMask() {
        return mMask;
    }

    /**
     * Returns true for an old-style privilege, one that has a bit in its category's bitmap.
     */
    public boolean isOldPrivilege() {
        // NO_MASK (0) and any negative mask both count as new-style.
        return mMask > 0;
    }

    /**
     * Returns true if this privilege enables a viewer feature.
     */
    public boolean isMelvaVoFeature() {
        // A privilege without a category is never a viewer feature.
        return mCategory != null && PrivilegeSet.CategoryNames.MELVAVO_FEATURES.equals(mCategory.getName());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Privilege)) {
            return false;
        }
        Privilege other = (Privilege) obj;
        // Categories are compared by name, not identity, so a privilege read from a file equals
        // the built-in one.
        return mName.equals(other.mName)
            && (mCategory == null ? other.mCategory == null : mCategory.nameEquals(other.mCategory));
    }

    public int hashCode() {
        // Only the name is hashed. This agrees with equals, because equal privileges always share
        // a name.
        return mName.hashCode();
    }

    public String toString() {
        return mName;
    }
}
