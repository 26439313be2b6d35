/*
 * Implements XMLSerializer by turning the generated objects' serialize calls into SAX events on a
 * ContentHandler. startElement only records the name; attributes gather until endAttributes sends
 * the prefix mappings and the SAX startElement. Text is buffered over several text calls, joined
 * with single spaces, and flushed before the next element start or end. The stack of open names
 * and the namespace context grow and shrink together, and currentTarget follows the object being
 * written so errors can name it.
 */
package XmlSchema.generated.impl.runtime;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.serializer.AbortSerializationException;
import com.sun.xml.bind.serializer.NamespaceContextImpl;
import com.sun.xml.bind.serializer.PrefixCallback;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes the content tree as SAX events. Namespaces other than the empty one always get a
 * prefix from the served NamespaceContextImpl, so unqualified elements need no declaration.
 */
public class SAXMarshaller implements XMLSerializer {

    private final ContentHandler writer;
    private final ValidationEventHandler eventHandler;
    private final NamespaceContextImpl nsContext = new NamespaceContextImpl();
    private final AttributesImpl attributes = new AttributesImpl();
    /**
     * Holds either element text waiting to be flushed or, between startAttribute and endAttribute,
     * the value of the current attribute.
     */
    private final StringBuffer textBuf = new StringBuffer();

    /** uri, local name and qname of each open element */
    private final List elements = new ArrayList();

    /** the attribute being written, null outside attributes */
    private String attUri;
    /**
     * Non-null only between startAttribute and endAttribute; reportMissingObject uses this to tell
     * whether an attribute or an element is missing its value.
     */
    private String attLocal;
    /**
     * The object whose body is being written; it is swapped for each child and restored
     * afterwards.
     */
    private Object currentTarget;

    public SAXMarshaller(ContentHandler writer, ValidationEventHandler eventHandler) {
        this.writer = writer;
        this.eventHandler = eventHandler;
    }

    public void reportError(ValidationEvent e) throws AbortSerializationException {
        // A handler that returns false stops the marshalling. The event's linked exception becomes
        // the cause when there is one; otherwise only its message is kept.
        if (!eventHandler.handleEvent(e)) {
            if (e.getLinkedException() instanceof Exception) {
                throw new AbortSerializationException((Exception) e.getLinkedException());
            }
            throw new AbortSerializationException(e.getMessage());
        }
    }

    public void startElement(String uri, String local) throws SAXException {
        flushText();
        nsContext.startElement();
        // The namespace scope is opened before the prefix is declared, so the declaration belongs
        // to this element. An element with no namespace keeps its local name as qname; otherwise
        // the qname is prefix:local, e.g. "ns1:item" when the prefix is "ns1".
        String prefix = uri.length() == 0 ? "" : nsContext.declareNamespace(uri, true);
        elements.add(new String[] {uri, local, prefix.length() == 0 ? local : prefix + ':' + local});
    }

    public void endNamespaceDecls() throws SAXException {
    }

    public void endAttributes() throws SAXException {
        // Peeks rather than pops: the element stays open until endElement.
        final String[] e = (String[]) elements.get(elements.size() - 1);
        // The namespace context's mappings are reported before the SAX startElement, because SAX
        // expects startPrefixMapping ahead of the element it applies to.
        nsContext.iterateDeclaredPrefixes(new PrefixCallback() {
            public void onPrefixMapping(String prefix, String uri) throws SAXException {
                writer.startPrefixMapping(prefix, uri);
            }
        });
        writer.startElement(e[0], e[1], e[2], attributes);
        // Cleared after sending, so the next element starts with no attributes and no stray
        // attribute text.
        attributes.clear();
        textBuf.setLength(0);
    }

    public void endElement() throws SAXException {
        flushText();
        // Text is flushed first so it falls inside this element. The pop matches the push in
        // startElement, and endPrefixMapping follows endElement, as SAX orders them.
        String[] e = (String[]) elements.remove(elements.size() - 1);
        writer.endElement(e[0], e[1], e[2]);
        nsContext.iterateDeclaredPrefixes(new PrefixCallback() {
            public void onPrefixMapping(String prefix, String uri) throws SAXException {
                writer.endPrefixMapping(prefix);
            }
        });
        // Closed last, so the iteration above still sees this element's declarations.
        nsContext.endElement();
    }

    public void text(String text) throws SAXException {
        // A null value is reported as a missing object and nothing is appended. If the event
        // handler lets marshalling go on, that value is simply left out.
        if (text == null) {
            reportMissingObject();
            return;
        }
        // Successive values are joined with one space, e.g. "a" then "b" gives "a b", the form XML
        // lists take.
        if (textBuf.length() != 0) {
            textBuf.append(' ');
        }
        textBuf.append(text);
    }

    private void flushText() throws SAXException {
        if (textBuf.length() != 0) {
            char[] text = textBuf.toString().toCharArray();
            writer.characters(text, 0, text.length);
            textBuf.setLength(0);
        }
    }

    public void startAttribute(String uri, String local) throws SAXException {
        // From here textBuf collects only this attribute's value.
        textBuf.setLength(0);
        attUri = uri;
        attLocal = local;
    }

    public void endAttribute() throws SAXException {
        // The attribute's namespace is declared on the element being opened, since endAttributes,
        // which sends the mappings, runs after every attribute. An attribute with no namespace
        // gets no prefix.
        String qname = attUri.length() == 0 ? attLocal : nsContext.declareNamespace(attUri, true) + ':' + attLocal;
        attributes.addAttribute(attUri, attLocal, qname, "CDATA", textBuf.toString());
        textBuf.setLength(0);
        // Marks that no attribute is being written any more.
        attLocal = null;
    }

    /**
     * A required value is null: reported under the name of the attribute or element being written.
     */
    private void reportMissingObject() throws SAXException {
        // Names the attribute when inside one, otherwise the innermost open element.
        String name = attLocal != null ? attLocal : ((String[]) elements.get(elements.size() - 1))[1];
        reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(currentTarget, name));
    }

    /**
     * A null child is skipped silently here and in childAsAttributes; only a missing element body
     * is reported.
     */
    public void childAsURIs(JAXBObject o) throws SAXException {
        if (o != null) {
            asSerializable(o).serializeURIs(this);
        }
    }

    public void childAsAttributes(JAXBObject o) throws SAXException {
        if (o != null) {
            asSerializable(o).serializeAttributes(this);
        }
    }

    /**
     * Writes the child's content; a missing child is reported as an error.
     */
    public void childAsElementBody(JAXBObject o) throws SAXException {
        if (o == null) {
            reportMissingObject();
            return;
        }
        // The target is swapped for the child and put back afterwards, so errors raised inside
        // nested children name the nearest object being written.
        Object oldTarget = currentTarget;
        currentTarget = o;
        asSerializable(o).serializeElementBody(this);
        currentTarget = oldTarget;
    }

    private XMLSerializable asSerializable(JAXBObject o) throws SAXException {
        if (o instanceof XMLSerializable) {
            return (XMLSerializable) o;
        }
        // The error goes to the event handler first, but marshalling stops even if the handler
        // accepts it, because the object cannot be written at all.
        reportError(new ValidationEventImpl(ValidationEvent.ERROR, "object " + o.getClass().getName()
                + " cannot be marshalled", new ValidationEventLocatorImpl(o)));
        throw new AbortSerializationException("object " + o.getClass().getName() + " cannot be marshalled");
    }

    /**
     * Writes a whole document for a root element object.
     */
    public void marshalDocument(XMLSerializable root) throws SAXException {
        // The root becomes the first target, and startDocument and endDocument bracket the root's
        // body.
        currentTarget = root;
        writer.startDocument();
        root.serializeElementBody(this);
        writer.endDocument();
    }
}
