package UserXml;

import java.util.List;

/**
 * Names of the groups a user belongs to.
 */
public interface XmlGroups {

    /**
     * Returns the live list of group name strings.
     */
    List getGroupList();
}
