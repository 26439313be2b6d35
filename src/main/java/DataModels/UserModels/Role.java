package DataModels.UserModels;

import StringUtilities.ToString;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data type corresponding to a Role.
 */
public class Role implements Privileged, ModificationTracked {
    /** Value used when a role ID has not been assigned yet. */
    public static final int NEW_ROLE_ID = -1;
    
    /** Built-in role for all IMS users. */
    public static final int IMS_ROLE_ID = 0;
    
    /** Built-in administrator role. */
    public static final int ADMIN_ROLE_ID = 1;

    /* State variables */
    private int mRoleId = NEW_ROLE_ID;
    private String mRoleName;
    private boolean mDeleted;

    /** Date record for object creation. */
    private Date mCreateTime;
    
    /** Name of thing which created the object. */
    private String mCreateSource;

    /** Date of last modification. */
    private Date mModifyTime;
    
    /** Name of thing which last modified the object. */
    private String mModifySource;

    private Set mPrivileges;

    /**
     * Sorts the IMS role after all others; the remaining roles are ordered by name,
     * ignoring case.
     */
    public static class RoleComparator implements Comparator {
        /**
         * Two IMS roles compared with each other give 1 both ways, so this comparator is not
         * symmetric for that pair.
         */
        public int compare(Object mine, Object yours) {
            Role myRole = (Role) mine;
            Role yourRole = (Role) yours;
            if (IMS_ROLE_ID == myRole.getId()) {
                return 1;
            }
            if (IMS_ROLE_ID == yourRole.getId()) {
                return -1;
            }

            // A role with a null name throws NullPointerException here.
            return myRole.getRoleName().compareToIgnoreCase(yourRole.getRoleName());
        }
    }

    public Role(int roleId, String roleName, List privileges) {
        mRoleId = roleId;
        setRoleName(roleName);
        // The constructor copies the list into a set, so later changes to the caller's list do not
        // affect the role and duplicates collapse.
        mPrivileges = new HashSet(privileges);
    }
    
    public Role(int roleId, String roleName) {
        this(roleId, roleName, Collections.EMPTY_LIST);
    }
    
    public Role(String roleName) {
        this(NEW_ROLE_ID, roleName);
    }
    
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof Role))
            return false;

        Role other = (Role)obj;
        // Equality needs both ID and name, so the same new role before and after setRoleId is not
        // equal to itself. A null name throws here.
        return mRoleId == other.mRoleId && mRoleName.equals(other.mRoleName);
    }

    public int hashCode() {
        // OR-ing keeps equal roles with equal hashes; a change of ID or name changes the hash, so
        // a role should not be changed while held in a hash set or map.
        return mRoleName.hashCode() | mRoleId;
    }

    public String toString() {
        return ToString.object(this, false, new StringBuffer().append(mRoleId).append("/").append(mRoleName).toString());
    }

    /**
     * Returns the ID assigned to this role, or NEW_ROLE_ID if no such ID
     * has yet been assigned.
     */
    public int getRoleId() {
        return mRoleId;
    }
    
    /**
     * Returns the value identifying this object; for this class, that is the
     * same as the role ID.
     */
    public int getId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public Date getCreateTime() {
        return mCreateTime;
    }
    
    public String getCreateSource() {
        return mCreateSource;
    }
    
    public Date getModifyTime() {
        return mModifyTime;
    }

    public String getModifySource() {
        return mModifySource;
    }
    
    public boolean isReserved() {
        // Only the built-in IMS and administrator roles are reserved.
        return mRoleId == IMS_ROLE_ID || mRoleId == ADMIN_ROLE_ID;
    }
    
    /**
     * Returns true if this Role contains the indicated Privilege.
     */
    public boolean hasPrivilege(Privilege priv) {
        return mPrivileges.contains(priv);
    }

    /**
     * Returns an unmodifiable view of the Privileges inherent to this Role.
     */
    public Set getInherentPrivileges() {
        // This view reflects later changes to the role, except after setPrivileges swaps in a new
        // set.
        return Collections.unmodifiableSet(mPrivileges);
    }

    /**
     * Returns an empty set; a Role never acquires Privileges from other objects.
     */
    public Set getAcquiredPrivileges() {
        return Collections.EMPTY_SET;
    }

    /**
     * Sets the ID of this role.  Throws IllegalStateException if it has already been set.
     */
    public void setRoleId(int roleId) {
        // The ID can be assigned only once, starting from NEW_ROLE_ID; setting it to NEW_ROLE_ID
        // keeps it open to be set again.
        if (mRoleId != NEW_ROLE_ID) {
            throw new IllegalStateException("role ID already set (to " + mRoleId + ")");
        }
        mRoleId = roleId;
    }

    /**
     * Sets the role name, trimmed of surrounding whitespace if not null.
     */
    public void setRoleName(String roleName) {
        if (roleName != null) {
            roleName = roleName.trim();
        }
        mRoleName = roleName;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public void setCreateTime(Date createTime) {
        mCreateTime = createTime;
    }

    public void setCreateSource(String createSource) {
        mCreateSource = createSource;
    }

    public void setModifyTime(Date modifyTime) {
        mModifyTime = modifyTime;
    }

    public void setModifySource(String modifySource) {
        mModifySource = modifySource;
    }

    /**
     * Resets this object's privileges to the inherent ones which is always
     * empty for Role.
     */
    public void resetPrivileges() {
        mPrivileges.clear();
    }
    
    /**
     * Adds the given Privilege to the set inherent in this Role.
     * @throws NullPointerException if the given Privilege is null.
     */
    public void addPrivilege(Privilege priv) {
        if (priv == null) {
            throw new NullPointerException("null passed to Role.addPrivilege()");
        }
        mPrivileges.add(priv);
    }

    /**
     * @param privs is a Collection of Privileges
     */
    public void setPrivileges(Collection privs) {
        // Replaces the set with a copy, so views already returned by getInherentPrivileges keep
        // showing the old privileges.
        mPrivileges = new HashSet(privs);
    }
    
    /**
     * Removes the given Privilege from this Role, if it is
     * present.
     */
    public void removePrivilege(Privilege priv) {
        mPrivileges.remove(priv);
    }
}
