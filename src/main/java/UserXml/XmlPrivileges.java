package UserXml;

import java.util.List;

/**
 * The privileges granted to a user.
 */
public interface XmlPrivileges {

    /**
     * Returns the live list of DataModels.UserModels.Privilege objects.
     */
    List getPrivilegeList();
}
