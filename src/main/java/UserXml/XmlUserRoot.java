/*
 * Wraps a status and a user together with the major and minor schema version numbers.
 */
package UserXml;

public interface XmlUserRoot {

    Status getStatus();

    void setStatus(Status value);

    int getSchemaVersionMinor();

    void setSchemaVersionMinor(int value);

    XmlUser getUser();

    void setUser(XmlUser value);

    int getSchemaVersionMajor();

    void setSchemaVersionMajor(int value);
}
