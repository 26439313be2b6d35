/*
 * Holds an order list, made of an optional integer count and a list of Order objects, and moves it
 * to and from XML. Writing goes through the serializer callbacks. serializeAttributes emits
 * numberOfOrders only when it has been set, and serializeElementBody emits one Order element per
 * list entry, handing each entry's namespaces, attributes and body to that entry. Reading goes
 * through the inner Unmarshaller, a state machine that the UnmarshallingContext feeds with parse
 * events. It fills the count, appends an OrderImpl for each Order element, and hands control back
 * to its parent when an event does not belong to the list. Both directions use the fields below,
 * so an unmarshalled object serializes from the same values.
 */
package GartaTro.impl;

import GartaTro.OrderList;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for the order list: an optional numberOfOrders attribute followed by any
 * number of Order elements.
 */
public class OrderListImpl implements OrderList, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Only meaningful while has_NumberOfOrders is true; it stays 0 until set or parsed.
     */
    protected int _NumberOfOrders;
    /**
     * Tells an unset count from an explicit 0. setNumberOfOrders and a successful parse set it,
     * nothing here clears it, and serializeAttributes writes the attribute only while it is true.
     */
    protected boolean has_NumberOfOrders;
    /**
     * getOrderList returns this list itself, so callers add and remove orders in place.
     * serializeElementBody casts every entry to JAXBObject, so an entry of another type fails with
     * a ClassCastException.
     */
    protected ListImpl _OrderList = new ListImpl(new java.util.ArrayList());
    public final static Class version = JAXBVersion.class;
    /**
     * Shared by all instances; createRawValidator builds it on the first call and reuses it
     * afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public int getNumberOfOrders() {
        return _NumberOfOrders;
    }

    public void setNumberOfOrders(int value) {
        _NumberOfOrders = value;
        has_NumberOfOrders = true;
    }

    public java.util.List<GartaTro.Order> getOrderList() {
        return _OrderList;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderListImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        // Each entry becomes one Order element, with the calls in the order the serializer needs:
        // start tag, the child's namespace declarations, endNamespaceDecls, its attributes,
        // endAttributes, then its content and the end tag. An empty list writes nothing.
        for (int idx = 0; idx < _OrderList.size(); idx++) {
            target.startElement("", "Order");
            target.childAsURIs(((JAXBObject) _OrderList.get(idx)));
            target.endNamespaceDecls();
            target.childAsAttributes(((JAXBObject) _OrderList.get(idx)));
            target.endAttributes();
            target.childAsElementBody(((JAXBObject) _OrderList.get(idx)));
            target.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        // For example, after setNumberOfOrders(3) this writes numberOfOrders="3". While the flag
        // is false, no attribute is written even if the field holds a number.
        if (has_NumberOfOrders) {
            target.startAttribute("", "numberOfOrders");
            try {
                target.text(DatatypeConverter.printInt(_NumberOfOrders));
            } catch (Exception e) {
                // A conversion failure is reported through Util rather than thrown here, and
                // endAttribute below still runs, so the attribute is closed.
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
    }

    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        serializeElementBody(target);
    }

    /**
     * The list declares no namespaces of its own; each entry's URIs are emitted inside its Order
     * element by serializeElementBody.
     */
    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return GartaTro.OrderList.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     STATE TABLE
     0 - numberOfOrders attribute, 1-2 inside it
     3 - before an Order element, or done
     4 - Order start tag seen, the content goes to OrderImpl
     5 - Order content done
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------");
        }

        /**
         * Lets the machine resume at a given state instead of starting at 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Names the object that the parsed values are stored into.
         */
        public Object owner() {
            return OrderListImpl.this;
        }

        /**
         * State 0 takes the numberOfOrders attribute from the open element, if there.
         */
        private void eatAttributes()
            throws SAXException
        {
            // Looks the attribute up in the set pushed with the enclosing element, so the count is
            // found even when no enterAttribute event comes for it. eatAttribute removes it from
            // that set and returns its text, which eatText0 parses.
            int attIdx = context.getAttribute("", "numberOfOrders");
            if (attIdx >= 0) {
                eatText0(context.eatAttribute(attIdx));
            }
            // Moves on to state 3 whether or not the attribute was there, since the count is
            // optional.
            state = 3;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop lets a state pass the same event on: state 0 reads the attributes, moves to
            // 3 and continues, so the event is then handled as state 3.
            do {
                switch (state) {
                    case  0 :
                        eatAttributes();
                        continue;
                    case  3 :
                        // Names are compared with ==, so a match needs the same String instance as
                        // the literal, as interned names are.
                        if (("Order" == ___local)&&("" == ___uri)) {
                            // The Order element's attributes are pushed so that state 4 can look
                            // for the ones that start an Order; leaveElement pops them in state 5.
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4 :
                        // An Order starts from the first of requestedProcedureId, accession or
                        // pacsKey found among the pushed attributes.
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx < 0) {
                            attIdx = context.getAttribute("", "accession");
                        }
                        if (attIdx < 0) {
                            attIdx = context.getAttribute("", "pacsKey");
                        }
                        if (attIdx >= 0) {
                            // The consumed attribute has one of the names that enterAttribute in
                            // state 4 turns into a new OrderImpl. The element itself is then
                            // passed to the handler the context now has as current.
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // Without those attributes, a report child element also starts an
                        // OrderImpl. The spawned child is appended to the list, and control comes
                        // back here in state 5.
                        if (("report" == ___local)&&("" == ___uri)) {
                            _OrderList.add(((OrderImpl) spawnChildFromEnterElement((GartaTro.impl.OrderImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                }
                break;
            } while (true);
            // Reached only by events that no state accepts; the base class deals with them.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        eatAttributes();
                        continue;
                    case  3 :
                        // An end tag in state 3 closes the parent element, so the list is finished
                        // and control returns to the parent handler.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5 :
                        // Closing the Order pops the attributes pushed in state 3 and returns to
                        // state 3, ready for the next Order.
                        if (("Order" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        // numberOfOrders takes the path 1, then 2, then 3. Any other attribute
                        // means the count is absent, so state 3 handles the event.
                        if (("numberOfOrders" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        if ((("requestedProcedureId" == ___local)||("accession" == ___local)||("pacsKey" == ___local))&&("" == ___uri)) {
                            // The new OrderImpl is added to the list at once and takes the events
                            // of its content; state 5 resumes when it finishes.
                            _OrderList.add(((OrderImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderImpl.class), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        eatAttributes();
                        continue;
                    case  2 :
                        // Only the end of numberOfOrders leaves state 2.
                        if (("numberOfOrders" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                do {
                    switch (state) {
                        case  0 :
                            eatAttributes();
                            continue;
                        case  1 :
                            // State 1 is inside numberOfOrders, so this text is its value.
                            eatText0(value);
                            state = 2;
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                // Runtime errors raised while handling the text go to the base class handler
                // instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 12 " gives 12. Text that is not an
                // int goes to handleParseConversionException and leaves both the count and the
                // flag unchanged.
                _NumberOfOrders = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_NumberOfOrders = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
