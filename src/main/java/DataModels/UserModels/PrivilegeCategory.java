package DataModels.UserModels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of privileges, corresponding to a CATEGORY- section of the
 * UserPrivileges.cfg file. Old-style privileges carry a bit mask that is
 * unique within their category.
 */
public class PrivilegeCategory {
    private final String mName;

    /* Privileges in the order they were added */
    private final List mPrivileges = new ArrayList();

    public PrivilegeCategory(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Creates a new-style privilege (one without a bitmap mask) in this category.
     */
    public Privilege add(String name) {
        // Uses NO_MASK, so the privilege is new-style and has no bit in the bitmap.
        return add(name, Privilege.NO_MASK);
    }

    /**
     * Creates a privilege with the given bitmap mask in this category.
     */
    public Privilege add(String name, int mask) {
        // Neither the name nor the mask is checked here. A repeated name adds a second entry, and
        // old-style masks must be kept unique in the category by the caller.
        Privilege privilege = new Privilege(name, this, mask);
        mPrivileges.add(privilege);
        return privilege;
    }

    /**
     * Returns an iterator over the privileges of this category, in the order they were added.
     */
    public Iterator iterator() {
        // The view is read-only, so remove() on this iterator throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(mPrivileges).iterator();
    }

    /**
     * Returns true if the given category has the same name as this one.
     */
    public boolean nameEquals(PrivilegeCategory other) {
        // Only the names are compared, not the privileges held. A null category never matches.
        return other != null && mName.equals(other.getName());
    }

    public String toString() {
        return mName;
    }
}
