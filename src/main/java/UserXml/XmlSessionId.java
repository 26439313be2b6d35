/*
 * Carries a session id string and a unified session management flag.
 */
package UserXml;

public interface XmlSessionId {

    String getValue();

    void setValue(String value);

    boolean isUnifiedSessionManagement();

    void setUnifiedSessionManagement(boolean value);
}
