/*
 * Binds a list of Privilege values to XML as a run of privilege elements in no namespace, and
 * reads them back. Serialization walks _PrivilegeList in order and turns each entry into element
 * text through UserConverter.printPrivilegeToString. The inner Unmarshaller is a small state
 * machine driven by enter, text and leave events; it parses each privilege element's text with
 * UserConverter.parseStringToPrivilege and appends the result to the same list. That list is the
 * only state both directions share, so entries are written in the order they were read. Validation
 * uses a grammar cached in a static field shared by all instances.
 */
package UserXml.impl;

import DataModels.UserModels.Privilege;

import UserXml.XmlPrivileges;

import XmlSchema.User.UserConverter;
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
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlPrivilegesImpl implements XmlPrivileges, JAXBObject, XMLSerializable, ValidatableObject, UnmarshallableObject {

    /**
     * Backing store for getPrivilegeList; it is created empty in the constructor and not
     * reassigned in this class, so callers and the unmarshaller all change this one list.
     */
    protected ListImpl _PrivilegeList;

    public final static java.lang.Class version = (UserXml.impl.JAXBVersion.class);

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return UserXml.XmlPrivileges.class;
    }

    /**
     * Returns the field itself, so adding or removing through the result changes what the
     * serialize methods write.
     */
    public List getPrivilegeList() {
        return _PrivilegeList;
    }

    public XmlPrivilegesImpl() {
        super();
        _PrivilegeList = new ListImpl(new ArrayList());
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlPrivilegesImpl.Unmarshaller(context);
    }

    /**
     * Writes one privilege element per list entry, in list order; an empty list writes nothing.
     * For two entries the loop runs with idx1 at 0 and then 1. Each pass opens the element, closes
     * its namespace and attribute sections, writes the converted text and ends the element.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        {
            int idx1 = 0;
            final int len1 = ((this._PrivilegeList).size());
            while (idx1 != len1) {
                context.startElement("", "privilege");
                int idx_0 = idx1;
                try {
                    idx_0 += 1;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endNamespaceDecls();
                int idx_1 = idx1;
                try {
                    idx_1 += 1;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttributes();
                try {
                    // The post-increment inside get is the loop's only advance of idx1. It runs
                    // before get or the conversion can throw, so a failure reported through
                    // Util.handlePrintConversionException still moves the loop on.
                    context.text(UserConverter.printPrivilegeToString(((Privilege)(this._PrivilegeList).get(idx1++))));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx3 = 0;
        final int len3 = ((this._PrivilegeList).size());
    }

    /**
     * Emits the same privilege elements as serializeElementBody, with its own counter idx5 that
     * also advances only inside the get call.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        {
            int idx5 = 0;
            final int len5 = ((this._PrivilegeList).size());
            while (idx5 != len5) {
                context.startElement("", "privilege");
                int idx_0 = idx5;
                try {
                    idx_0 += 1;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endNamespaceDecls();
                int idx_1 = idx5;
                try {
                    idx_1 += 1;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttributes();
                try {
                    context.text(UserConverter.printPrivilegeToString(((Privilege)(this._PrivilegeList).get(idx5++))));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx7 = 0;
        final int len7 = ((this._PrivilegeList).size());
    }

    public Class getPrimaryInterface() {
        return (UserXml.XmlPrivileges.class);
    }

    /**
     * Builds the grammar on the first call and keeps it in the static schemaFragment, so later
     * calls on any instance reuse it. Each call still returns a new REDocumentDeclaration around
     * that grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * States: 0 is the start; 1 is inside a privilege element waiting for its text; 2 means the
     * text is consumed and the end tag is expected; 3 is between elements, where another privilege
     * may start or control returns to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the start state set by the
         * other constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return XmlPrivilegesImpl.this;
        }

        /**
         * A privilege start tag in state 0 or 3 pushes its attributes and moves to state 1. Any
         * other element in state 0 falls through to state 3 and goes to the parent, so a run of
         * zero privilege elements is accepted. States 1 and 2 defer to the base class.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("privilege" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("privilege" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Only a privilege end tag in state 2 is consumed here. It pops the attributes pushed in
         * enterElement, keeping push and pop paired, and returns to state 3 so another element can
         * follow.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        if (("privilege" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * An attribute in state 0 or 3 ends this content and goes to the parent; in other states
         * the base class decides.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Follows enterAttribute: state 0 passes through 3 to the parent, and other states go to
         * the base class.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in state 1 is the privilege value; text in state 2 or 3 is not consumed. For
         * <privilege>X</privilege> the start tag moves 0 to 1, the text moves 1 to 2 and the end
         * tag moves 2 to 3. A RuntimeException goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            state = 3;
                            continue;
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * When parsing fails, the exception goes to handleParseConversionException and nothing is
         * added, so the list gains only values that parsed.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _PrivilegeList.add(UserConverter.parseStringToPrivilege(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
