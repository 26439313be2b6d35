/*
 * Holds a grid layout made of a row count, a column count and an optional compact-layout flag, and
 * moves it to and from XML through the JAXB runtime. Each setter stores a value and raises a
 * presence flag, and the inner Unmarshaller writes parsed values straight into the enclosing
 * instance's fields. The Unmarshaller expects the CompactLayout attribute first, then a
 * NumberOfRows element, then a NumberOfColumns element. The serializer methods write the attribute
 * only when its flag is set, but always write both elements. A validator grammar is built on first
 * use and kept in a static field that every instance shares.
 */
package QuameNia.impl;

import QuameNia.XmlGridLayoutType;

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

public class XmlGridLayoutTypeImpl
    implements XmlGridLayoutType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Presence flag for the row count, raised by the setter and by the unmarshaller and cleared by
     * unsetNumberOfRows; clearing it leaves _NumberOfRows unchanged.
     */
    protected boolean has_NumberOfRows;
    protected int _NumberOfRows;
    protected boolean has_NumberOfColumns;
    protected int _NumberOfColumns;
    /**
     * Decides whether serializeAttributes writes the CompactLayout attribute at all.
     */
    protected boolean has_CompactLayout;
    protected boolean _CompactLayout;
    /**
     * Refers to JAXBVersion, so this class needs that class available to be initialized.
     */
    public static final Class version = JAXBVersion.class;
    private static Grammar schemaFragment;
    /**
     * Cache for the Class object of the XmlGridLayoutType interface, filled on first request by
     * either lookup method below.
     */
    static Class xmlGridLayoutTypeClass;

    /**
     * Returns the cached interface class, loading it by name through loadClass on the first call.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        if(xmlGridLayoutTypeClass == null)
        {
            xmlGridLayoutTypeClass = loadClass("QuameNia.XmlGridLayoutType");
            return xmlGridLayoutTypeClass;
        } else
        {
            return xmlGridLayoutTypeClass;
        }
    }

    public int getNumberOfRows()
    {
        return _NumberOfRows;
    }

    public void setNumberOfRows(int value)
    {
        _NumberOfRows = value;
        has_NumberOfRows = true;
    }

    public boolean isSetNumberOfRows()
    {
        return has_NumberOfRows;
    }

    /**
     * Clears only the flag; getNumberOfRows still returns the last stored number afterward.
     */
    public void unsetNumberOfRows()
    {
        has_NumberOfRows = false;
    }

    public int getNumberOfColumns()
    {
        return _NumberOfColumns;
    }

    public void setNumberOfColumns(int value)
    {
        _NumberOfColumns = value;
        has_NumberOfColumns = true;
    }

    public boolean isSetNumberOfColumns()
    {
        return has_NumberOfColumns;
    }

    public void unsetNumberOfColumns()
    {
        has_NumberOfColumns = false;
    }

    /**
     * Returns the stored value even while unset, which is false for a new instance.
     */
    public boolean isCompactLayout()
    {
        return _CompactLayout;
    }

    public void setCompactLayout(boolean value)
    {
        _CompactLayout = value;
        has_CompactLayout = true;
    }

    public boolean isSetCompactLayout()
    {
        return has_CompactLayout;
    }

    public void unsetCompactLayout()
    {
        has_CompactLayout = false;
    }

    /**
     * The returned handler is bound to this instance, so everything it parses lands in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes NumberOfRows and then NumberOfColumns as unqualified child elements, whether or not
     * they are set, so a fresh instance writes 0 for both; with rows 3 and columns 4 the output is
     * <NumberOfRows>3</NumberOfRows><NumberOfColumns>4</NumberOfColumns>.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "NumberOfRows");
        // The child elements carry no namespace declarations or attributes, so both phases are
        // closed right after startElement, before any text is written.
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(DatatypeConverter.printInt(_NumberOfRows));
        }
        catch(Exception e)
        {
            // A print failure goes to the runtime's handler instead of propagating here, and the
            // element is still closed on the next step.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "NumberOfColumns");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(DatatypeConverter.printInt(_NumberOfColumns));
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Writes CompactLayout only when it has been set; after setCompactLayout(true) the output is
     * CompactLayout="true", and after unsetCompactLayout nothing is written.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if(has_CompactLayout)
        {
            context.startAttribute("", "CompactLayout");
            try
            {
                context.text(DatatypeConverter.printBoolean(_CompactLayout));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Produces the same two child elements, in the same order, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "NumberOfRows");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(DatatypeConverter.printInt(_NumberOfRows));
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "NumberOfColumns");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(DatatypeConverter.printInt(_NumberOfColumns));
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Every name here uses the empty namespace, so there are no URIs to declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        if(xmlGridLayoutTypeClass == null)
        {
            xmlGridLayoutTypeClass = loadClass("QuameNia.XmlGridLayoutType");
            return xmlGridLayoutTypeClass;
        } else
        {
            return xmlGridLayoutTypeClass;
        }
    }

    /**
     * Deserializes the grammar once into the static field; each call then wraps that shared
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * exception as its cause, so callers have no checked exception to handle.
     */
    static Class loadClass(String classname)
    {
        try
        {
            return Class.forName(classname);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // States: 0 start, 1-2 CompactLayout attribute, 3-5 NumberOfRows element,
    // 6-8 NumberOfColumns element, 9 done.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }

        /**
         * Lets a caller start partway through the sequence; for example, a startState of 3 skips
         * attribute handling and waits for NumberOfRows.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            return XmlGridLayoutTypeImpl.this;
        }

        /**
         * In state 0 any CompactLayout attribute is consumed from the context first, then the loop
         * runs the same event again in state 3. For example, <NumberOfRows> arriving in state 0
         * with no attribute goes to state 3, matches, pushes its attributes and moves to state 4.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                    case 0:
                    {
                        int attribute = context.getAttribute("", "CompactLayout");
                        if(attribute >= 0)
                        {
                            eatCompactLayoutText(context.eatAttribute(attribute));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    }
                    case 3:
                        // == compares references, so this matches only when the event passes the
                        // same String objects as these literals, such as interned names.
                        if("NumberOfRows" == ___local && "" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        // An element that is not expected in this state falls through to the base
                        // handler after the switch.
                        break;
                    case 6:
                        if("NumberOfColumns" == ___local && "" == ___uri)
                        {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break;
                    case 9:
                        // Once both elements have been read, any further event is handed back to
                        // the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Collapses whitespace before parsing; if parsing fails, the error goes to
         * handleParseConversionException and has_CompactLayout keeps its previous value.
         */
        private void eatCompactLayoutText(String value)
            throws SAXException
        {
            try
            {
                _CompactLayout = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_CompactLayout = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * States 5 and 8 close NumberOfRows and NumberOfColumns; each popAttributes balances the
         * pushAttributes made when the element was entered.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                    case 0:
                    {
                        int attribute = context.getAttribute("", "CompactLayout");
                        if(attribute >= 0)
                        {
                            eatCompactLayoutText(context.eatAttribute(attribute));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    }
                    case 5:
                        if("NumberOfRows" == ___local && "" == ___uri)
                        {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case 8:
                        if("NumberOfColumns" == ___local && "" == ___uri)
                        {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case 9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * In state 0 a CompactLayout attribute moves to state 1 so that its value arrives through
         * handleText. Any other attribute moves to state 3 and loops; state 3 has no case here, so
         * that attribute goes to the base handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                    case 0:
                        if("CompactLayout" == ___local && "" == ___uri)
                        {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case 9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        /**
         * State 2 is reached only after the CompactLayout value has been read, and ending that
         * attribute moves on to state 3.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                    case 0:
                    {
                        int attribute = context.getAttribute("", "CompactLayout");
                        if(attribute >= 0)
                        {
                            eatCompactLayoutText(context.eatAttribute(attribute));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    }
                    case 2:
                        if("CompactLayout" == ___local && "" == ___uri)
                        {
                            state = 3;
                            return;
                        }
                        break;
                    case 9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Each text-bearing state parses its value and advances by one state: 1 to 2, 4 to 5 and 7
         * to 8. A RuntimeException thrown while doing so goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                        case 0:
                        {
                            int attribute = context.getAttribute("", "CompactLayout");
                            if(attribute >= 0)
                            {
                                eatCompactLayoutText(context.eatAttribute(attribute));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                        case 1:
                            eatCompactLayoutText(value);
                            state = 2;
                            return;
                        case 4:
                            eatNumberOfRowsText(value);
                            state = 5;
                            return;
                        case 7:
                            eatNumberOfColumnsText(value);
                            state = 8;
                            return;
                        case 9:
                            revertToParentFromText(value);
                            return;
                        // In states 2, 3, 5, 6 and 8 text is dropped without error, for example
                        // whitespace between elements.
                        default:
                            return;
                    }
                }
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Collapses whitespace and parses an int, so " 12 \n" becomes "12" and then 12; a value
         * that does not parse goes to handleParseConversionException and leaves
         * has_NumberOfColumns unchanged.
         */
        private void eatNumberOfColumnsText(String value)
            throws SAXException
        {
            try
            {
                _NumberOfColumns = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_NumberOfColumns = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Works the same way as eatNumberOfColumnsText but fills the row count and its flag.
         */
        private void eatNumberOfRowsText(String value)
            throws SAXException
        {
            try
            {
                _NumberOfRows = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_NumberOfRows = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

}
