package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine of one generated class that consumes the SAX events of its part of the document.
 */
public interface UnmarshallingEventHandler {

    /**
     * Returns the object that this handler is filling.
     */
    Object owner();

    void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;

    void leaveElement(String uri, String local, String qname) throws SAXException;

    /**
     * Text of the current element, or of an attribute fed by consumeAttribute.
     */
    void text(String s) throws SAXException;

    /**
     * enterAttribute, text and leaveAttribute come as a triple for each attribute fed by
     * consumeAttribute.
     */
    void enterAttribute(String uri, String local, String qname) throws SAXException;

    void leaveAttribute(String uri, String local, String qname) throws SAXException;

    /**
     * Called when the child handler this handler spawned is done; nextState is the memento given
     * when the child was spawned.
     */
    void leaveChild(int nextState) throws SAXException;
}
