/*
 * Holds one term made of three strings (attribute, operator and value) and converts it to and from
 * XML. Each field uses null to mean unset, which the isSet and unset methods test and restore.
 * Serialization writes three unqualified child elements in the order Attribute, Operator, Value.
 * The inner Unmarshaller is a state machine that receives parser events from an
 * UnmarshallingContext, accepts that same order, and copies each element's text into the matching
 * field of its enclosing instance. After the last element it hands further events back to the
 * parent handler.
 */
package BridaRo.impl;

import BridaRo.XmlTermType;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlTermTypeImpl implements XmlTermType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    
    /**
     * Null means unset; during unmarshalling it is filled by eatText1 from the text of the Value
     * element.
     */
    protected java.lang.String _Value;
    protected java.lang.String _Attribute;
    protected java.lang.String _Operator;
    public final static java.lang.Class version = (BridaRo.impl.JAXBVersion.class);
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (BridaRo.XmlTermType.class);
    }
    
    public java.lang.String getValue() {
        return _Value;
    }
    
    public void setValue(java.lang.String value) {
        _Value = value;
    }
    
    /**
     * True for any non-null value, including an empty string; only null or unsetValue makes it
     * false.
     */
    public boolean isSetValue() {
        return(_Value!= null);
    }
    
    public void unsetValue() {
        _Value = null;
    }
    
    public java.lang.String getAttribute() {
        return _Attribute;
    }
    
    public void setAttribute(java.lang.String value) {
        _Attribute = value;
    }
    
    public boolean isSetAttribute() {
        return(_Attribute!= null);
    }
    
    public void unsetAttribute() {
        _Attribute = null;
    }
    
    public java.lang.String getOperator() {
        return _Operator;
    }
    
    public void setOperator(java.lang.String value) {
        _Operator = value;
    }
    
    public boolean isSetOperator() {
        return(_Operator!= null);
    }
    
    public void unsetOperator() {
        _Operator = null;
    }
    
    /**
     * Each call returns a new handler starting in state 0 that writes into this same instance, so
     * unmarshalling overwrites the current field values.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlTermTypeImpl.Unmarshaller(context);
    }
    
    /**
     * The order Attribute, Operator, Value must match the state sequence in Unmarshaller;
     * reordering these blocks would produce XML this class cannot read back.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "Attribute");
        context.endNamespaceDecls();
        context.endAttributes();
        // Any exception from writing the text goes to Util.handlePrintConversionException instead
        // of propagating; only a SAXException from the surrounding calls escapes directly.
        try {
            context.text(_Attribute);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Operator");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Operator);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Value");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    /**
     * Writes nothing, because all three fields are emitted as child elements rather than as XML
     * attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }
    
    /**
     * Emits the same three elements in the same order as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "Attribute");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Attribute);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Operator");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Operator);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Value");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    /**
     * Declares no namespace URIs, since all three child elements use the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return (BridaRo.XmlTermType.class);
    }
    
    /**
     * The grammar is built on the first call and then kept in a static field, so every instance
     * shares it; each call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    // States: 0-2 Attribute element, 3-5 Operator element, 6-8 Value element, 9 done
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }
        
        /**
         * Lets a caller resume parsing at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * Returns the enclosing XmlTermTypeImpl, the object that the eatText methods fill.
         */
        public java.lang.Object owner() {
            return XmlTermTypeImpl.this;
        }
        
        /**
         * Only states 0, 3 and 6 accept a start tag, and only the expected name in the empty
         * namespace. State 9 returns the event to the parent handler, and every other case falls
         * through to the superclass.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case (0):
                    // The == operator compares references, so a match requires the context to pass
                    // the same String instances as these literals, as interned names would be.
                    if (("Attribute" == ___local)&&("" == ___uri)) {
                        // Attributes pushed here are popped again in leaveElement when the
                        // matching end tag arrives in state 2, 5 or 8.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case (9):
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case (3):
                    if (("Operator" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case (6):
                    if (("Value" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        /**
         * End tags are accepted only in states 2, 5 and 8, after the text has been read. State 1
         * has no case here, so an Attribute element closed without any text falls through to the
         * superclass.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case (2):
                    if (("Attribute" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case (5):
                    if (("Operator" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case (8):
                    if (("Value" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case (9):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        /**
         * The term has no XML attributes of its own. An attribute event in state 9 is returned to
         * the parent handler, and any other state defers to the superclass.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case (9):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }
        
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case (9):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }
        
        /**
         * Example trace for the input Attribute "age", Operator "gt", Value "5": state 0 goes to 1
         * on the start tag, "age" is stored and state becomes 2, and the end tag moves it to 3.
         * The Operator and Value elements repeat this through states 4 to 8, and state ends at 9.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                switch (state) {
                    // Unlike the other cases this one uses break rather than return, but it
                    // reaches the same return below.
                    case (1):
                        eatText2(value);
                        state = 2;
                        break;
                    case (4):
                        eatText0(value);
                        state = 5;
                        return ;
                    case (7):
                        eatText1(value);
                        state = 8;
                        return ;
                    case (9):
                        revertToParentFromText(value);
                        return ;
                }
                return ;
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * Stores the Operator text unchanged without converting it; the try block only passes any
         * exception to handleParseConversionException.
         */
        private void eatText0(java.lang.String value)
            throws SAXException
        {
            try {
                _Operator = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Stores the Value element's text unchanged into _Value; it is called only from state 7.
         */
        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Stores the Attribute element's text unchanged into _Attribute; it is called only from
         * state 1.
         */
        private void eatText2(java.lang.String value)
            throws SAXException
        {
            try {
                _Attribute = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
}
