/*
 * Marks the match type as a bindable root element, adding no members of its own.
 */
package BridaRo;

public interface XmlMatchExpression
    extends javax.xml.bind.Element, BridaRo.XmlMatchType
{
    
}
