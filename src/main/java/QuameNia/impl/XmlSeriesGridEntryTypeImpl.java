/*
 * Holds one series-grid entry (a match name, two integer indexes and an optional flag), reads it
 * from a SAX-style event stream and writes it back as four child elements. Each property keeps a
 * value plus a set/unset marker. The inner Unmarshaller is a state machine that must see
 * SeriesMatchName, SeriesViewDescriptionIndex, StudyIndex and Optional in that order, storing each
 * text value as it goes. The serialize methods emit the same four elements in the same order.
 * createRawValidator lazily builds a schema grammar shared by every instance.
 */
package QuameNia.impl;

import QuameNia.XmlSeriesGridEntryType;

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
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the public entry interface plus the runtime hooks for unmarshalling, serializing and
 * validation, all of which operate on the protected fields below.
 */
public class XmlSeriesGridEntryTypeImpl implements XmlSeriesGridEntryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The three primitive properties pair each value field with a has_ flag, because an int or
     * boolean cannot hold null to mean "absent".
     */
    protected int _StudyIndex;
    protected String _SeriesMatchName;
    /**
     * Presence flags are set by the setters and by the unmarshaller, and cleared by the unset
     * methods, which leave the stored value untouched.
     */
    protected boolean has_StudyIndex;
    protected boolean has_SeriesViewDescriptionIndex;
    protected boolean has_Optional;
    protected boolean _Optional;
    /**
     * Public constant that refers to the runtime version class, so that class is loaded together
     * with this one.
     */
    public final static Class version = (QuameNia.impl.JAXBVersion.class);
    protected int _SeriesViewDescriptionIndex;
    /**
     * Static, so one parsed grammar is shared across all instances once createRawValidator has
     * built it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface but is not called anywhere in this
     * class.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return QuameNia.XmlSeriesGridEntryType.class;
    }

    public int getStudyIndex() {
        return _StudyIndex;
    }

    /**
     * Marks the property as present; a later unsetStudyIndex clears only the flag, so
     * getStudyIndex still returns the last value.
     */
    public void setStudyIndex(int value) {
        _StudyIndex = value;
        has_StudyIndex = true;
    }

    public boolean isSetStudyIndex() {
        return has_StudyIndex;
    }

    public void unsetStudyIndex() {
        has_StudyIndex = false;
    }

    public int getSeriesViewDescriptionIndex() {
        return _SeriesViewDescriptionIndex;
    }

    public void setSeriesViewDescriptionIndex(int value) {
        _SeriesViewDescriptionIndex = value;
        has_SeriesViewDescriptionIndex = true;
    }

    public boolean isSetSeriesViewDescriptionIndex() {
        return has_SeriesViewDescriptionIndex;
    }

    public void unsetSeriesViewDescriptionIndex() {
        has_SeriesViewDescriptionIndex = false;
    }

    public String getSeriesMatchName() {
        return _SeriesMatchName;
    }

    /**
     * Presence of this property is its non-null value, so passing null here is the same as calling
     * unsetSeriesMatchName.
     */
    public void setSeriesMatchName(String value) {
        _SeriesMatchName = value;
    }

    /**
     * Unlike the int and boolean properties there is no separate flag; the test is purely on the
     * reference.
     */
    public boolean isSetSeriesMatchName() {
        return _SeriesMatchName!= null;
    }

    public void unsetSeriesMatchName() {
        _SeriesMatchName = null;
    }

    public boolean isOptional() {
        return _Optional;
    }

    public void setOptional(boolean value) {
        _Optional = value;
        has_Optional = true;
    }

    public boolean isSetOptional() {
        return has_Optional;
    }

    public void unsetOptional() {
        has_Optional = false;
    }

    /**
     * Each call returns a fresh handler bound to this instance, starting in state 0 and expecting
     * SeriesMatchName first.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlSeriesGridEntryTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes all four elements unconditionally, in the same order the unmarshaller expects,
     * whatever the has_ flags say. Ints and the boolean are printed in XML Schema lexical form,
     * for example 3 becomes "3" and true becomes "true".
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Each element follows the same sequence: start element, close the namespace and attribute
        // sections, write text, end element. The serializer needs those sections closed before any
        // text is written.
        context.startElement("", "SeriesMatchName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_SeriesMatchName);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "SeriesViewDescriptionIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_SeriesViewDescriptionIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "StudyIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_StudyIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Optional");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_Optional));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The entry carries no XML attributes, so there is nothing to write here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits the same four elements, in the same order, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "SeriesMatchName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_SeriesMatchName);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "SeriesViewDescriptionIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_SeriesViewDescriptionIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "StudyIndex");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printInt(_StudyIndex));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "Optional");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printBoolean(_Optional));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * No namespace URIs need declaring, since every element uses the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Reports the public interface type that this implementation stands for.
     */
    public Class getPrimaryInterface() {
        return XmlSeriesGridEntryType.class;
    }

    /**
     * The first call deserializes the grammar and caches it in the static field; later calls reuse
     * it, and each call wraps it in a new document declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Tracks progress with the inherited state field: 0 awaits SeriesMatchName, 1 its text, 2 its
     * end, then 3–5, 6–8 and 9–11 repeat that pattern for SeriesViewDescriptionIndex, StudyIndex
     * and Optional. State 12 means the entry is complete and control goes back to the parent
     * handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in state 0; the string argument is passed unchanged to the base handler.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of 0, for example cookie 3 to
         * begin at SeriesViewDescriptionIndex.
         */
        protected Unmarshaller(UnmarshallingContext context, int cookie) {
            this(context);
            this.state = cookie;
        }

        public Object owner() {
            return (XmlSeriesGridEntryTypeImpl.this);
        }

        /**
         * An element that matches the current state pushes its attributes and advances to the
         * matching text state. For example, StudyIndex in state 6 moves to 7.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The loop runs once; break leaves the switch and then the loop, falling through to
            // the base class for any element this state does not accept.
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  6 :
                        // Names and the namespace are compared with ==, so they match only when
                        // the context passes the same String instances as these literals.
                        if (("StudyIndex" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break;
                    case  3 :
                        if (("SeriesViewDescriptionIndex" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        break;
                    case  9 :
                        if (("Optional" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return;
                        }
                        break;
                    case  0 :
                        if (("SeriesMatchName" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        }
                        break;
                }
                break;
            }
            // Reached when the element is out of order or unknown for the current state; the base
            // handler deals with it.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Mirrors enterElement: the closing tag is accepted only after that element's text has
         * been consumed (states 2, 5, 8, 11). Each accepted tag pops the attributes pushed on
         * entry, and closing Optional in state 11 reaches the final state 12.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  11 :
                        if (("Optional" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;
                    case  8 :
                        if (("StudyIndex" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case  5 :
                        if (("SeriesViewDescriptionIndex" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case  2 :
                        if (("SeriesMatchName" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        break;
                }
                break;
            }
            // Closing tags not accepted by the current state go to the base handler.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attribute events are handed up to the parent only in state 12; in every other state the
         * base class handles them.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is taken only in states 1, 4, 7 and 10, each storing one property and moving to the
         * "await end" state. In any other state the switch has no match and the text is ignored.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  12 :
                        revertToParentFromText(value);
                        return;
                    case  7 :
                        eatText2(value);
                        state = 8;
                        return;
                    case  4 :
                        eatText3(value);
                        state = 5;
                        return;
                    case  10 :
                        eatText1(value);
                        state = 11;
                        return;
                    case  1 :
                        eatText0(value);
                        state = 2;
                        return;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handling the text or handing control back is
                // passed to the base handler together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text exactly as received, without whitespace processing.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _SeriesMatchName = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * On any conversion failure the field and its flag stay as they were, because the
         * exception is thrown before has_Optional is assigned.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed first, so " true " parses; XML Schema booleans accept
                // true, false, 1 and 0.
                _Optional = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_Optional = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapsing first turns "  42 " into "42", which gives 42. A value such as "abc" or one
         * outside the int range throws, so has_StudyIndex is left unchanged.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _StudyIndex = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_StudyIndex = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same parsing rules as StudyIndex: whitespace is collapsed, the value parsed as an int,
         * and the presence flag set only after the parse succeeds.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _SeriesViewDescriptionIndex = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_SeriesViewDescriptionIndex = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
