/*
 * Holds the six string fields of an order and converts them to and from XML through the callbacks
 * of the JAXB runtime it implements. Writing goes through serializeAttributes, which emits
 * requestedProcedureId, accession and pacsKey as attributes when they are set, and
 * serializeElementBody, which writes report, history and impression as child elements in that
 * fixed order. Reading goes through the inner Unmarshaller, a numbered state machine that the
 * runtime drives with enter, leave and text events and that fills the same fields the getters
 * read. Its state runs from 0 to 18 in one order: the three attributes, then the three elements,
 * and then control returns to the parent handler.
 */
package GartaTro.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrderImpl implements GartaTro.Order, com.sun.xml.bind.JAXBObject, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject {

    /**
     * Each field is null until it is set or read in; the three attribute fields are written out
     * only when non-null, while the three element fields are written every time.
     */
    protected java.lang.String _History;
    protected java.lang.String _Accession;
    protected java.lang.String _RequestedProcedureId;
    protected java.lang.String _Report;
    protected java.lang.String _PacsKey;
    protected java.lang.String _Impression;

    public java.lang.String getHistory() {
        return _History;
    }

    /**
     * Setters store the reference as given, with no checks, so null is accepted and simply clears
     * the value.
     */
    public void setHistory(java.lang.String value) {
        _History = value;
    }

    public java.lang.String getAccession() {
        return _Accession;
    }

    public void setAccession(java.lang.String value) {
        _Accession = value;
    }

    public java.lang.String getRequestedProcedureId() {
        return _RequestedProcedureId;
    }

    public void setRequestedProcedureId(java.lang.String value) {
        _RequestedProcedureId = value;
    }

    public java.lang.String getReport() {
        return _Report;
    }

    public void setReport(java.lang.String value) {
        _Report = value;
    }

    public java.lang.String getPacsKey() {
        return _PacsKey;
    }

    public void setPacsKey(java.lang.String value) {
        _PacsKey = value;
    }

    public java.lang.String getImpression() {
        return _Impression;
    }

    public void setImpression(java.lang.String value) {
        _Impression = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so values read from XML land in this
     * object rather than in a new one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderImpl.Unmarshaller(context);
    }

    /**
     * Writes report, history and impression as unqualified children with no attributes, in the
     * same order the unmarshaller expects them (states 9, 12 and 15). Each element is written even
     * when its field is null, and any exception from text() goes to
     * Util.handlePrintConversionException instead of escaping directly.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "report");
        // The serializer takes an element in phases: name, then namespace declarations, then
        // attributes, then content. These two end calls close the empty phases before the text is
        // written.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Report);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Same four-step pattern for the second element; the order of these blocks is the document
        // order of the children.
        context.startElement("", "history");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_History);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "impression");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Impression);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Only non-null fields are written, so an attribute that was absent on input (skipped by
     * states 0, 3 and 6) stays absent on output. The order requestedProcedureId, accession,
     * pacsKey matches the order in which the unmarshaller tries them.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    	if ( null != _RequestedProcedureId ) {
	        context.startAttribute("", "requestedProcedureId");
	        try {
	            context.text(_RequestedProcedureId);
	        } catch (Exception e) {
	            Util.handlePrintConversionException(this, e, context);
	        }
	        context.endAttribute();
    	}
    	if ( null != _Accession ) {
	        context.startAttribute("", "accession");
	        try {
	            context.text(_Accession);
	        } catch (Exception e) {
	            Util.handlePrintConversionException(this, e, context);
	        }
	        context.endAttribute();
    	}
    	if ( null != _PacsKey ) {
	        context.startAttribute("", "pacsKey");
	        try {
	            context.text(_PacsKey);
	        } catch (Exception e) {
	            Util.handlePrintConversionException(this, e, context);
	        }
	        context.endAttribute();
    	}
    }

    /**
     * Writes the same three child elements as serializeElementBody, in the same order and with the
     * same handling of conversion errors.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "report");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Report);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "history");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_History);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "impression");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Impression);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Nothing is declared here; every element and attribute this class writes uses the empty
     * namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Names the Order interface as the type this implementation stands for.
     */
    public Class getPrimaryInterface() {
        return (GartaTro.Order.class);
    }

    /**
     * Shared by all instances and filled on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * The first call deserializes the grammar into the static field; each later call reuses it and
     * only wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public static final java.lang.Class version = (GartaTro.impl.JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (GartaTro.Order.class);
    }

    /**
     * Fills the enclosing OrderImpl from parse events, with state marking the position in the
     * expected content. Trace for an order carrying requestedProcedureId R and accession A: state
     * 0 takes R from the context and moves to 3, 3 takes A and moves to 6, 6 finds no pacsKey and
     * moves to 9, then the report start tag sets 10, its text 11, its end tag 12, and so on until
     * the end of impression sets 18.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------");
        }

        /**
         * Resumes at a given state instead of 0; this(context) runs first so the base setup is
         * done before state is overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, so the object being filled is the one createUnmarshaller
         * was called on.
         */
        public java.lang.Object owner() {
            return OrderImpl.this;
        }

        /**
         * Name checks use == on strings, so they match only when the runtime passes the same
         * interned instances as these literals. States 0, 3 and 6 do not consume the event: they
         * take an attribute from the context if present, advance, and loop so the same start tag
         * is then tried in the next state. Any pairing with no case falls through to
         * super.enterElement.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  (12):
                        if (("history" == ___local)&&("" == ___uri)) {
                            // Attributes of the child are pushed so the matching leaveElement can
                            // pop them; the next state waits for its text.
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        break;
                    case  (0):
                        // The attribute is optional: whether or not getAttribute finds it, the
                        // state moves to 3, and when found its value is stored through
                        // eatRequestedProcedureId.
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            eatRequestedProcedureId(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  (15):
                        if (("impression" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        break;
                    case  (9):
                        if (("report" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        break;
                    case  (3):
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            eatAccession(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  (6):
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            eatPacsKey(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    // After impression has closed, any further element belongs to the parent, so
                    // the event is handed back along with control.
                    case  (18):
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the raw string as is with no conversion; an exception would go to
         * handleParseConversionException.
         */
        private void eatRequestedProcedureId(java.lang.String value)
            throws SAXException
        {
            try {
                _RequestedProcedureId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatAccession(java.lang.String value)
            throws SAXException
        {
            try {
                _Accession = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatPacsKey(java.lang.String value)
            throws SAXException
        {
            try {
                _PacsKey = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags close report, history and impression at states 11, 14 and 17, popping the
         * attributes pushed on entry and moving to the next element's start state. States 0, 3 and
         * 6 run the same attribute steps as in enterElement, so an end tag that comes before any
         * child still passes through them to state 9 before reaching super.leaveElement.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  (11):
                        if (("report" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  (14):
                        if (("history" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  (17):
                        if (("impression" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    // Reaching 18 means the order's content is complete; this end tag is the
                    // parent's and is passed back.
                    case  (18):
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  (6):
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            eatPacsKey(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  (3):
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            eatAccession(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  (0):
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            eatRequestedProcedureId(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes that arrive as separate events. In states 0, 3 and 6 a matching name
         * moves to the text state 1, 4 or 7; any other name skips ahead to the next attribute's
         * state and retries, so a missing attribute does not block the later ones. From state 9 on
         * no case applies and the event goes to super.enterAttribute.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  (3):
                        if (("accession" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue outer;
                    case  (6):
                        if (("pacsKey" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue outer;
                    case  (0):
                        if (("requestedProcedureId" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  (18):
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 2, 5 and 8 close requestedProcedureId, accession and pacsKey after their text and
         * move to 3, 6 and 9. The 0, 3 and 6 cases pull values from the context and advance as in
         * the other handlers.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  (8):
                        if (("pacsKey" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  (6):
                        attIdx = context.getAttribute("", "pacsKey");
                        if (attIdx >= 0) {
                            eatPacsKey(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  (5):
                        if (("accession" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  (18):
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  (3):
                        attIdx = context.getAttribute("", "accession");
                        if (attIdx >= 0) {
                            eatAccession(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  (0):
                        attIdx = context.getAttribute("", "requestedProcedureId");
                        if (attIdx >= 0) {
                            eatRequestedProcedureId(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  (2):
                        if (("requestedProcedureId" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in states 1, 4 and 7 is an attribute value and in 10, 13 and 16 an element's
         * content; each is stored and the state steps forward by one to await the matching leave
         * event. States 0, 3 and 6 settle the attributes first and loop. In any other state no
         * case applies, the loop exits by break and the text is not stored.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            int attIdx;
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  (16):
                            eatImpression(value);
                            state = 17;
                            return ;
                        case  (10):
                            eatReport(value);
                            state = 11;
                            return ;
                        case  (4):
                            eatAccession(value);
                            state = 5;
                            return ;
                        case  (0):
                            attIdx = context.getAttribute("", "requestedProcedureId");
                            if (attIdx >= 0) {
                                eatRequestedProcedureId(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            }
                            state = 3;
                            continue outer;
                        case  (13):
                            eatHistory(value);
                            state = 14;
                            return ;
                        case  (6):
                            attIdx = context.getAttribute("", "pacsKey");
                            if (attIdx >= 0) {
                                eatPacsKey(context.eatAttribute(attIdx));
                                state = 9;
                                continue outer;
                            }
                            state = 9;
                            continue outer;
                        case  (3):
                            attIdx = context.getAttribute("", "accession");
                            if (attIdx >= 0) {
                                eatAccession(context.eatAttribute(attIdx));
                                state = 6;
                                continue outer;
                            }
                            state = 6;
                            continue outer;
                        // Text after impression belongs to the parent and is handed back.
                        case  (18):
                            revertToParentFromText(value);
                            return ;
                        case  (1):
                            eatRequestedProcedureId(value);
                            state = 2;
                            return ;
                        case  (7):
                            eatPacsKey(value);
                            state = 8;
                            return ;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the history element's text unchanged; reached only from state 13.
         */
        private void eatHistory(java.lang.String value)
            throws SAXException
        {
            try {
                _History = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the report element's text unchanged; reached only from state 10.
         */
        private void eatReport(java.lang.String value)
            throws SAXException
        {
            try {
                _Report = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the impression element's text unchanged; reached only from state 16, after which
         * only its end tag is expected.
         */
        private void eatImpression(java.lang.String value)
            throws SAXException
        {
            try {
                _Impression = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
