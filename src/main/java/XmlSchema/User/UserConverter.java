package XmlSchema.User;

import DataModels.UserModels.Privilege;
import DataModels.UserModels.PrivilegeSet;

/**
 * Converts privileges to and from the names the user documents carry.
 */
public class UserConverter {

    public static String printPrivilegeToString(Privilege privilege) {
        return privilege.getName();
    }

    /**
     * The privilege of that name in the current PrivilegeSet; a name the set does not know is
     * kept as a privilege of no category, so that it is written back unchanged.
     */
    public static Privilege parseStringToPrivilege(String name) {
        Privilege privilege = PrivilegeSet.getInstance().getPrivilege(name);
        if (privilege == null) {
            // Each call for an unknown name creates a new Privilege, so two parses of that name
            // give distinct objects.
            privilege = new Privilege(name, null, 0);
        }
        return privilege;
    }
}
