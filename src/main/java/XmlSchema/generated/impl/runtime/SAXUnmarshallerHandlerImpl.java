/*
 * Receives SAX events and drives a stack of generated UnmarshallingEventHandler state machines,
 * building the object for the document's root element. The first element picks the root handler
 * from the grammar; every later event goes to the top handler, which pushes and pops handlers and
 * attribute frames through this class's UnmarshallingContext methods. Text is gathered only while
 * the top frame asks for it, and delivered before the next element boundary. Namespace mappings
 * are kept per open element for resolving prefixes. Errors go to the unmarshaller's event handler,
 * and a refusal marks the result as aborted.
 */
package XmlSchema.generated.impl.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Turns SAX events into calls on the generated state machines. Names are interned, since the
 * generated code compares them with ==.
 */
public class SAXUnmarshallerHandlerImpl implements UnmarshallerHandler, UnmarshallingContext {

    /**
     * Gives access to the event handler that decides about errors.
     */
    private final UnmarshallerImpl parent;
    private final AbstractGrammarInfoImpl grammarInfo;

    private Object result;
    private boolean aborted;
    /**
     * True from startDocument until endDocument; getResult refuses to answer while it is set.
     */
    private boolean inProgress;
    private Locator locator = new LocatorImpl();

    /**
     * handlers and mementos are parallel stacks. The memento pushed with a handler is the state
     * the handler below it resumes in when that one is popped.
     */
    private final List handlers = new ArrayList();
    private final List mementos = new ArrayList();

    private final List attStack = new ArrayList();
    private final List collectText = new ArrayList();
    private final StringBuffer buffer = new StringBuffer();

    /** prefix to namespace URI, one map per open element */
    private final List nsStack = new ArrayList();
    /**
     * SAX sends startPrefixMapping before the element it belongs to, so the mappings are gathered
     * here and moved onto nsStack by the next startElement.
     */
    private Map pendingPrefixes = new HashMap();

    public SAXUnmarshallerHandlerImpl(UnmarshallerImpl parent, AbstractGrammarInfoImpl grammarInfo) {
        this.parent = parent;
        this.grammarInfo = grammarInfo;
    }

    /**
     * Resets all state, so one instance can be used for several parses in turn.
     */
    public void startDocument() throws SAXException {
        result = null;
        aborted = false;
        inProgress = true;
        handlers.clear();
        mementos.clear();
        attStack.clear();
        collectText.clear();
        nsStack.clear();
        pendingPrefixes = new HashMap();
        buffer.setLength(0);
    }

    public void endDocument() throws SAXException {
        inProgress = false;
    }

    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        uri = uri.intern();
        local = local.intern();
        qname = qname.intern();
        // A map is pushed for every element, even an empty one, so nsStack depth always equals the
        // number of open elements and endElement can pop exactly one.
        nsStack.add(pendingPrefixes);
        pendingPrefixes = new HashMap();

        AttributesImpl interned = new AttributesImpl();
        for (int i = 0; i < atts.getLength(); i++) {
            // Attribute names are interned like element names; the types and values are passed on
            // as they are.
            interned.addAttribute(atts.getURI(i).intern(), atts.getLocalName(i).intern(), atts.getQName(i).intern(),
                    atts.getType(i), atts.getValue(i));
        }

        // A null result means no root yet. The first element chooses the root handler, which is
        // pushed with memento 0 and owns the object that becomes the result.
        if (result == null) {
            UnmarshallingEventHandler root = grammarInfo.createUnmarshaller(uri, local, this);
            if (root == null) {
                throw new SAXParseException("Unexpected root element {" + uri + "}:" + local, getLocator());
            }
            result = root.owner();
            pushContentHandler(root, 0);
        }
        // Before a child element starts, buffered text that is only whitespace is dropped as
        // spacing between elements; any other text is delivered first.
        processText(true);
        getCurrentHandler().enterElement(uri, local, qname, interned);
    }

    public void endElement(String uri, String local, String qname) throws SAXException {
        // At an element's end, all buffered text counts as content, even blank text: "<a> </a>"
        // delivers " ".
        processText(false);
        getCurrentHandler().leaveElement(uri.intern(), local.intern(), qname.intern());
        // The element's namespace map is popped after leaveElement, so the handler can still
        // resolve that element's prefixes while it leaves.
        nsStack.remove(nsStack.size() - 1);
    }

    public void characters(char[] ch, int start, int length) {
        if (shouldCollectText()) {
            buffer.append(ch, start, length);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        // Ignorable whitespace is treated like ordinary text, so the same collection rules apply
        // to it.
        characters(ch, start, length);
    }

    private boolean shouldCollectText() {
        // Text is gathered only while some attribute frame is open and the top frame asked for it.
        return !collectText.isEmpty() && ((Boolean) collectText.get(collectText.size() - 1)).booleanValue();
    }

    private void processText(boolean ignorable) throws SAXException {
        if (shouldCollectText()) {
            String s = buffer.toString();
            // whitespace between child elements is not content
            if (!(ignorable && s.trim().length() == 0)) {
                getCurrentHandler().text(s);
            }
        }
        // The buffer is emptied even when no text was gathered, so text never carries over an
        // element boundary.
        buffer.setLength(0);
    }

    public void startPrefixMapping(String prefix, String uri) {
        pendingPrefixes.put(prefix, uri);
    }

    public void endPrefixMapping(String prefix) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void skippedEntity(String name) {
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public Locator getLocator() {
        return locator;
    }

    public void pushContentHandler(UnmarshallingEventHandler handler, int memento) {
        handlers.add(handler);
        mementos.add(Integer.valueOf(memento));
    }

    public void popContentHandler() throws SAXException {
        // After the pop, the handler below gets the memento that was pushed with the one just
        // removed.
        handlers.remove(handlers.size() - 1);
        int memento = ((Integer) mementos.remove(mementos.size() - 1)).intValue();
        getCurrentHandler().leaveChild(memento);
    }

    public UnmarshallingEventHandler getCurrentHandler() {
        return (UnmarshallingEventHandler) handlers.get(handlers.size() - 1);
    }

    public void pushAttributes(Attributes atts, boolean collect) {
        // The attributes are copied, so eatAttribute and consumeAttribute can remove entries
        // without touching the parser's object.
        attStack.add(new AttributesImpl(atts));
        collectText.add(Boolean.valueOf(collect));
    }

    public void popAttributes() {
        attStack.remove(attStack.size() - 1);
        collectText.remove(collectText.size() - 1);
    }

    private AttributesImpl currentAttributes() {
        return (AttributesImpl) attStack.get(attStack.size() - 1);
    }

    /**
     * Returns the first match by equals in the top frame. Indices shift after each removal, so an
     * index is valid only until the next eat or consume.
     */
    public int getAttribute(String uri, String local) {
        AttributesImpl a = currentAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            if (a.getURI(i).equals(uri) && a.getLocalName(i).equals(local)) {
                return i;
            }
        }
        return -1;
    }

    public String eatAttribute(int idx) throws SAXException {
        AttributesImpl a = currentAttributes();
        String value = a.getValue(idx);
        a.removeAttribute(idx);
        return value;
    }

    public void consumeAttribute(int idx) throws SAXException {
        AttributesImpl a = currentAttributes();
        String uri = a.getURI(idx);
        String local = a.getLocalName(idx);
        String qname = a.getQName(idx);
        String value = a.getValue(idx);
        // removed first, as the handlers look at the remaining attributes
        a.removeAttribute(idx);
        getCurrentHandler().enterAttribute(uri, local, qname);
        getCurrentHandler().text(value);
        getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    public Attributes getUnconsumedAttributes() {
        return currentAttributes();
    }

    public void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException {
        ValidationEventHandler eventHandler;
        try {
            eventHandler = parent.getEventHandler();
        } catch (JAXBException e) {
            throw new SAXException(e);
        }
        // A refusal from the event handler always aborts the result. A non-recoverable event
        // throws even when the handler accepts it; aborted then stays false, but the exception
        // still ends the parse.
        boolean recover = eventHandler.handleEvent(event);
        if (!recover) {
            aborted = true;
        }
        if (!canRecover || !recover) {
            throw new SAXException(new UnmarshalException(event.getMessage(), event.getLinkedException()));
        }
    }

    public Object getResult() throws JAXBException, IllegalStateException {
        // Asking before endDocument has been seen is an IllegalStateException.
        if (inProgress) {
            throw new IllegalStateException();
        }
        if (aborted) {
            // An aborted parse gives an UnmarshalException with no message.
            throw new UnmarshalException((String) null);
        }
        return result;
    }

    // org.relaxng.datatype.ValidationContext, for the datatype conversions

    public String resolveNamespacePrefix(String prefix) {
        // Lookup order: first the mappings waiting for the next element, then the open elements
        // from innermost to outermost.
        if (pendingPrefixes.containsKey(prefix)) {
            return (String) pendingPrefixes.get(prefix);
        }
        for (int i = nsStack.size() - 1; i >= 0; i--) {
            Map m = (Map) nsStack.get(i);
            if (m.containsKey(prefix)) {
                return (String) m.get(prefix);
            }
        }
        // The xml prefix is always bound. An unbound empty prefix means no namespace (""); any
        // other unbound prefix gives null.
        if (prefix.equals("xml")) {
            return "http://www.w3.org/XML/1998/namespace";
        }
        return prefix.length() == 0 ? "" : null;
    }

    public String getBaseUri() {
        return locator.getSystemId();
    }

    public boolean isUnparsedEntity(String name) {
        // Every name is accepted, both here and in isNotation.
        return true;
    }

    public boolean isNotation(String name) {
        return true;
    }
}
