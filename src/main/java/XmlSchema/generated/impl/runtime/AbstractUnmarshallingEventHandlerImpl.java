/*
 * Base for the handlers that turn parse events into objects during unmarshalling. Handlers sit on
 * a stack kept by the shared context: a spawn method pushes a child handler and forwards the event
 * that caused it, and a revert method pops the current handler and delivers the event again to the
 * parent now on top. Each handler tracks its position in the state field, and any event a subclass
 * does not override is reported as unexpected. An unexpected element is skipped, children
 * included, by pushing a Discarder.
 */
package XmlSchema.generated.impl.runtime;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ParseConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the generated Unmarshaller inner classes: the state, the spawning of child handlers,
 * the return to the parent and the reporting of unexpected events.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl implements UnmarshallingEventHandler {

    /**
     * Holds the handler stack; every push, pop and error report goes through it.
     */
    public final UnmarshallingContext context;

    /**
     * One character per state: 'L' for a state whose text is a whitespace separated list.
     */
    private final String stateTextTypes;

    /**
     * Used as an index into stateTextTypes; a state past the end of that string is never a list
     * state.
     */
    public int state;

    public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext context, String stateTextTypes) {
        this.context = context;
        this.stateTextTypes = stateTextTypes;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        unexpectedEnterElement(uri, local, qname, atts);
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        unexpectedLeaveElement(uri, local, qname);
    }

    /**
     * In a list state, "1 2 3" gives three calls. Each token goes to whichever handler is current,
     * because one token may spawn or revert. A single token passes the text unchanged, spaces
     * included, and text of only whitespace produces no call.
     */
    public final void text(String text) throws SAXException {
        if (isListState()) {
            StringTokenizer tokens = new StringTokenizer(text);
            if (tokens.countTokens() == 1) {
                handleText(text);
            } else {
                while (tokens.hasMoreTokens()) {
                    // the handler can change while a token is processed
                    context.getCurrentHandler().text(tokens.nextToken());
                }
            }
        } else {
            handleText(text);
        }
    }

    protected void handleText(String s) throws SAXException {
        unexpectedText(s);
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
        unexpectedEnterAttribute(uri, local, qname);
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
        unexpectedLeaveAttribute(uri, local, qname);
    }

    public void leaveChild(int nextState) throws SAXException {
        this.state = nextState;
    }

    /**
     * For example, with stateTextTypes "--L", state 2 is a list state, while states 0 and 5 are
     * not.
     */
    protected final boolean isListState() {
        return state < stateTextTypes.length() && stateTextTypes.charAt(state) == 'L';
    }

    protected final void unexpectedEnterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // MessageFormat's quoted braces print literal ones, so uri "urn:x" and local "a" read
        // "Unexpected element {urn:x}:a".
        reportError(MessageFormat.format("Unexpected element '{'{0}'}':{1}", uri, local), true);
        // recover by skipping the whole element
        context.pushContentHandler(new Discarder(context), state);
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected final void unexpectedLeaveElement(String uri, String local, String qname) throws SAXException {
        reportError(MessageFormat.format("Unexpected end of element '{'{0}'}':{1}", uri, local), false);
    }

    protected final void unexpectedEnterAttribute(String uri, String local, String qname) throws SAXException {
        reportError(MessageFormat.format("Unexpected attribute '{'{0}'}':{1}", uri, local), false);
    }

    protected final void unexpectedLeaveAttribute(String uri, String local, String qname) throws SAXException {
        reportError(MessageFormat.format("Unexpected end of attribute '{'{0}'}':{1}", uri, local), false);
    }

    protected final void unexpectedText(String str) throws SAXException {
        // Line breaks and tabs become spaces and the ends are trimmed, so the reported text stays
        // on one line.
        str = str.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
        reportError(MessageFormat.format("Unexpected text \"{0}\"", str), true);
    }

    protected void handleUnexpectedTextException(String text, RuntimeException e) throws SAXException {
        reportError(MessageFormat.format("Unexpected text \"{0}\"", text), e, true);
    }

    /**
     * A value that cannot be converted: runtime exceptions go up to handleText, others are
     * reported as parse conversion events.
     */
    protected void handleParseConversionException(Exception e) throws SAXException {
        // A runtime exception is rethrown as is instead of being reported here.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        context.handleEvent(new ParseConversionEventImpl(ValidationEvent.ERROR, e.getMessage(),
                new ValidationEventLocatorImpl(context.getLocator()), e), true);
    }

    protected void reportError(String msg, boolean canRecover) throws SAXException {
        reportError(msg, null, canRecover);
    }

    /**
     * A recoverable error is reported as ERROR and any other as FATAL_ERROR; canRecover is also
     * passed on to the context.
     */
    protected void reportError(String msg, Exception nested, boolean canRecover) throws SAXException {
        context.handleEvent(new ValidationEventImpl(canRecover ? ValidationEvent.ERROR : ValidationEvent.FATAL_ERROR,
                msg, new ValidationEventLocatorImpl(context.getLocator()), nested), canRecover);
    }

    /**
     * The class needs an accessible no-argument constructor; reflection failures are turned into
     * the matching linkage errors, which are unchecked.
     */
    private UnmarshallingEventHandler spawnChild(Class clazz, int memento) {
        UnmarshallableObject child;
        try {
            child = (UnmarshallableObject) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new InstantiationError(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
        UnmarshallingEventHandler handler = child.createUnmarshaller(context);
        // The memento goes to the context together with the pushed handler.
        context.pushContentHandler(handler, memento);
        return handler;
    }

    protected final Object spawnChildFromEnterElement(Class clazz, int memento, String uri, String local, String qname, Attributes atts) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        // The new child receives the very event that triggered it, and its owner, the object it
        // fills, goes back to the caller.
        ueh.enterElement(uri, local, qname, atts);
        return ueh.owner();
    }

    protected final Object spawnChildFromEnterAttribute(Class clazz, int memento, String uri, String local, String qname) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.enterAttribute(uri, local, qname);
        return ueh.owner();
    }

    protected final Object spawnChildFromText(Class clazz, int memento, String value) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.text(value);
        return ueh.owner();
    }

    protected final Object spawnChildFromLeaveElement(Class clazz, int memento, String uri, String local, String qname) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.leaveElement(uri, local, qname);
        return ueh.owner();
    }

    protected final Object spawnChildFromLeaveAttribute(Class clazz, int memento, String uri, String local, String qname) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.leaveAttribute(uri, local, qname);
        return ueh.owner();
    }

    /**
     * Same as the spawn methods above, for a handler that already exists instead of one created
     * from a class.
     */
    protected final void spawnHandlerFromEnterElement(UnmarshallingEventHandler unm, int memento, String uri, String local, String qname, Attributes atts) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.enterElement(uri, local, qname, atts);
    }

    protected final void spawnHandlerFromEnterAttribute(UnmarshallingEventHandler unm, int memento, String uri, String local, String qname) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.enterAttribute(uri, local, qname);
    }

    protected final void revertToParentFromEnterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // The handler pops itself first, so the event below reaches the parent that is current
        // after the pop.
        context.popContentHandler();
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected final void revertToParentFromLeaveElement(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveElement(uri, local, qname);
    }

    protected final void revertToParentFromEnterAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().enterAttribute(uri, local, qname);
    }

    protected final void revertToParentFromLeaveAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    protected final void revertToParentFromText(String value) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().text(value);
    }

    /**
     * Skips an unexpected element with everything inside it.
     */
    private static class Discarder implements UnmarshallingEventHandler {

        /**
         * Counts nesting so that inner elements, even ones with the same name, do not end the skip
         * early.
         */
        private final UnmarshallingContext context;
        private int depth = 0;

        Discarder(UnmarshallingContext context) {
            this.context = context;
        }

        public Object owner() {
            return null;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts) {
            depth++;
        }

        public void leaveElement(String uri, String local, String qname) throws SAXException {
            depth--;
            // Back at zero, the skipped element has closed, and control returns to the handler
            // that pushed this one.
            if (depth == 0) {
                context.popContentHandler();
            }
        }

        /**
         * Text and attributes inside the skipped element are dropped.
         */
        public void text(String s) {
        }

        public void enterAttribute(String uri, String local, String qname) {
        }

        public void leaveAttribute(String uri, String local, String qname) {
        }

        /**
         * A Discarder never spawns children, so there is no state to take back.
         */
        public void leaveChild(int nextState) {
        }
    }
}
