package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * What the generated state machines see of the running unmarshaller: the handler stack, the
 * attributes of the open elements and the error reporting.
 */
public interface UnmarshallingContext extends org.relaxng.datatype.ValidationContext {

    /**
     * Makes handler current; memento goes back to the handler below it through leaveChild when
     * this one is popped.
     */
    void pushContentHandler(UnmarshallingEventHandler handler, int memento);

    /**
     * Removes the current handler and tells the one below it with leaveChild(memento).
     */
    void popContentHandler() throws SAXException;

    UnmarshallingEventHandler getCurrentHandler();

    /**
     * Keeps the attributes of the element just entered; collectText says whether the text of
     * that element is passed on to the handler.
     */
    void pushAttributes(Attributes atts, boolean collectText);

    /**
     * Undoes the matching pushAttributes.
     */
    void popAttributes();

    /**
     * Index of the attribute of the current element with that name not yet consumed, or -1.
     */
    int getAttribute(String uri, String local);

    /**
     * Removes the attribute and returns its value.
     */
    String eatAttribute(int idx) throws SAXException;

    /**
     * Removes the attribute and feeds it to the current handler as enterAttribute, text and
     * leaveAttribute.
     */
    void consumeAttribute(int idx) throws SAXException;

    /**
     * The attributes of the current element that no handler has eaten or consumed yet.
     */
    Attributes getUnconsumedAttributes();

    Locator getLocator();

    /**
     * Passes the event to the unmarshaller's event handler; throws when it cannot go on.
     */
    void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException;
}
