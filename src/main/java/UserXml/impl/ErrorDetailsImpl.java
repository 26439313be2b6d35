/*
 * Holds a text value and an optional authFailureType attribute, and converts them to and from XML.
 * When serialized, the attribute appears only if set, and the value becomes the element's text.
 * The nested Unmarshaller runs through states 0 to 4. In state 0 it settles authFailureType,
 * either from attributes the parent pushed or from a separate attribute event. In state 3 it reads
 * the text into the value, and in state 4 it returns every further event to the parent.
 */
package UserXml.impl;

import UserXml.ErrorDetails;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;

public class ErrorDetailsImpl implements ErrorDetails, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static Class version = (UserXml.impl.JAXBVersion.class);
    /**
     * Text content of the element; null means unset, so setValue(null) equals unsetValue.
     */
    protected String _Value;
    /**
     * Null means unset, and serializeAttributes then omits the attribute.
     */
    protected String _AuthFailureType;
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.ErrorDetails.class;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public boolean isSetValue() {
        return(_Value!= null);
    }

    public void unsetValue() {
        _Value = null;
    }

    public String getAuthFailureType() {
        return _AuthFailureType;
    }

    public void setAuthFailureType(String value) {
        _AuthFailureType = value;
    }

    public boolean isSetAuthFailureType() {
        return(_AuthFailureType!= null);
    }

    public void unsetAuthFailureType() {
        _AuthFailureType = null;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ErrorDetailsImpl.Unmarshaller(context);
    }

    /**
     * Writes only the text; the surrounding tags come from the parent, as StatusImpl writes the
     * details tag. Exceptions from text go to Util.handlePrintConversionException.
     */
    public void serializeElementBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * For authFailureType "X" this writes authFailureType="X" with no namespace; for null it
     * writes nothing.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_AuthFailureType!= null) {
            context.startAttribute("", "authFailureType");
            try {
                context.text(_AuthFailureType);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Same output as serializeElementBody, because the element holds only text.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            context.text(_Value);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return UserXml.ErrorDetails.class;
    }

    /**
     * Parses the schema fragment once into the static field that every instance shares. Each call
     * wraps it in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Starts at startState instead of 0; with 3, for example, the attribute check is skipped
         * and text goes straight into the value.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ErrorDetailsImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        break outer;
                    // In state 0 the pushed authFailureType, if present, is taken from the context
                    // and stored before state 3 is retried. State 3 has no case for a start tag,
                    // so a child element always reaches the base class, as the element holds text
                    // only.
                    case  0 :
                        attIdx = context.getAttribute("", "authFailureType");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        // State 4 means the text has been read, so the event belongs to the
                        // parent.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the attribute text unchanged; a failure is reported through
         * handleParseConversionException.
         */
        private void eatText0(String value)
            throws org.xml.sax.SAXException
        {
            try {
                (ErrorDetailsImpl.this)._AuthFailureType = ((value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        break outer;
                    // With no text, as in <details authFailureType="X"/>, the end tag arrives in
                    // state 0. The attribute is stored, and state 3 passes the end tag to the base
                    // class because no value was read.
                    case  0 :
                        attIdx = context.getAttribute("", "authFailureType");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        break outer;
                    // An attribute sent as its own event: authFailureType moves to state 1 so that
                    // its text reaches eatText0. Any other attribute jumps to state 3 and goes to
                    // the base class.
                    case  0 :
                        if (("authFailureType" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // State 2 waits for the end of authFailureType; the element's text is then
                    // expected in state 3.
                    case  2 :
                        if (("authFailureType" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break outer;
                    case  3 :
                        break outer;
                    case  0 :
                        attIdx = context.getAttribute("", "authFailureType");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        // Text in state 0 first settles the attribute, then loops into state 3.
                        // For <details authFailureType="X">expired</details>, the attribute
                        // becomes "X", the value "expired" and the state 4.
                        case  0 :
                            attIdx = context.getAttribute("", "authFailureType");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            }
                            state = 3;
                            continue outer;
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return;
                        // Only one text event is taken; a second one lands in state 4 and goes to
                        // the parent.
                        case  3 :
                            eatText1(value);
                            state = 4;
                            return;
                        case  4 :
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any step above is passed to
                // handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                (ErrorDetailsImpl.this)._Value = ((value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
