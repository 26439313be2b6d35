/*
 * Maps a patient XML element to four fields and back again. For output, serializeAttributes writes
 * the optional id attribute, and serializeElementBody writes the name, sex and birth date children
 * in a fixed order, printing the date with DatatypeConverter. For input, the inner Unmarshaller is
 * a state machine that receives element, attribute and text events from an UnmarshallingContext
 * and stores each piece of text into the matching field. The getters, setters, serializers and
 * unmarshaller all share the same four fields. createRawValidator builds a schema grammar once and
 * keeps it in a static field that every instance uses.
 */
package GartaTro.impl;

import GartaTro.Patient;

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
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for the patient element: an optional id attribute
 * followed by the name, sex and birth date child elements.
 */
public class PatientImpl implements Patient, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text of the second child element, stored as is by eatText1 and written back with no
     * conversion.
     */
    protected String _Sex;
    /**
     * Filled by eatText3, which parses whitespace-collapsed text as an xsd:date, and printed again
     * with DatatypeConverter.printDate.
     */
    protected Calendar _BirthDate;
    protected String _Name;
    /**
     * Optional: serializeAttributes writes the attribute only when this is non-null, and
     * unmarshalling leaves it unset when the attribute is absent.
     */
    protected String _Id;
    public final static Class version = JAXBVersion.class;
    /**
     * Stays null until the first createRawValidator call, which stores the deserialized grammar
     * for all later calls and all instances.
     */
    private static Grammar schemaFragment;
    /**
     * Supplies the value returned by getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Patient.class;
    }

    public String getSex() {
        return _Sex;
    }

    public void setSex(String value) {
        _Sex = value;
    }

    public Calendar getBirthDate() {
        return _BirthDate;
    }

    public void setBirthDate(Calendar value) {
        _BirthDate = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PatientImpl.Unmarshaller(context);
    }

    /**
     * Writes the children in the order name, sex, birthDate, which must match the order the
     * Unmarshaller expects (states 3, 6, 9), or output cannot be read back.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // Each child follows the same sequence: start the element, close namespace declarations
        // and attributes, then write text and end the element, because the serializer needs
        // attributes closed before content.
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Name);
        } catch (Exception e) {
            // A failure to convert a value is passed to Util.handlePrintConversionException along
            // with this object and the serializer, instead of leaving the try block.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Sex);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "birthDate");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // printDate renders the Calendar in the xsd:date lexical form that eatText3 parses
            // back.
            context.text(DatatypeConverter.printDate(_BirthDate));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // The id is the only attribute, so a null id leaves the element without attributes.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(_Id);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same three children in the same order as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Name);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Sex);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "birthDate");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(DatatypeConverter.printDate(_BirthDate));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * The grammar is deserialized at most once per non-null result, but every call wraps it in a
     * new REDocumentDeclaration, so each caller gets its own validator.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Each callback switches on the inherited state field. Events that no case accepts fall
     * through to the superclass handler. The do/while loop with continue lets a transitional state
     * re-dispatch the same event after moving on.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a caller start the machine at a given state instead of the initial one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return PatientImpl.this;
        }

        /**
         * In state 0 the id attribute is first consumed from the context if present, then the
         * event is retried as state 3. For example, a name element arriving in state 0 with no id
         * goes from 0 to 3 to 4.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  12 :
                        // State 12 means all three children have been read, so this element
                        // belongs to the parent and the event is handed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return;
                    case  3 :
                        // Names are compared with ==, so a match needs the same String instance
                        // that the context passes in, not just equal text.
                        if (("name" == ___local)&&("" == ___uri)) {
                            // The child's attributes stay pushed on the context until the matching
                            // leaveElement pops them.
                            context.pushAttributes(attrs, true);
                            state = 4;
                            return;
                        }
                        break;
                    case  6 :
                        if (("" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, true);
                            state = 7;
                            return;
                        }
                        break;
                    case  9 :
                        if (("birthDate" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, true);
                            state = 10;
                            return;
                        }
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, attrs);
                return;
            } while (true);
        }

        /**
         * Stores the id text unchanged. The catch sends any exception to
         * handleParseConversionException, the same pattern the other eatText methods use.
         */
        private void eatText0(final String value)
            throws SAXException
        {
            try {
                _Id = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 5, 8 and 11 follow each child's text. The matching end tag pops that child's
         * attributes and moves to the next child's start state, and 11 to 12 completes the
         * patient.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    // Reached after the name text has been stored in state 4.
                    case  5 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case  8 :
                        if (("" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case  11 :
                        if (("birthDate" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * Only state 0 can accept the id attribute, which moves to state 1 so the next text
         * becomes the id. Any other attribute moves to state 3 and is re-dispatched, where no case
         * matches and the superclass handles it.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * State 2 follows the id text. Closing that attribute moves to state 3, ready for the name
         * element.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText0(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  2 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            } while (true);
        }

        /**
         * Text states come in pairs: state 1 stores the id, 4 the name, 7 the sex, and 10 the
         * birth date, and each then advances to the following state. A RuntimeException raised
         * during dispatch is passed to handleUnexpectedTextException with the offending text.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                do {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                eatText0(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return;
                        case  12 :
                            // After the last child, text belongs to the parent, just as elements
                            // do in state 12.
                            revertToParentFromText(value);
                            return;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return;
                        case  10 :
                            eatText3(value);
                            state = 11;
                            return;
                        case  7 :
                            eatText1(value);
                            state = 8;
                            return;
                    }
                    // Text in any state without a case is dropped without error, such as
                    // whitespace between child elements.
                    return;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final String value)
            throws SAXException
        {
            try {
                _Sex = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(final String value)
            throws SAXException
        {
            try {
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so text such as " 1970-01-02 \n" reaches
                // parseDate as "1970-01-02". Parse failures go to handleParseConversionException.
                _BirthDate = DatatypeConverter.parseDate(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
