package QuameNia;

/**
 * The LayoutProtocol root element.
 */
public interface XmlLayoutProtocol
    extends javax.xml.bind.Element, QuameNia.XmlLayoutProtocolType
{


}
