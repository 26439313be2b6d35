/*
 * Feeds one subtree of the document to a SAX ContentHandler, and is pushed as the current handler
 * for that subtree. The constructor starts a document on the target; each element raises depth and
 * each end lowers it. When depth returns to zero, the document is ended and this handler pops
 * itself, so the parent handler resumes. Each element's attributes are pushed with text collection
 * on, so the text inside reaches the target.
 */
package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Hands the events of one element, with all it contains, to a SAX ContentHandler (e.g. a DOM
 * builder), then returns to the parent handler.
 */
public class UnmarshallingEventHandlerAdaptor implements UnmarshallingEventHandler {

    protected final UnmarshallingContext context;
    private final ContentHandler handler;
    /**
     * Zero before the first element and again after its end. For example, "<a><b/></a>" goes 1, 2,
     * 1, 0, and the handler pops after "</a>".
     */
    private int depth = 0;

    public UnmarshallingEventHandlerAdaptor(UnmarshallingContext context, ContentHandler handler) throws SAXException {
        this.context = context;
        this.handler = handler;
        // The target gets the parser's locator, so positions it reports match the source document.
        handler.setDocumentLocator(context.getLocator());
        handler.startDocument();
    }

    public Object owner() {
        // No generated object is filled here.
        return null;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        depth++;
        context.pushAttributes(atts, true);
        // The target receives the context's copy of the attributes just pushed, none of them
        // consumed yet.
        handler.startElement(uri, local, qname, context.getUnconsumedAttributes());
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        handler.endElement(uri, local, qname);
        context.popAttributes();
        depth--;
        if (depth == 0) {
            handler.endDocument();
            context.popContentHandler();
        }
    }

    public void text(String s) throws SAXException {
        handler.characters(s.toCharArray(), 0, s.length());
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
        // Attributes cannot be fed through this adaptor, so calling consumeAttribute while it is
        // the current handler fails here.
        throw new SAXException("attribute " + qname + " cannot be passed to a content handler");
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
        throw new SAXException("attribute " + qname + " cannot be passed to a content handler");
    }

    /**
     * Nothing to do, since this handler never pushes a child handler.
     */
    public void leaveChild(int nextState) {
    }
}
