/*
 * Holds the status code, error code and optional details of a reply, and converts them to and from
 * XML. When serialized, statusCode and errorCode are written as text elements in that order, and a
 * details element only when details are set. The nested Unmarshaller reads the same fixed sequence
 * through states 0 to 9. It parses each code with fromString and hands the details element to an
 * ErrorDetailsImpl handler.
 */
package UserXml.impl;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.Status;
import UserXml.StatusCode;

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

/**
 * Java content class for the status of a reply: the statusCode and errorCode elements, then an
 * optional details element.
 */
public class StatusImpl implements Status, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected ErrorCode _ErrorCode;
    protected StatusCode _StatusCode;
    /**
     * Null when the reply has no details element; serializeElementBody then writes none.
     */
    protected ErrorDetails _Details;
    public final static Class version = (UserXml.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public ErrorCode getErrorCode() {
        return _ErrorCode;
    }

    public void setErrorCode(ErrorCode value) {
        _ErrorCode = value;
    }

    public StatusCode getStatusCode() {
        return _StatusCode;
    }

    public void setStatusCode(StatusCode value) {
        _StatusCode = value;
    }

    public ErrorDetails getDetails() {
        return _Details;
    }

    public void setDetails(ErrorDetails value) {
        _Details = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StatusImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "statusCode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A null code throws NullPointerException inside the try, so it goes to
            // Util.handlePrintConversionException like any conversion failure.
            context.text(_StatusCode.toString());
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "errorCode");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_ErrorCode.toString());
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // The casts need a JAXBObject such as ErrorDetailsImpl; any other ErrorDetails
        // implementation throws ClassCastException. The child writes its namespaces, attributes
        // and text between this tag's markers, in the order the serializer needs.
        if (_Details != null) {
            context.startElement("", "details");
            context.childAsURIs(((JAXBObject) _Details));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Details));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _Details));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        serializeElementBody(context);
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    public Class getPrimaryInterface() {
        return UserXml.Status.class;
    }

    /**
     * Fills the static grammar lazily, shared by every instance; each call returns a new
     * declaration over it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Starts at startState; with 6, for example, it resumes after errorCode, where the
         * optional details element is decided.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StatusImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
                throws SAXException {
            switch (state) {
                // States 0, 3 and 6 each accept only their expected start tag, compared by
                // reference as interned names; a different tag in state 0 or 3 goes to the base
                // class.
                case 0:
                    if (("statusCode" == ___local) && ("" == ___uri)) {
                        // Each push here is matched by a pop at that element's end tag.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case 3:
                    if (("errorCode" == ___local) && ("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                    break;
                // details is optional, so any other start tag ends this content in state 9 and is
                // replayed to the parent.
                case 6:
                    if (("details" == ___local) && ("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return;
                    }
                    state = 9;
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case 9:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            switch (state) {
                case 2:
                    if (("statusCode" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 5:
                    if (("errorCode" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;
                case 7:
                    // An end tag still in state 7 means details had no text. It is handed to a new
                    // ErrorDetailsImpl handler, whose object becomes _Details, and 8 is the state
                    // whose case matches the details end tag.
                    _Details = ((ErrorDetailsImpl) spawnChildFromLeaveElement((UserXml.impl.ErrorDetailsImpl.class), 8, ___uri, ___local, ___qname));
                    return;
                case 8:
                    if (("details" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;
                // In state 6 an end tag means the enclosing element closes without details; in
                // state 9 the content is complete. Both cases go to the parent.
                case 6:
                case 9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            switch (state) {
                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            switch (state) {
                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
                throws SAXException {
            try {
                switch (state) {
                    // Text inside statusCode is parsed by StatusCode.fromString; state 2 then
                    // waits for its end tag.
                    case 1:
                        eatStatusCode(value);
                        state = 2;
                        return;
                    case 4:
                        eatErrorCode(value);
                        state = 5;
                        return;
                    case 7:
                        // Text inside details starts the ErrorDetailsImpl handler, which reads the
                        // pushed authFailureType and then takes this text as its value. For
                        // <details authFailureType="X">expired</details>, _Details holds "X" and
                        // "expired".
                        _Details = ((ErrorDetailsImpl) spawnChildFromText((UserXml.impl.ErrorDetailsImpl.class), 8, value));
                        return;
                    case 9:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                // RuntimeExceptions from spawning or reverting land here; text in a state without
                // a case is ignored.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * If ErrorCode.fromString throws, the failure goes to handleParseConversionException and
         * _ErrorCode keeps its previous value.
         */
        private void eatErrorCode(String value)
                throws SAXException {
            try {
                _ErrorCode = ErrorCode.fromString(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Works as eatErrorCode does, for StatusCode.
         */
        private void eatStatusCode(String value)
                throws SAXException {
            try {
                _StatusCode = StatusCode.fromString(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
