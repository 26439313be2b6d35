/*
 * Holds the root of a user document (a status, an optional user and two optional integer
 * schema-version attributes) and converts it to and from XML. Reading runs through the inner
 * Unmarshaller, a state machine fed by SAX events that fills the enclosing object's fields and
 * hands the status and user subtrees to StatusImpl and XmlUserImpl handlers. Writing runs through
 * serializeAttributes and then serializeElementBody, which emit the attributes and then status and
 * user in the order the machine expects. The has_ flags, shared by setters, parser and serializer,
 * decide whether each version attribute is written at all.
 */
package UserXml.impl;

import UserXml.Status;
import UserXml.XmlUser;
import UserXml.XmlUserRoot;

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

import org.xml.sax.SAXException;

public class XmlUserRootImpl implements XmlUserRoot, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Set by setSchemaVersionMinor or by a successful parse, and never cleared here. It tells an
     * unset minor version apart from an explicit 0, since only a true flag makes
     * serializeAttributes write the attribute.
     */
    protected boolean has_SchemaVersionMinor;
    protected int _SchemaVersionMinor;
    protected Status _Status;
    protected XmlUser _User;
    /**
     * Plays the same role as has_SchemaVersionMinor for the major version: while false, the
     * attribute is left out on output whatever _SchemaVersionMajor holds.
     */
    protected boolean has_SchemaVersionMajor;
    protected int _SchemaVersionMajor;
    public final static Class version = (UserXml.impl.JAXBVersion.class);
    /**
     * Grammar built by createRawValidator on first use and shared by every instance of the class.
     */
    private static Grammar schemaFragment;
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.XmlUserRoot.class;
    }

    public Status getStatus() {
        return _Status;
    }

    public void setStatus(Status value) {
        _Status = value;
    }

    public int getSchemaVersionMinor() {
        return _SchemaVersionMinor;
    }

    /**
     * Besides storing the value, this marks the minor version as present, so even a value of 0 is
     * written as an attribute.
     */
    public void setSchemaVersionMinor(int value) {
        _SchemaVersionMinor = value;
        has_SchemaVersionMinor = true;
    }

    public XmlUser getUser() {
        return _User;
    }

    public void setUser(XmlUser value) {
        _User = value;
    }

    public int getSchemaVersionMajor() {
        return _SchemaVersionMajor;
    }

    public void setSchemaVersionMajor(int value) {
        _SchemaVersionMajor = value;
        has_SchemaVersionMajor = true;
    }

    /**
     * Each call returns a fresh handler bound to this object, so parsed values land in this
     * instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlUserRootImpl.Unmarshaller(context);
    }

    /**
     * Writes the child elements: status always, and user only when non-null, matching the
     * unmarshaller, where state 9 lets user be absent. For each child the serializer is driven in
     * a fixed sequence (namespace declarations, then attributes, then body), and each phase is
     * closed before the next opens.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "status");
        context.childAsURIs(((JAXBObject) _Status));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Status));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Status));
        context.endElement();
        if (_User != null) {
            context.startElement("", "user");
            context.childAsURIs(((JAXBObject) _User));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _User));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _User));
            context.endElement();
        }
    }

    /**
     * Each version attribute is written only when its has_ flag is set. The int is printed as
     * text, so 2 becomes "2", and a conversion failure is passed to
     * Util.handlePrintConversionException instead of being thrown from here.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        if (has_SchemaVersionMajor) {
            context.startAttribute("", "SchemaVersionMajor");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInt(_SchemaVersionMajor));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (has_SchemaVersionMinor) {
            context.startAttribute("", "SchemaVersionMinor");
            try {
                context.text(javax.xml.bind.DatatypeConverter.printInt(_SchemaVersionMinor));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same status and user sequence as serializeElementBody, with user again omitted
     * when null.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "status");
        context.childAsURIs(((JAXBObject) _Status));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Status));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Status));
        context.endElement();
        if (_User != null) {
            context.startElement("", "user");
            context.childAsURIs(((JAXBObject) _User));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _User));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) _User));
            context.endElement();
        }
    }

    /**
     * The root contributes no namespace declarations of its own, so nothing is written.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return UserXml.XmlUserRoot.class;
    }

    /**
     * The grammar is built on the first call and kept in the static field. Every call then wraps
     * it in a new REDocumentDeclaration, so each caller gets its own validator over the shared
     * grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // SAX-driven state machine; the state numbers follow the root element's content model.
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a handler resume part-way through the machine by replacing the initial state that
         * the public constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return XmlUserRootImpl.this;
        }

        /**
         * States 0 and 3 run before any child element: they look up the version attributes among
         * those the context currently holds, consume them, and move on without returning. Trace
         * for a start tag carrying SchemaVersionMajor=" 2 " followed by <status>: state 0 eats " 2
         * " and stores 2, state 3 finds no minor, and state 6 matches status and stops in 7. Name
         * checks use ==, which matches only when the incoming strings are the same instances as
         * the literals.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException {
            int attIdx;
            OUTER:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText0(value);
                            state = 3;
                            continue OUTER;
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 6;
                            continue OUTER;
                        }
                        state = 6;
                        continue OUTER;
                    case  6 :
                        // status is required at this point, and any other element breaks out to
                        // the base class. The attributes pushed here are popped in leaveElement
                        // state 8.
                        if (("status" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        break;
                    case  7 :
                        if (("statusCode" == ___local)&&("" == ___uri)) {
                            // The StatusImpl child takes over the statusCode subtree. The 8 is the
                            // state this handler resumes in, where leaveElement then matches the
                            // closing status tag.
                            _Status = ((StatusImpl) spawnChildFromEnterElement((UserXml.impl.StatusImpl.class), 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  9 :
                        // user opens here with its attributes pushed; the matching pop is in
                        // leaveElement state 11.
                        if (("user" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        // Any element other than user means the optional user is absent, so the
                        // machine jumps to the end state and re-examines the same event there.
                        state = 12;
                        continue OUTER;
                    case  10 :
                        if (("username" == ___local)&&("" == ___uri)) {
                            // As with status, the XmlUserImpl child handles the username subtree,
                            // and control comes back in state 11, where leaveElement expects the
                            // closing user tag.
                            _User = ((XmlUserImpl) spawnChildFromEnterElement((UserXml.impl.XmlUserImpl.class), 11, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  12 :
                        // The root's content is complete, so the event is handed back to the
                        // parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only through break, when the current state does not accept this element;
                // the base class decides what happens next.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Whitespace is collapsed before parsing, so " 2 " yields 2. The flag is set only after
         * parseInt succeeds, and a parse failure goes to handleParseConversionException instead of
         * escaping.
         */
        private void eatText0(java.lang.String value)
                throws SAXException {
            try {
                _SchemaVersionMajor = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMajor = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Works like eatText0, but stores the minor version and sets its flag.
         */
        private void eatText1(java.lang.String value)
                throws SAXException {
            try {
                _SchemaVersionMinor = javax.xml.bind.DatatypeConverter.parseInt(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                has_SchemaVersionMinor = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A closing tag can also arrive in state 0 or 3, so any pending version attributes are
         * consumed first here as well. State 8 ends status, state 9 means user never opened and
         * moves on to 12, and state 11 ends user.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            OUTER:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText0(value);
                            state = 3;
                            continue OUTER;
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 6;
                            continue OUTER;
                        }
                        state = 6;
                        continue OUTER;
                    case  8 :
                        if (("status" == ___local)&&("" == ___uri)) {
                            // Balances the pushAttributes done when status opened, so the
                            // context's attribute stack stays aligned.
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue OUTER;
                    case  11 :
                        if (("user" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * This path is used when attributes arrive as events rather than being looked up. A
         * matching name in state 0 or 3 moves to 1 or 4 to wait for its text. Any other attribute
         * skips that version and retries the event in the next state.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            OUTER:
            while (true) {
                switch (state) {
                    case  0 :
                        if (("SchemaVersionMajor" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue OUTER;
                    case  3 :
                        if (("SchemaVersionMinor" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue OUTER;
                    case  9 :
                        state = 12;
                        continue OUTER;
                    case  12 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Closes an attribute that was opened in enterAttribute and filled in handleText: state 2
         * ends SchemaVersionMajor and moves to 3, and state 5 ends SchemaVersionMinor and moves to
         * 6. States 0 and 3 first consume any version attribute the context still holds, as in the
         * other handlers.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            OUTER:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "SchemaVersionMajor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText0(value);
                            state = 3;
                            continue OUTER;
                        }
                        state = 3;
                        continue OUTER;
                    case  2 :
                        if (("SchemaVersionMajor" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "SchemaVersionMinor");
                        if (attIdx >= 0) {
                            java.lang.String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 6;
                            continue OUTER;
                        }
                        state = 6;
                        continue OUTER;
                    case  5 :
                        if (("SchemaVersionMinor" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue OUTER;
                    case  12 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 1 and 4 receive the text of an attribute opened by enterAttribute. The value is
         * parsed, and the machine then waits in 2 or 5 for leaveAttribute. A RuntimeException
         * thrown by any branch is passed, together with the text, to
         * handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException {
            OUTER:
            while (true) {
                try {
                    int attIdx;
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "SchemaVersionMajor");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 3;
                                continue OUTER;
                            }
                            state = 3;
                            continue OUTER;
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "SchemaVersionMinor");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 6;
                                continue OUTER;
                            }
                            state = 6;
                            continue OUTER;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  9 :
                            state = 12;
                            continue OUTER;
                        case  12 :
                            revertToParentFromText(value);
                            return ;
                    }
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                break;
            }
        }

    }

}
