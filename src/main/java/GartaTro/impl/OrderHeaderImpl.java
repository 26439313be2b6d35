/*
 * Holds one order header that is read from or written to RIS report XML, with plain getters and
 * setters over protected fields. Reading runs through the inner Unmarshaller, a state machine
 * driven by enter, text and leave events. It takes the attributes, then the modality element, then
 * any of the ELEMENTS, storing each value through eatAttribute or eatElement. Writing runs the
 * other way: serializeAttributes emits the attributes that are set, and serializeElementBody
 * writes modality and then each non-null field in ELEMENTS order, using printElement for the text.
 * Both directions share ELEMENTS, so its order and printElement's indexes must stay in step.
 */
package GartaTro.impl;

import GartaTro.OrderHeader;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.Util;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Java content class for an order header: the optional requestedProcedureId, accession and
 * pacsKey attributes, the modality element, then the other summary elements, each optional.
 */
public class OrderHeaderImpl implements OrderHeader, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /** the elements after modality, in the order they are written */
    private final static String[] ELEMENTS = {
        "description", "studyDate", "studyDateTime", "dictatedStudyDate", "organization",
        "referringPhysician", "reportingMd", "status", "statusConfigKey"
    };

    /**
     * Each field stays null until its attribute or element is read or its setter is called; null
     * fields are left out when serializing, except modality.
     */
    protected String _RequestedProcedureId;
    protected String _Accession;
    protected String _PacsKey;
    protected String _Modality;
    protected String _Description;
    /**
     * The three Calendar fields go through DatatypeConverter: studyDate as an XML Schema date,
     * studyDateTime and dictatedStudyDate as XML Schema dateTime, both when parsed and when
     * printed.
     */
    protected Calendar _StudyDate;
    protected Calendar _StudyDateTime;
    protected Calendar _DictatedStudyDate;
    protected String _Organization;
    protected String _ReferringPhysician;
    protected String _ReportingMd;
    protected String _Status;
    protected String _StatusConfigKey;
    public final static Class version = JAXBVersion.class;
    /**
     * Shared by every instance, filled on the first createRawValidator call and reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public String getStatus() {
        return _Status;
    }

    public void setStatus(String value) {
        _Status = value;
    }

    public String getReferringPhysician() {
        return _ReferringPhysician;
    }

    public void setReferringPhysician(String value) {
        _ReferringPhysician = value;
    }

    public String getOrganization() {
        return _Organization;
    }

    public void setOrganization(String value) {
        _Organization = value;
    }

    public Calendar getDictatedStudyDate() {
        return _DictatedStudyDate;
    }

    public void setDictatedStudyDate(Calendar value) {
        _DictatedStudyDate = value;
    }

    public Calendar getStudyDateTime() {
        return _StudyDateTime;
    }

    public void setStudyDateTime(Calendar value) {
        _StudyDateTime = value;
    }

    public String getStatusConfigKey() {
        return _StatusConfigKey;
    }

    public void setStatusConfigKey(String value) {
        _StatusConfigKey = value;
    }

    public String getModality() {
        return _Modality;
    }

    public void setModality(String value) {
        _Modality = value;
    }

    public String getReportingMd() {
        return _ReportingMd;
    }

    public void setReportingMd(String value) {
        _ReportingMd = value;
    }

    public Calendar getStudyDate() {
        return _StudyDate;
    }

    public void setStudyDate(Calendar value) {
        _StudyDate = value;
    }

    public String getAccession() {
        return _Accession;
    }

    public void setAccession(String value) {
        _Accession = value;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
    }

    public String getRequestedProcedureId() {
        return _RequestedProcedureId;
    }

    public void setRequestedProcedureId(String value) {
        _RequestedProcedureId = value;
    }

    public String getPacsKey() {
        return _PacsKey;
    }

    public void setPacsKey(String value) {
        _PacsKey = value;
    }

    /**
     * Each call gives a fresh handler that writes into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new OrderHeaderImpl.Unmarshaller(context);
    }

    /**
     * Text of the element at that index of ELEMENTS, or null when the field is not set.
     */
    private String printElement(int i) {
        // Index i maps to ELEMENTS[i]: for example i = 1 is studyDate, printed with printDate, and
        // i = 8 falls to the default, statusConfigKey. Any exception thrown here is caught by
        // serializeElementBody.
        switch (i) {
            case 0: return _Description;
            case 1: return (_StudyDate == null) ? null : DatatypeConverter.printDate(_StudyDate);
            case 2: return (_StudyDateTime == null) ? null : DatatypeConverter.printDateTime(_StudyDateTime);
            case 3: return (_DictatedStudyDate == null) ? null : DatatypeConverter.printDateTime(_DictatedStudyDate);
            case 4: return _Organization;
            case 5: return _ReferringPhysician;
            case 6: return _ReportingMd;
            case 7: return _Status;
            default: return _StatusConfigKey;
        }
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        // Modality is written unconditionally and first, unlike the optional elements after it; a
        // failure while writing its text goes to the conversion handler.
        target.startElement("", "modality");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_Modality);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        // Walks ELEMENTS in order, so the output keeps the array's order. A field that is null
        // leaves its element out entirely, and a field whose conversion throws is reported to Util
        // and skipped by the continue.
        for (int i = 0; i < ELEMENTS.length; i++) {
            String text;
            try {
                text = printElement(i);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
                continue;
            }
            if (text != null) {
                target.startElement("", ELEMENTS[i]);
                target.endNamespaceDecls();
                target.endAttributes();
                target.text(text);
                target.endElement();
            }
        }
    }

    private void serializeAttribute(XMLSerializer target, String name, String value)
        throws SAXException
    {
        // An unset attribute is omitted instead of being written empty.
        if (value!= null) {
            target.startAttribute("", name);
            target.text(value);
            target.endAttribute();
        }
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        // The attributes are written in the order requestedProcedureId, accession, pacsKey.
        serializeAttribute(target, "requestedProcedureId", _RequestedProcedureId);
        serializeAttribute(target, "accession", _Accession);
        serializeAttribute(target, "pacsKey", _PacsKey);
    }

    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        // This form writes the same content as the element body.
        serializeElementBody(target);
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return GartaTro.OrderHeader.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        // Each call wraps the cached grammar in a new validator declaration.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     STATE TABLE
     0 - requestedProcedureId, accession and pacsKey attributes; 1-2 inside one
     3 - modality start tag, 4 - its text, 5 - its end tag
     6 - before one of the other elements, or done
     7 - its text, 8 - its end tag
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /** the attribute being read in states 1-2, or the element in states 7-8 */
        private String current;

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Lets a caller start parsing at a chosen state of the table, such as 6 once modality has
         * already been read.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object whose fields the handlers fill in.
         */
        public Object owner() {
            return OrderHeaderImpl.this;
        }

        /**
         * State 0 takes the attributes left on the open element.
         */
        private void eatAttributes()
            throws SAXException
        {
            // Takes whichever of the three attributes the context still holds for the open
            // element, so attributes that never came through enterAttribute are still stored, and
            // missing ones leave their fields null.
            String[] names = {"requestedProcedureId", "accession", "pacsKey"};
            for (int i = 0; i < names.length; i++) {
                // A negative index means the attribute is absent.
                int attIdx = context.getAttribute("", names[i]);
                if (attIdx >= 0) {
                    eatAttribute(names[i], context.eatAttribute(attIdx));
                }
            }
            // Moves past the attributes even when none were found.
            state = 3;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The loop repeats only after state 0: eatAttributes moves to state 3 and continue
            // dispatches the same event again, so the first child element is checked as modality
            // without waiting for another event.
            do {
                switch (state) {
                    case  0 :
                        eatAttributes();
                        continue;
                    case  3 :
                        // Only modality is accepted in state 3; any other element breaks out to
                        // the superclass handler.
                        if (("modality" == ___local)&&("" == ___uri)) {
                            // The child's attributes are pushed here and popped in leaveElement,
                            // in state 5 for modality or state 8 for the other elements.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        // The elements after modality may come in any order and any number of
                        // times; a repeated element overwrites the earlier value when its text is
                        // read.
                        for (int i = 0; i < ELEMENTS.length; i++) {
                            if ((ELEMENTS[i] == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                current = ELEMENTS[i];
                                state = 7;
                                return ;
                            }
                        }
                        // An element not in ELEMENTS ends this order header, and the event goes
                        // back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            } while (true);
            // Reached when the event does not fit the current state.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    // An order header that closes while still in state 0 first takes its
                    // attributes; leaveElement has no case for state 3, so the event then falls to
                    // the superclass because modality was never read.
                    case  0 :
                        eatAttributes();
                        continue;
                    case  5 :
                        if (("modality" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        // Leaving in state 6 is the close of the order header itself, which the
                        // parent handles.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  8 :
                        // current was set in enterElement from the ELEMENTS entry that matched, so
                        // only that element's end tag returns to state 6.
                        if ((current == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Only the three known attribute names start an attribute read, and current
                    // remembers which one for the text and leave events.
                    if ((("requestedProcedureId" == ___local)||("accession" == ___local)||("pacsKey" == ___local))&&("" == ___uri)) {
                        current = ___local;
                        state = 1;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    if ((current == ___local)&&("" == ___uri)) {
                        // Returns to state 0 so that another attribute or the first child element
                        // can follow.
                        state = 0;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // A RuntimeException raised while storing the text goes to
            // handleUnexpectedTextException instead of escaping.
            try {
                do {
                    switch (state) {
                        case  0 :
                            eatAttributes();
                            continue;
                        case  1 :
                            // For example, with accession="A1", enterAttribute sets current to
                            // accession, this line stores A1 in _Accession, and leaveAttribute
                            // returns to state 0.
                            eatAttribute(current, value);
                            state = 2;
                            return ;
                        case  4 :
                            // Modality text is stored as given, without collapsing whitespace.
                            _Modality = value;
                            state = 5;
                            return ;
                        case  6 :
                            // Text in state 6 lies outside any known element, so the parent
                            // handles it.
                            revertToParentFromText(value);
                            return ;
                        case  7 :
                            eatElement(current, value);
                            state = 8;
                            return ;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * name is one of the three constants accepted by enterAttribute; any name other than the
         * first two is stored as pacsKey.
         */
        private void eatAttribute(String name, String value) {
            if (name == "requestedProcedureId") {
                _RequestedProcedureId = value;
            } else if (name == "accession") {
                _Accession = value;
            } else {
                _PacsKey = value;
            }
        }

        private void eatElement(String name, String value)
            throws SAXException
        {
            try {
                // Text elements are stored as given. Only the date elements have their whitespace
                // collapsed before parsing, so surrounding spaces do not break the converter.
                if (name == "description") {
                    _Description = value;
                } else if (name == "studyDate") {
                    _StudyDate = DatatypeConverter.parseDate(WhiteSpaceProcessor.collapse(value));
                } else if (name == "studyDateTime") {
                    _StudyDateTime = DatatypeConverter.parseDateTime(WhiteSpaceProcessor.collapse(value));
                } else if (name == "dictatedStudyDate") {
                    _DictatedStudyDate = DatatypeConverter.parseDateTime(WhiteSpaceProcessor.collapse(value));
                } else if (name == "organization") {
                    _Organization = value;
                } else if (name == "referringPhysician") {
                    _ReferringPhysician = value;
                } else if (name == "reportingMd") {
                    _ReportingMd = value;
                } else if (name == "status") {
                    _Status = value;
                } else {
                    // The else branch is statusConfigKey, the last entry of ELEMENTS.
                    _StatusConfigKey = value;
                }
            } catch (Exception e) {
                // A value the converter rejects is reported through
                // handleParseConversionException, and the field keeps whatever value it had
                // before.
                handleParseConversionException(e);
            }
        }

    }

}
