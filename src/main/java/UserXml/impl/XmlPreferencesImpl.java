/*
 * Binds a preferences record of five values (language, firstPage, query1, query2, colourImage) to
 * XML and back. Setters and the nested Unmarshaller write the same fields, and the Unmarshaller is
 * driven by SAX-style events from an UnmarshallingContext through a numbered state machine that
 * accepts the five child elements only in that fixed order. The serialize methods write those five
 * elements in the same order to an XMLSerializer, converting numbers and booleans through
 * DatatypeConverter. createRawValidator builds a schema-backed validator from a grammar that is
 * deserialized once and then shared by every instance.
 */
package UserXml.impl;

import UserXml.XmlPreferences;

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

/**
 * Implements the public XmlPreferences view plus the runtime interfaces for unmarshalling,
 * serializing and validating, so one object serves as both data holder and binding target.
 */
public class XmlPreferencesImpl implements XmlPreferences, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The has_ flags exist only for the three primitive properties, because a primitive cannot be
     * null; they turn true on a setter call or a successful parse and are never reset here.
     */
    protected boolean has_ColourImage;
    protected boolean _ColourImage;
    protected boolean has_Query1;
    protected int _Query1;
    /**
     * String properties carry no has_ flag; null means the value was never set or parsed.
     */
    protected String _FirstPage;
    protected String _Language;
    protected boolean has_Query2;
    protected int _Query2;
    /** the runtime information of this JAXB RI */
    public final static Class version;
    /**
     * Shared by all instances and filled on the first createRawValidator call, so later calls
     * reuse the same grammar.
     */
    private static Grammar schemaFragment;

    static {
        version = (UserXml.impl.JAXBVersion.class);
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (UserXml.XmlPreferences.class);
    }

    /** Gets the value of the colourImage property.
     * 
     */
    @Override
    public boolean isColourImage() {
        return _ColourImage;
    }

    /** Sets the value of the colourImage property.
     * 
     */
    @Override
    public void setColourImage(final boolean value) {
        // The flag is set together with the value, so a later caller can tell an explicit false
        // from the field's default.
        _ColourImage = value;
        has_ColourImage = true;
    }

    /** Gets the value of the query1 property.
     * 
     */
    @Override
    public int getQuery1() {
        return _Query1;
    }

    /** Sets the value of the query1 property.
     * 
     */
    @Override
    public void setQuery1(final int value) {
        _Query1 = value;
        has_Query1 = true;
    }

    /** Gets the value of the firstPage property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    @Override
    public String getFirstPage() {
        return _FirstPage;
    }

    /** Sets the value of the firstPage property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    @Override
    public void setFirstPage(final String value) {
        // No presence flag is kept, so passing null is the only way to mark this property as
        // absent.
        _FirstPage = value;
    }

    /** Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String}
     */
    @Override
    public String getLanguage() {
        return _Language;
    }

    /** Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    @Override
    public void setLanguage(final String value) {
        _Language = value;
    }

    /** Gets the value of the query2 property.
     * 
     */
    @Override
    public int getQuery2() {
        return _Query2;
    }

    /** Sets the value of the query2 property.
     * 
     */
    @Override
    public void setQuery2(final int value) {
        _Query2 = value;
        has_Query2 = true;
    }

    /**
     * Each call returns a new handler starting in state 0 that writes into this object through its
     * outer reference.
     */
    @Override
    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the children in the order language, firstPage, query1, query2, colourImage, which is
     * the only order the Unmarshaller's state machine accepts when reading it back. Every element
     * is written whatever the has_ flags say, so unset ints come out as 0 and an unset boolean as
     * false.
     */
    @Override
    public void serializeElementBody(final XMLSerializer target) throws SAXException {
        // Each element follows the same call sequence: start the element, close namespace and
        // attribute sections (there are none), write text, end the element.
        target.startElement("", "language");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_Language);
        } catch (final Exception e) {
            // A conversion failure is passed to the runtime helper instead of propagating, so the
            // handler decides whether serialization continues with the following elements.
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "firstPage");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_FirstPage);
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "query1");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            // printInt gives the plain decimal form, so 42 is written as the text 42.
            target.text(DatatypeConverter.printInt(_Query1));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "query2");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(DatatypeConverter.printInt(_Query2));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "colourImage");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            // printBoolean writes true or false as text.
            target.text(DatatypeConverter.printBoolean(_ColourImage));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }

    /**
     * Nothing goes here because none of the properties is mapped to an XML attribute.
     */
    @Override
    public void serializeAttributes(final XMLSerializer target) throws SAXException {
    }

    /**
     * Emits the same five child elements in the same order and with the same conversions as
     * serializeElementBody.
     */
    @Override
    public void serializeAttributeBody(final XMLSerializer target) throws SAXException {
        target.startElement("", "language");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_Language);
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "firstPage");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_FirstPage);
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "query1");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(DatatypeConverter.printInt(_Query1));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "query2");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(DatatypeConverter.printInt(_Query2));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        target.startElement("", "colourImage");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(DatatypeConverter.printBoolean(_ColourImage));
        } catch (final Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }

    /**
     * Left empty because all elements use the empty namespace, so no namespace URIs need
     * declaring.
     */
    @Override
    public void serializeURIs(final XMLSerializer target) throws SAXException {
    }

    /**
     * Hands the runtime the public interface type rather than this implementation class.
     */
    @Override
    public Class getPrimaryInterface() {
        return (UserXml.XmlPreferences.class);
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // The null check makes the deserialization a one-time cost; every call after that only
        // wraps the cached grammar in a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /** unmarshaller implementation */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(final UnmarshallingContext context) {
            super(context, "----------------");
        }

        /**
         * Lets the runtime resume parsing at a given state rather than state 0, for example 3 to
         * expect firstPage next.
         */
        protected Unmarshaller(final UnmarshallingContext context, final int state) {
            this(context);
            this.state = state;
        }

        @Override
        public Object owner() {
            // Returns the enclosing XmlPreferencesImpl, the object that parsed values are written
            // into.
            return XmlPreferencesImpl.this;
        }

        /**
         * States move 0 to 15 in steps: an even multiple of three expects a start tag, the next
         * state expects its text, the one after that expects the end tag. For example state 6 plus
         * a query1 start tag pushes attributes and moves to 7.
         */
        @Override
        public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
                throws SAXException {
            int ___authState = 0;
            ___authState = state;
            final int ___cookedState = ___authState;
            // State 15 means all five children are done, so any further event goes back to the
            // parent handler.
            switch (___cookedState) {
                case 15: {
                    revertToParentFromEnterElement(
                            ___uri, ___local, ___qname,
                            __atts);
                    return;
                }
                case 0: {
                    // Names are compared with ==, which tests reference identity, so this match
                    // only succeeds when the parser passes the same String instances as these
                    // literals, such as interned names.
                    if (("language" == ___local) && (("" == ___uri))) {
                        // Pushing attributes here is paired with popAttributes in leaveElement, so
                        // each child element's attributes stay scoped to it.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                }
                break;
                case 3: {
                    if (("firstPage" == ___local) && (("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                }
                break;
                case 6: {
                    if (("query1" == ___local) && (("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return;
                    }
                }
                break;
                case 9: {
                    if (("query2" == ___local) && (("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return;
                    }
                }
                break;
                case 12: {
                    if (("colourImage" == ___local) && (("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return;
                    }
                }
                break;
            }
            // Any element that does not fit the current state, such as query2 arriving in state 6,
            // drops through to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Only the end tag of the element whose text has just been read is accepted, in states 2,
         * 5, 8, 11 and 14; each move lands on the next start state, and colourImage lands on 15.
         */
        @Override
        public void leaveElement(final String ___uri, final String ___local, final String ___qname)
                throws SAXException {
            int ___authState = 0;
            ___authState = state;
            final int ___cookedState = ___authState;
            switch (___cookedState) {
                case 15: {
                    // The end tag that closes the whole record reaches this handler in state 15
                    // and is handed to the parent.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                case 2: {
                    if (("language" == ___local) && (("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                }
                break;
                case 5: {
                    if (("firstPage" == ___local) && (("" == ___uri))) {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                }
                break;
                case 8: {
                    if (("query1" == ___local) && (("" == ___uri))) {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                }
                break;
                case 11: {
                    if (("query2" == ___local) && (("" == ___uri))) {
                        context.popAttributes();
                        state = 12;
                        return;
                    }
                }
                break;
                case 14: {
                    if (("colourImage" == ___local) && (("" == ___uri))) {
                        context.popAttributes();
                        state = 15;
                        return;
                    }
                }
                break;
            }
            // An end tag that does not match the current state, for example the end of language
            // while in state 5, goes to the base handler.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * No property is an attribute, so apart from the state 15 hand-off every attribute event
         * goes to the base handler.
         */
        @Override
        public void enterAttribute(final String ___uri, final String ___local, final String ___qname)
                throws SAXException {
            int ___authState = 0;
            ___authState = state;
            final int ___cookedState = ___authState;
            switch (___cookedState) {
                case 15: {
                    revertToParentFromEnterAttribute(
                            ___uri, ___local, ___qname);
                    return;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute: state 15 hands off to the parent, any other state uses the base
         * handler.
         */
        @Override
        public void leaveAttribute(final String ___uri, final String ___local, final String ___qname)
                throws SAXException {
            int ___authState = 0;
            ___authState = state;
            final int ___cookedState = ___authState;
            switch (___cookedState) {
                case 15: {
                    revertToParentFromLeaveAttribute(
                            ___uri, ___local, ___qname);
                    return;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is only consumed in states 1, 4, 7, 10 and 13, right after a start tag, and each
         * consumption moves one state forward to expect the end tag. In any other state below 15
         * the switch matches nothing and the text is ignored without calling the base handler.
         */
        @Override
        public void handleText(final String value)
                throws SAXException {
            int ___authState = 0;
            ___authState = state;
            final int ___cookedState = ___authState;
            // The case order does not affect matching; each state reaches exactly one eatText
            // method.
            try {
                switch (___cookedState) {
                    case 10: {
                        eatText0(value);
                        state = 11;
                        return;
                    }
                    case 7: {
                        eatText1(value);
                        state = 8;
                        return;
                    }
                    case 1: {
                        eatText2(value);
                        state = 2;
                        return;
                    }
                    case 4: {
                        eatText3(value);
                        state = 5;
                        return;
                    }
                    case 13: {
                        eatText4(value);
                        state = 14;
                        return;
                    }
                    case 15: {
                        revertToParentFromText(value);
                        return;
                    }
                }
            } catch (final RuntimeException e) {
                // Runtime errors from parsing or state handling are sent to the runtime's
                // text-error handler instead of escaping the SAX callback.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(final String value)
                throws SAXException {
            try {
                // Whitespace is collapsed before parsing, so text like " 42 " becomes 42. If
                // parseInt throws, the flag line is skipped, so has_Query2 keeps its old value.
                XmlPreferencesImpl.this._Query2 = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                XmlPreferencesImpl.this.has_Query2 = true;
            } catch (final Exception e) {
                // Parse failures go to the runtime's conversion handler; the state still moves to
                // 11 in handleText once this returns.
                handleParseConversionException(e);
            }
        }

        private void eatText1(final String value)
                throws SAXException {
            try {
                // Same pattern as query2: collapse whitespace, parse, and set the flag only when
                // parsing succeeds.
                XmlPreferencesImpl.this._Query1 = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                XmlPreferencesImpl.this.has_Query1 = true;
            } catch (final Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(final String value)
                throws SAXException {
            try {
                // The text is stored as given, without whitespace collapsing, unlike the numeric
                // and boolean properties.
                XmlPreferencesImpl.this._Language = value;
            } catch (final Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final String value)
                throws SAXException {
            try {
                // Stored verbatim like language; leading and trailing whitespace stays part of the
                // value.
                XmlPreferencesImpl.this._FirstPage = value;
            } catch (final Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(final String value)
                throws SAXException {
            try {
                // parseBoolean reads the collapsed text, so " true " gives true. has_ColourImage
                // is set only if parsing does not throw.
                XmlPreferencesImpl.this._ColourImage = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                XmlPreferencesImpl.this.has_ColourImage = true;
            } catch (final Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
