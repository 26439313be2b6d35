package XmlSchema.generated.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Generated class that writes itself to an {@link XMLSerializer}.
 */
public interface XMLSerializable {

    /**
     * Each method writes one part of the element; the serializer decides when each part is asked
     * for.
     */
    void serializeElementBody(XMLSerializer target) throws SAXException;

    void serializeAttributes(XMLSerializer target) throws SAXException;

    void serializeAttributeBody(XMLSerializer target) throws SAXException;

    void serializeURIs(XMLSerializer target) throws SAXException;
}
