/*
 * Maps one session-id XML element onto a Java object: its text content becomes a string value, and
 * an optional boolean attribute, unifiedSessionManagement, becomes a flag plus a presence marker.
 * The serialize methods write the attribute only when that marker is set, and write the text as
 * the body. Parsing runs through the inner Unmarshaller, a small state machine that reads the
 * attribute, then the text, then hands control back to its parent handler, writing straight into
 * the outer object's fields. createRawValidator builds a validator from a grammar that is
 * deserialized once and cached in a static field.
 */
package UserXml.impl;

import UserXml.XmlSessionId;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlSessionIdImpl implements XmlSessionId, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject{

    protected String _Value;
    /**
     * Becomes true only when the attribute is set through the setter or parsed. While it is false,
     * serializeAttributes omits the attribute entirely.
     */
    protected boolean has_UnifiedSessionManagement;
    protected boolean _UnifiedSessionManagement;
    public final static java.lang.Class version = (UserXml.impl.JAXBVersion.class);


    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.XmlSessionId.class;
    }

    public String getValue() {
        return _Value;
    }

    /**
     * Unlike the boolean setter, this keeps no presence flag for the value; null is stored as
     * given.
     */
    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Returns false both when the attribute was absent and when it was explicitly false; only
     * has_UnifiedSessionManagement tells the two apart.
     */
    public boolean isUnifiedSessionManagement() {
        return _UnifiedSessionManagement;
    }

    public void setUnifiedSessionManagement(boolean value) {
        _UnifiedSessionManagement = value;
        has_UnifiedSessionManagement = true;
    }

    /**
     * Each call makes a fresh handler bound to this instance, so parsed values overwrite this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlSessionIdImpl.Unmarshaller(context);
    }

    /**
     * Writes the string value as the element's character content. Any failure while printing goes
     * to Util.handlePrintConversionException.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Example: after setUnifiedSessionManagement(false), printBoolean yields "false" and the
        // output carries unifiedSessionManagement="false". On a fresh object nothing is written.
        if (has_UnifiedSessionManagement) {
            context.startAttribute("", "unifiedSessionManagement");
            try {
                context.text(DatatypeConverter.printBoolean(_UnifiedSessionManagement));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Gives the same text output as the element body, used when this object is written as an
     * attribute's value.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Declares nothing, because the only attribute written uses the empty namespace URI.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return UserXml.XmlSessionId.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on first use and kept in the static field, so later calls from any
        // instance reuse it. Each call still returns a new REDocumentDeclaration wrapping it.
        if (XmlSessionIdImpl.schemaFragment == null) {
            XmlSessionIdImpl.schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(XmlSessionIdImpl.schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States are 0 start, 1 inside the unifiedSessionManagement attribute, 2 attribute value read,
     * 3 waiting for the text content, and 4 done. Each event handler switches on the state and may
     * advance it. It then either consumes the event or loops to re-dispatch it under the new
     * state.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller begin at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the base handler access to the object being filled, which is the enclosing
         * instance.
         */
        public Object owner() {
            return XmlSessionIdImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // re-dispatch the event whenever the state changes without consuming it
            outer:
            while (true) {
                switch (state) {
                    // Once the content is read, any further event belongs to the enclosing
                    // element, so the same event is passed back to the parent handler.
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        // In state 0 the attribute may already sit in the context's attribute list
                        // rather than arrive as separate events. If it is found it is consumed
                        // there. Either way the machine moves to 3 and handles the event again.
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        } else {
                            state = 3;
                            continue outer;
                        }
                    default:
                        // Element starts in states 1 to 3 are left to the base class.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        private void eatText0(final String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 1 " becomes "1" and parses to true.
                // If parsing throws, the exception goes to handleParseConversionException and the
                // presence flag is not set.
                _UnifiedSessionManagement = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_UnifiedSessionManagement = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Mirrors enterElement. State 0 first resolves the attribute, state 4 passes the end tag
         * to the parent, and other states defer to the base class.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        } else {
                            state = 3;
                            continue outer;
                        }
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        // A matching local name with an empty URI means the attribute arrives as
                        // events, so state 1 then waits for its text value. Any other attribute
                        // moves the machine to the text state, where the event is handled again.
                        if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue outer;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "unifiedSessionManagement");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        } else {
                            state = 3;
                            continue outer;
                        }
                    // Closing the attribute whose value was just read returns to waiting for the
                    // element text. A different name goes on to the base class.
                    case  2 :
                        if (("unifiedSessionManagement" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Text feeds the two states that carry values: in state 1 it is the attribute value, and
         * in state 3 it is the element content. Text arriving in other states, such as 2, is
         * dropped.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "unifiedSessionManagement");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            } else {
                                state = 3;
                                continue outer;
                            }
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        // Element text is stored as is, and afterwards the handler only forwards
                        // events to its parent.
                        case  3 :
                            eatText1(value);
                            state = 4;
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A runtime failure anywhere in the dispatch is reported along with the text that
                // caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final String value)
            throws SAXException
        {
            try {
                // Unlike eatText0, no whitespace collapsing is done here, so " abc " keeps its
                // spaces.
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
