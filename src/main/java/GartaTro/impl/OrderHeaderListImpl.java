/*
 * Maps an XML element with two optional attributes, an int count and a text label, plus a list of
 * repeated OrderHeader child elements, to and from a Java object. The serialize methods write the
 * attributes and then one OrderHeader element per list entry, handing each child its own
 * namespace, attribute and body phases. The inner Unmarshaller is a state machine driven by
 * SAX-style enter, leave and text events. It reads the count, then the label, then zero or more
 * OrderHeader children, and hands control back to its parent on the first event it cannot place.
 * Both directions share the three value fields and the presence flag.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * 
 * <p>
 * JavaDocs for this class are generated
 * from the schema description files.
 * 
 */
public class OrderHeaderListImpl implements GartaTro.OrderHeaderList , com.sun.xml.bind.JAXBObject, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject
{

    /**
     * Holds the parsed or assigned count; its int default of 0 is indistinguishable from a real 0,
     * so has_NumberOfOrderHeaders records whether it was ever set.
     */
    protected int _NumberOfOrderHeaders;
    /**
     * Live list of child objects; the unmarshaller appends OrderHeaderImpl instances here, and the
     * serializers cast every entry to JAXBObject, so any other element type fails with
     * ClassCastException during output.
     */
    protected com.sun.xml.bind.util.ListImpl _OrderHeaderList;
    /**
     * Null means the studyDateLabel attribute is absent; serializeAttributes writes it only when
     * non-null.
     */
    protected java.lang.String _StudyDateLabel;
    /** <i>generated</i><br/><code>&lt;attribute name="numberOfOrderHeaders">
     * &lt;simpleType>
     * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}int">
     * &lt;/restriction>
     * &lt;/simpleType>
     * &lt;/attribute></code> */
    protected boolean has_NumberOfOrderHeaders;

    public OrderHeaderListImpl() {
        super();
        // The list starts empty rather than null, so getOrderHeaderList and the serialize loops
        // never need a null check.
        _OrderHeaderList = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }

    public int getNumberOfOrderHeaders() {
        return this._NumberOfOrderHeaders;
    }

    /**
     * Setting any value, including 0, marks the attribute present; nothing clears the flag
     * afterward.
     */
    public void setNumberOfOrderHeaders(int _NumberOfOrderHeaders) {
        this._NumberOfOrderHeaders = _NumberOfOrderHeaders;
        has_NumberOfOrderHeaders = true;
    }

    /**
     * Returns the live list itself, so callers add or remove children directly and those changes
     * appear in the next serialization.
     */
    public java.util.List getOrderHeaderList() {
        return this._OrderHeaderList;
    }

    public java.lang.String getStudyDateLabel() {
        return this._StudyDateLabel;
    }

    /**
     * Passing null removes the attribute from serialized output.
     */
    public void setStudyDateLabel(java.lang.String _StudyDateLabel) {
        this._StudyDateLabel = _StudyDateLabel;
    }

    /**
     * Static reference that ties this class to the JAXBVersion class in the same package.
     */
    public static final java.lang.Class version = (GartaTro.impl.JAXBVersion.class);
    /**
     * Lazily filled grammar shared by all instances; see createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return GartaTro.OrderHeaderList.class;
    }

    /**
     * Each call returns a fresh state machine bound to this instance, so unmarshalled values land
     * in this object's fields and list.
     */
    public XmlSchema.generated.impl.runtime.UnmarshallingEventHandler createUnmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
        return new OrderHeaderListImpl.Unmarshaller(context);
    }

    /**
     * Writes one OrderHeader element per list entry in list order; an empty list writes nothing.
     */
    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = this._OrderHeaderList.size();
        while (idx!= len) {
            target.startElement("", "OrderHeader");
            // uriIdx and attIdx are copies, so their post-increments do not advance the loop; only
            // the get in childAsElementBody moves idx forward, once per pass. With two entries,
            // idx goes 0, 1, 2 and the loop stops when it equals len.
            int uriIdx = idx;
            target.childAsURIs(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(uriIdx ++)));
            target.endNamespaceDecls();
            int attIdx = idx;
            target.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(attIdx ++)));
            target.endAttributes();
            // Each child is driven through URIs, attributes and then body, matching the order the
            // serializer needs: namespace declarations close before attributes, and attributes
            // close before content.
            target.childAsElementBody(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(idx ++)));
            target.endElement();
        }
    }

    /**
     * Writes the count only when the flag is set and the label only when non-null; a count of 0
     * set through the setter is still written as "0".
     */
    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = this._OrderHeaderList.size();
        // printInt turns the int into its lexical form, for example -5 becomes "-5"; any exception
        // is routed to the runtime's print-conversion handler instead of escaping.
        if (has_NumberOfOrderHeaders) {
            target.startAttribute("", "numberOfOrderHeaders");
            try {
                target.text(javax.xml.bind.DatatypeConverter.printInt(this._NumberOfOrderHeaders));
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        // The label is written verbatim with no whitespace processing, mirroring eatText1, which
        // stores it unchanged on input.
        if (this._StudyDateLabel!= null) {
            target.startAttribute("", "studyDateLabel");
            try {
                target.text(this._StudyDateLabel);
            } catch (java.lang.Exception e) {
                XmlSchema.generated.impl.runtime.Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
    }

    /**
     * Emits the same OrderHeader child sequence as serializeElementBody, with the same index
     * handling.
     */
    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = this._OrderHeaderList.size();
        while (idx!= len) {
            target.startElement("", "OrderHeader");
            int uriIdx = idx;
            target.childAsURIs(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(uriIdx ++)));
            target.endNamespaceDecls();
            int attIdx = idx;
            target.childAsAttributes(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(attIdx ++)));
            target.endAttributes();
            target.childAsElementBody(((com.sun.xml.bind.JAXBObject) this._OrderHeaderList.get(idx ++)));
            target.endElement();
        }
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = this._OrderHeaderList.size();
    }

    public java.lang.Class getPrimaryInterface() {
        return (GartaTro.OrderHeaderList.class);
    }

    /**
     * Builds a validator over the schema grammar for this type.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call and then kept in the static field;
        // every call still wraps it in a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States run as follows. 0 expects numberOfOrderHeaders, 1 and 2 are inside it, 3 expects
     * studyDateLabel, 4 and 5 are inside it, 6 expects the first OrderHeader, 7 is inside an
     * OrderHeader start tag before a child is spawned, 8 is inside a child, and 9 follows a child.
     */
    public class Unmarshaller
        extends XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
            // The public constructor leaves the state at the base class's starting value; the
            // protected one below overrides it.
            super(context, "----------");
        }

        protected Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            // Lets a caller resume the machine at a chosen state after the normal setup has run.
            state = startState;
        }

        /**
         * Lets the runtime find the object under construction, the enclosing instance, from the
         * handler.
         */
        public java.lang.Object owner() {
            return OrderHeaderListImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // Each continue re-dispatches the same event under the new state, so one event can
            // fall through several optional steps. For example, an OrderHeader start in state 0
            // with neither attribute goes 0, 3, 6, and then matches in 6 and moves to 7.
            while (true) {
                switch (state) {
                    // After a child, another OrderHeader repeats the child cycle; any other
                    // element ends this object and the event goes back to the parent handler.
                    case  9 :
                        if ((("OrderHeader" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // If the first element is not OrderHeader, the machine drops to 9, which
                    // returns control to the parent, so a list with zero children is accepted.
                    case  6 :
                        if ((("OrderHeader" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        } else {
                            state = 9;
                            continue;
                        }
                    // States 0 and 3 also look in the attribute set delivered with the start tag.
                    // A label or count present there is read here, not through separate attribute
                    // events, and is then removed from the set.
                    case  3 :
                        attIdx = context.getAttribute("", "studyDateLabel");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText1(data);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "numberOfOrderHeaders");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText0(data);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // An attribute of the child, found on the pushed set, is consumed and the same
                    // event is re-sent to whatever handler the context reports as current. It is
                    // not processed here.
                    case  7 :
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // A modality element directly under OrderHeader spawns an OrderHeaderImpl
                        // that returns to state 8. The new child is appended to the list before it
                        // has consumed the event.
                        if (("modality" == ___local)&&("" == ___uri)) {
                            _OrderHeaderList.add(((GartaTro.impl.OrderHeaderImpl) spawnChildFromEnterElement((GartaTro.impl.OrderHeaderImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                // Events no state claims go to the base handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Same fall-through for the optional attributes as enterElement, so an element end that
         * arrives while they are still pending is still read correctly.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Leaving from 6 means no OrderHeader came; 9 then hands the end event back to
                    // the parent.
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "studyDateLabel");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText1(data);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "numberOfOrderHeaders");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText0(data);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  7 :
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // The child has returned and its OrderHeader closes here; popping pairs with
                    // the pushAttributes in states 6 and 9.
                    case  8 :
                        if ((("OrderHeader" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes sent as separate events rather than as part of the start tag's set.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        // A matching attribute enters state 4 so the next text event is read as
                        // the label; any other name skips the label.
                        if ((("studyDateLabel" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        } else {
                            state = 6;
                            continue;
                        }
                    case  0 :
                        // A matching attribute enters state 1 so the next text event is parsed as
                        // the count.
                        if ((("numberOfOrderHeaders" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return ;
                        } else {
                            state = 3;
                            continue;
                        }
                    case  7 :
                        // Any of the three child attribute names starts a new OrderHeaderImpl
                        // child that returns to state 8, and the child is appended to the list at
                        // once.
                        if ((("requestedProcedureId" == ___local)&&("" == ___uri))) {
                            _OrderHeaderList.add(((GartaTro.impl.OrderHeaderImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderHeaderImpl.class), 8, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if ((("accession" == ___local)&&("" == ___uri))) {
                            _OrderHeaderList.add(((GartaTro.impl.OrderHeaderImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderHeaderImpl.class), 8, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if ((("pacsKey" == ___local)&&("" == ___uri))) {
                            _OrderHeaderList.add(((GartaTro.impl.OrderHeaderImpl) spawnChildFromEnterAttribute((GartaTro.impl.OrderHeaderImpl.class), 8, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Closes the attribute opened in enterAttribute and moves on to the next optional step.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "studyDateLabel");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText1(data);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    // The count's text has been read in state 1; the attribute ends and the label
                    // step comes next.
                    case  2 :
                        if ((("numberOfOrderHeaders" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "numberOfOrderHeaders");
                        if (attIdx >= 0) {
                            final java.lang.String data = context.eatAttribute(attIdx);
                            eatText0(data);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  7 :
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // The label's text has been read in state 4; the attribute ends and the
                    // OrderHeader step comes next.
                    case  5 :
                        if ((("studyDateLabel" == ___local)&&("" == ___uri))) {
                            state = 6;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Routes text by state; runtime exceptions raised while handling it are passed to
         * handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        case  3 :
                            attIdx = context.getAttribute("", "studyDateLabel");
                            if (attIdx >= 0) {
                                final java.lang.String data = context.eatAttribute(attIdx);
                                eatText1(data);
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  0 :
                            attIdx = context.getAttribute("", "numberOfOrderHeaders");
                            if (attIdx >= 0) {
                                final java.lang.String data = context.eatAttribute(attIdx);
                                eatText0(data);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // Text inside the count attribute is parsed here; state 2 then waits for
                        // that attribute to end.
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        // Text arriving while pending child attributes remain is handed on to the
                        // current handler after the attribute is consumed.
                        case  7 :
                            attIdx = context.getAttribute("", "requestedProcedureId");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "accession");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "pacsKey");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        // Text inside the label attribute is stored; state 5 then waits for that
                        // attribute to end.
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        default:
                            break;
                    }
                    // Text in any state not listed above, such as 2, 5 or 8, leaves the loop and
                    // is discarded without reaching the base handler.
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stores the label exactly as received, with no whitespace change.
                _StudyDateLabel = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 12 " becomes "12" and then 12. If
                // parseInt throws, the field keeps its earlier value and the flag line below never
                // runs.
                _NumberOfOrderHeaders = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                // Set only after a parse succeeds, so a bad count leaves the attribute marked as
                // absent unless the setter had set it earlier.
                has_NumberOfOrderHeaders = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
