package UserXml;

/**
 * The root element of the login server's user, session and privilege documents.
 */
public interface Root
    extends javax.xml.bind.Element, UserXml.XmlUserRoot
{
}
