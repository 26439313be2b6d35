/*
 * Gives the site list and a flag for all-sites access.
 */
package UserXml;

import java.util.List;

public interface XmlAccessibleSites {

    List getSiteList();

    boolean isAllAccessibleSites();

    void setAllAccessibleSites(boolean value);
}
