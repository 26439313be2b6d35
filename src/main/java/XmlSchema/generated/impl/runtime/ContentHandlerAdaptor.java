/*
 * Forwards SAX ContentHandler events to an XMLSerializer, so content arriving as SAX can be
 * written inside the marshalled tree. Character chunks are buffered and sent as one text call just
 * before the next element start or end. Each element's attributes are replayed between
 * startElement and endAttributes, with namespace declarations dropped.
 */
package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Passes SAX events (e.g. of DOM content inside the tree) on to an {@link XMLSerializer}.
 */
public class ContentHandlerAdaptor extends DefaultHandler {

    private final XMLSerializer serializer;
    /**
     * SAX may split one run of text over several characters calls, so the pieces are joined here
     * and flushed only at element boundaries.
     */
    private final StringBuffer text = new StringBuffer();

    public ContentHandlerAdaptor(XMLSerializer serializer) {
        this.serializer = serializer;
    }

    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        flushText();
        serializer.startElement(uri, local);
        // No namespace declarations are passed on, so their section ends at once, before any
        // attribute.
        serializer.endNamespaceDecls();
        for (int i = 0; i < atts.getLength(); i++) {
            // Namespace declarations arrive as attributes whose qname starts with "xmlns"; they
            // are skipped because the serializer declares the namespaces it needs itself.
            if (atts.getQName(i).startsWith("xmlns")) {
                continue;
            }
            serializer.startAttribute(atts.getURI(i), atts.getLocalName(i));
            serializer.text(atts.getValue(i));
            serializer.endAttribute();
        }
        serializer.endAttributes();
    }

    public void endElement(String uri, String local, String qname) throws SAXException {
        flushText();
        serializer.endElement();
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    private void flushText() throws SAXException {
        if (text.length() != 0) {
            serializer.text(text.toString());
            text.setLength(0);
        }
    }
}
