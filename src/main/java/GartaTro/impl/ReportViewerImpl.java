/*
 * Maps a ReportViewer XML element to and from Java objects. The element carries two optional
 * integer attributes, SchemaVersionMinor and SchemaVersionMajor, and up to three optional child
 * elements: Status, ReportViewerHeader and OrderList. Serialization writes the attributes only
 * when their presence flags are set, then writes each non-null child in the order Status, header,
 * order list. Unmarshalling runs as a numbered state machine in the inner Unmarshaller, which
 * consumes the two attributes first. It then expects the child elements in that same order, and
 * hands each child's content to a new Impl object. When the element ends, control goes back to the
 * parent handler.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the parsed values and serves as both the serialization source and the unmarshalling
 * target; the inner Unmarshaller writes straight into these fields.
 */
public class ReportViewerImpl implements GartaTro.ReportViewer, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Child elements are held as interfaces but cast to JAXBObject when serialized, so any value
     * stored here must also implement JAXBObject; null means the element is absent and is skipped
     * on output.
     */
    protected GartaTro.ReportViewerHeader _ReportViewerHeader;
    protected GartaTro.Status _Status;
    protected GartaTro.OrderList _OrderList;
    /**
     * Each int attribute has a paired has_ flag, because an int cannot be null; the flag, not the
     * value, decides whether the attribute is written. A flag left false means a value of 0 is
     * never emitted.
     */
    protected int _SchemaVersionMinor;
    protected boolean has_SchemaVersionMinor;
    protected int _SchemaVersionMajor;
    protected boolean has_SchemaVersionMajor;
    /**
     * Refers to the JAXBVersion class so that class is linked to this one when it loads.
     */
    public final static Class version = (GartaTro.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances, filled in lazily by createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface as getPrimaryInterface, as a static helper.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return GartaTro.ReportViewer.class;
    }

    public GartaTro.ReportViewerHeader getReportViewerHeader() {
        return _ReportViewerHeader;
    }

    public void setReportViewerHeader(GartaTro.ReportViewerHeader value) {
        _ReportViewerHeader = value;
    }

    public GartaTro.Status getStatus() {
        return _Status;
    }

    public void setStatus(GartaTro.Status value) {
        _Status = value;
    }

    public GartaTro.OrderList getOrderList() {
        return _OrderList;
    }

    public void setOrderList(GartaTro.OrderList value) {
        _OrderList = value;
    }

    public int getSchemaVersionMinor() {
        return _SchemaVersionMinor;
    }

    /**
     * Marks the attribute present as well as storing it, so serializeAttributes will write it from
     * now on.
     */
    public void setSchemaVersionMinor(int value) {
        _SchemaVersionMinor = value;
        has_SchemaVersionMinor = true;
    }

    public int getSchemaVersionMajor() {
        return _SchemaVersionMajor;
    }

    /**
     * Like setSchemaVersionMinor, this also sets the presence flag that serializeAttributes
     * checks.
     */
    public void setSchemaVersionMajor(int value) {
        _SchemaVersionMajor = value;
        has_SchemaVersionMajor = true;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so the parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes each present child in a fixed order: Status, ReportViewerHeader, OrderList. This
     * matches the order the Unmarshaller accepts, so output can be read back in.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs a set order for each child. It expects namespace declarations, then
        // attributes, then body, then endElement, so these calls must not be reordered.
        if (_Status!= null) {
            context.startElement("", "Status");
            context.childAsURIs(((JAXBObject) _Status));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Status));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _Status));
            context.endElement();
        }
        if (_ReportViewerHeader!= null) {
            context.startElement("", "ReportViewerHeader");
            context.childAsURIs(((JAXBObject) _ReportViewerHeader));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ReportViewerHeader));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _ReportViewerHeader));
            context.endElement();
        }
        if (_OrderList!= null) {
            context.startElement("", "OrderList");
            context.childAsURIs(((JAXBObject) _OrderList));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _OrderList));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _OrderList));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Only attributes marked present are written. For example, after setSchemaVersionMajor(3)
        // alone, the output is SchemaVersionMajor="3" with no SchemaVersionMinor attribute.
        if (has_SchemaVersionMinor) {
            context.startAttribute("", "SchemaVersionMinor");
            // If printing fails, the shared Util helper handles the exception, and the attribute
            // is still closed by endAttribute below.
            try {
                context.text(DatatypeConverter.printInt(_SchemaVersionMinor));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (has_SchemaVersionMajor) {
            context.startAttribute("", "SchemaVersionMajor");
            try {
                context.text(DatatypeConverter.printInt(_SchemaVersionMajor));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        if (_Status!= null) {
            context.startElement("", "Status");
            context.childAsURIs(((JAXBObject) _Status));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Status));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _Status));
            context.endElement();
        }
        if (_ReportViewerHeader!= null) {
            context.startElement("", "ReportViewerHeader");
            context.childAsURIs(((JAXBObject) _ReportViewerHeader));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ReportViewerHeader));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _ReportViewerHeader));
            context.endElement();
        }
        if (_OrderList!= null) {
            context.startElement("", "OrderList");
            context.childAsURIs(((JAXBObject) _OrderList));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _OrderList));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _OrderList));
            context.endElement();
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Reports the ReportViewer interface as the type this implementation stands for.
     */
    public Class getPrimaryInterface() {
        return GartaTro.ReportViewer.class;
    }

    /**
     * Builds a validator over this element's schema grammar. The grammar is deserialized only on
     * the first call, and later calls reuse the cached static field.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = (SchemaDeserializer.deserialize(""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event-driven handler for one ReportViewer element. State 0 reads SchemaVersionMinor, and 3
     * reads SchemaVersionMajor. States 6 to 8 cover Status, 9 to 11 cover ReportViewerHeader, and
     * 12 to 14 cover OrderList. State 15 returns control to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the start.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Identifies the object being filled, which is the enclosing ReportViewerImpl.
         */
        public Object owner() {
            return ReportViewerImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or moves to a later state and uses
         * continue to run the switch again. A break out of the switch ends the loop and passes the
         * event to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    // Attributes still pending on the context are eaten here before any child
                    // element is handled. SchemaVersionMinor is read whether or not it is present,
                    // and the state moves on to 3 either way.
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                        }
                        state = 6;
                        continue;
                    case  6 :
                        // The names are compared with ==, which matches only when the caller
                        // passes the same interned String instances as these literals. An element
                        // with another name skips to state 9, since Status is optional.
                        if (("Status" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  7 :
                        // Inside Status, a statusCode start tag creates a StatusImpl child that
                        // takes over the events. When that child finishes, parsing resumes here at
                        // state 8, where the Status end tag is expected.
                        if (("statusCode" == ___local)&&("" == ___uri)) {
                            _Status = ((StatusImpl) spawnChildFromEnterElement((GartaTro.impl.StatusImpl.class ), 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  9 :
                        // An optional ReportViewerHeader is opened here. Its attributes are pushed
                        // so that the child handler spawned in state 10 can read them.
                        if (("ReportViewerHeader" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  10 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // A Patient start tag is handed to a new ReportViewerHeaderImpl, which
                        // returns at state 11 to wait for the ReportViewerHeader end tag.
                        if (("Patient" == ___local)&&("" == ___uri)) {
                            _ReportViewerHeader = ((ReportViewerHeaderImpl) spawnChildFromEnterElement((GartaTro.impl.ReportViewerHeaderImpl.class ), 11, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  12 :
                        // OrderList is the last optional child. If it is missing, state 15 hands
                        // the event back to the parent.
                        if (("OrderList" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  13 :
                        attIdx = context.getAttribute("", "numberOfOrders");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // Any start tag inside OrderList, Order or not, creates an OrderListImpl
                        // child that returns at state 14.
                        if (("Order" == ___local)&&("" == ___uri)) {
                            _OrderList = ((OrderListImpl) spawnChildFromEnterElement((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        _OrderList = ((OrderListImpl) spawnChildFromEnterElement((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname, __atts));
                        return ;
                    // Everything this element can hold has been seen, so this start tag belongs to
                    // the parent, which gets it back together with control.
                    case  15 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Parses SchemaVersionMinor. Whitespace is collapsed first, so " 2 " yields 2 and sets the
         * presence flag. A value such as "x" makes parseInt throw; the field and flag are then
         * left as they were, and the error goes to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _SchemaVersionMinor = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMinor = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same parsing as eatText0, applied to SchemaVersionMajor and its flag.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _SchemaVersionMajor = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMajor = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles end tags with the same state numbering. States 8, 11 and 14 close the Status,
         * ReportViewerHeader and OrderList elements by popping the attributes pushed when each was
         * opened.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                        }
                        state = 6;
                        continue;
                    // Once no Status start tag arrives, the skip states 6, 9 and 12 fall through
                    // to 15, where the parent receives this end tag.
                    case  6 :
                        state = 9;
                        continue;
                    // State 8 is reached only after the StatusImpl child hands back control, so
                    // the next end tag must be Status itself.
                    case  8 :
                        if (("Status" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  10 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  11 :
                        if (("ReportViewerHeader" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    // An OrderList that ends with no content still gets an OrderListImpl. The end
                    // tag is passed to that new child, whose return state is 14.
                    case  13 :
                        attIdx = context.getAttribute("", "numberOfOrders");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        _OrderList = ((OrderListImpl) spawnChildFromLeaveElement((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname));
                        return ;
                    // Accepts the OrderList end tag and moves to 15, where the next event returns
                    // control to the parent.
                    case  14 :
                        if (("OrderList" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    // The ReportViewer end tag arrives here, and control goes back to the parent
                    // handler.
                    case  15 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attribute starts move the state to 1 or 4, so the following text event is parsed as the
         * matching version number. Other attributes let the state run on to the later states.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        if (("SchemaVersionMinor" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("SchemaVersionMajor" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  10 :
                        if (("" == ___local)&&("" == ___uri)) {
                            _ReportViewerHeader = ((ReportViewerHeaderImpl) spawnChildFromEnterAttribute((GartaTro.impl.ReportViewerHeaderImpl.class ), 11, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    // Within OrderList, an attribute start creates the OrderListImpl child, named
                    // numberOfOrders or not, with return state 14.
                    case  13 :
                        if (("numberOfOrders" == ___local)&&("" == ___uri)) {
                            _OrderList = ((OrderListImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname));
                            return ;
                        }
                        _OrderList = ((OrderListImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname));
                        return ;
                    case  15 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2 and 5 finish the version-number attributes, moving to 3 and to 6 respectively.
         * The other states repeat the pending-attribute checks made in enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                        }
                        state = 3;
                        continue;
                    // State 2 is reached only after handleText has parsed the SchemaVersionMinor
                    // value in state 1.
                    case  2 :
                        if (("SchemaVersionMinor" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                        }
                        state = 6;
                        continue;
                    // State 5 is reached only after handleText has parsed the SchemaVersionMajor
                    // value in state 4.
                    case  5 :
                        if (("SchemaVersionMajor" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  10 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    case  13 :
                        attIdx = context.getAttribute("", "numberOfOrders");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        // Leaving an attribute in state 13 without a pending numberOfOrders
                        // attribute also creates the OrderListImpl child, here through
                        // spawnChildFromLeaveAttribute.
                        _OrderList = ((OrderListImpl) spawnChildFromLeaveAttribute((GartaTro.impl.OrderListImpl.class ), 14, ___uri, ___local, ___qname));
                        return ;
                    case  15 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is meaningful only as an attribute value in states 1 and 4, or as content handed to
         * an OrderListImpl child. A RuntimeException raised while handling it goes to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                do {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "SchemaVersionMinor");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                            }
                            state = 3;
                            continue;
                        // The text is the SchemaVersionMinor value. State 2 then waits for the end
                        // of that attribute.
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "SchemaVersionMajor");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                            }
                            state = 6;
                            continue;
                        // The text is the SchemaVersionMajor value. State 5 then waits for the end
                        // of that attribute.
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        case  9 :
                            state = 12;
                            continue;
                        case  10 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  12 :
                            state = 15;
                            continue;
                        // Text inside OrderList goes to a pending numberOfOrders attribute's
                        // handler if that attribute is present. Otherwise it starts a new
                        // OrderListImpl child with return state 14.
                        case  13 :
                            attIdx = context.getAttribute("", "numberOfOrders");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            _OrderList = ((OrderListImpl) spawnChildFromText((GartaTro.impl.OrderListImpl.class ), 14, value));
                            return ;
                        case  15 :
                            revertToParentFromText(value);
                            return ;
                        // Text arriving in any state not listed, such as whitespace between the
                        // Status tags, is dropped without error.
                        default:
                            return ;
                    }
                } while (true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
