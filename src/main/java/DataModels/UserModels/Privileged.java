package DataModels.UserModels;

import java.util.Set;

/**
 * This interface is implemented by objects such as Users and Roles that can be
 * associated with privileges.
 */
public interface Privileged {
    /**
     * For Role this is the role ID, which is NEW_ROLE_ID until an ID is assigned.
     */
    public int getId();

    /**
     * Resets this object's privileges to the inherent ones, if any
     */
    public void resetPrivileges();
    
    /**
     * Adds to the privileges of this object.
     */
    void addPrivilege(Privilege priv);

    /**
     * Returns the privileges explicitly attached to this
     * object, not inherited from any other object.
     */
    Set getInherentPrivileges();

    /**
     * Returns the privileges inherited by this object from
     * other objects.
     */
    Set getAcquiredPrivileges();

    /**
     * Removes the given Privilege from this object, if it is
     * present.
     */
    void removePrivilege(Privilege priv);

    /**
     * Returns true if the given Privilege has been associated with this
     * object, singly or among a collection.
     *
     * @param priv the Privilege being tested for
     */
    boolean hasPrivilege(Privilege priv);

}
