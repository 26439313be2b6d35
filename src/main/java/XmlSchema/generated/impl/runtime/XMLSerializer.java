package XmlSchema.generated.impl.runtime;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.serializer.AbortSerializationException;

import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * Receives the content tree from the generated classes while marshalling. The calls for one
 * element come in the order startElement, namespace declarations, endNamespaceDecls, attributes,
 * endAttributes, body, endElement.
 */
public interface XMLSerializer {

    /**
     * Passes an error to the marshaller's event handler; throws when the handler says stop.
     */
    void reportError(ValidationEvent e) throws AbortSerializationException;

    /**
     * Must be followed by endNamespaceDecls and endAttributes, in that order, before the body and
     * endElement.
     */
    void startElement(String uri, String local) throws SAXException;

    void endNamespaceDecls() throws SAXException;

    void endAttributes() throws SAXException;

    void endElement() throws SAXException;

    /**
     * Adds text to the current element or attribute; several calls are separated by a space.
     */
    void text(String text) throws SAXException;

    /**
     * startAttribute and endAttribute enclose the text calls that form the value of one attribute.
     */
    void startAttribute(String uri, String local) throws SAXException;

    void endAttribute() throws SAXException;

    /**
     * The child writes its URIs, attributes or body into the element that is open now.
     */
    void childAsURIs(JAXBObject o) throws SAXException;

    void childAsAttributes(JAXBObject o) throws SAXException;

    void childAsElementBody(JAXBObject o) throws SAXException;
}
