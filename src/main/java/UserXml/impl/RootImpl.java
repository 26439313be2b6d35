/*
 * Maps the XML element named root, in the empty namespace, to and from a Java object whose content
 * is inherited from XmlUserRootImpl. Serialization wraps the inherited namespace declarations,
 * attributes and body in a root start tag and end tag. Unmarshalling runs through the inner
 * Unmarshaller state machine. State 0 waits for the root start tag, and state 1 hands the
 * SchemaVersionMajor and SchemaVersionMinor attributes and a status child to the superclass's
 * handler. State 2 waits for the root end tag, and state 3 passes every later event back to the
 * enclosing handler. Lazily loaded Class objects and the validation grammar are cached in static
 * fields shared by all instances.
 */
package UserXml.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The superclass reads and writes the content; this class supplies the element name and namespace
 * and the steps that wrap that content.
 */
public class RootImpl
    extends UserXml.impl.XmlUserRootImpl
    implements UserXml.Root, JAXBObject, com.sun.xml.bind.RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public RootImpl() {
    }

    /**
     * Each call returns a new handler bound to the given context and to this instance, so parsed
     * attributes and children are stored on this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // XMLSerializer needs this order: namespace declarations are closed with endNamespaceDecls
        // before attributes, and attributes are closed with endAttributes before any child content
        // is written.
        context.startElement("", "root");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    /**
     * Empty, so an enclosing object that collects its own attributes gets nothing from this
     * element; these attributes appear only inside the root start tag written by
     * serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the same complete root element as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "root");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    /**
     * Empty for the same reason as serializeAttributes: the namespace declarations belong to the
     * root tag, not to an enclosing element.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        // Loads UserXml.Root by name on the first call and caches it in the static _rootClass,
        // which PRIMARY_INTERFACE_CLASS also reads and fills.
        return (_rootClass == null) ? _rootClass = _load("UserXml.Root") : _rootClass;
    }

    /**
     * Together with ____jaxb_ri____getLocalName, names the element root with an empty namespace
     * URI, the same names that serializeElementBody writes.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "root";
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (_rootClass == null) ? _rootClass = _load("UserXml.Root") : _rootClass;
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts the handler at a chosen state; this(context) runs first, so this assignment
         * overrides whatever state the base constructor set.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The enclosing RootImpl is the object that the unmarshalled data is written into.
         */
        public Object owner() {
            return (RootImpl.this);
        }

        /**
         * Names are compared with ==, which matches only when the context passes the very same
         * String instances as these literals, so names must arrive interned. Any event that no
         * case handles falls through to super.enterElement.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    if (("root" == ___local)&&("" == ___uri)) {
                        // Pushing the root tag's attributes lets state 1 look them up with
                        // getAttribute and consume them one at a time.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // While a version attribute is still pending, it is consumed first and the
                    // same event is then forwarded to the current handler, so attributes are
                    // handled before child content; with <root SchemaVersionMajor="1"><status/>,
                    // the status start tag first causes SchemaVersionMajor to be consumed and only
                    // then reaches a handler.
                    int len0 = context.getAttribute("", "SchemaVersionMajor");
                    if (len0 >= 0) {
                        context.consumeAttribute(len0);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    int len1 = context.getAttribute("", "SchemaVersionMinor");
                    if (len1 >= 0) {
                        context.consumeAttribute(len1);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("status" == ___local)&&("" == ___uri)) {
                        // The status element is superclass content; that class's Unmarshaller
                        // takes over, and control comes back here in state 2 when it finishes.
                        spawnHandlerFromEnterElement((((UserXml.impl.XmlUserRootImpl) RootImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Popping the attributes pushed on entry keeps the context's attribute stack
                    // balanced; state 3 then sends the next event back to the parent handler.
                    if (("root" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  1 :
                    // Same pending-attribute check as in enterElement, so version attributes that
                    // are still pending are consumed even when an end tag arrives first.
                    int len0 = context.getAttribute("", "SchemaVersionMajor");
                    if (len0 >= 0) {
                        context.consumeAttribute(len0);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    int len1 = context.getAttribute("", "SchemaVersionMinor");
                    if (len1 >= 0) {
                        context.consumeAttribute(len1);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Both version attributes are read by the superclass's handler, which is
                    // spawned with return state 2.
                    if (("SchemaVersionMajor" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((UserXml.impl.XmlUserRootImpl) RootImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    if (("SchemaVersionMinor" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute((((UserXml.impl.XmlUserRootImpl) RootImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    int len0 = context.getAttribute("", "SchemaVersionMajor");
                    if (len0 >= 0) {
                        context.consumeAttribute(len0);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    int len1 = context.getAttribute("", "SchemaVersionMinor");
                    if (len1 >= 0) {
                        context.consumeAttribute(len1);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states other than 1 and 3 is dropped without error, because this switch has no
         * default branch and never calls super.
         */
        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        break;
                    case  1 :
                        int len0 = context.getAttribute("", "SchemaVersionMajor");
                        if (len0 >= 0) {
                            context.consumeAttribute(len0);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        int len1 = context.getAttribute("", "SchemaVersionMinor");
                        if (len1 >= 0) {
                            context.consumeAttribute(len1);
                            context.getCurrentHandler().text(value);
                            break;
                        }
                        break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while processing the text, including one from a
                // forwarded handler, goes to handleUnexpectedTextException instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

    }

    private static com.sun.msv.grammar.Grammar schemaFragment = null;

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call and kept in the static
        // schemaFragment, but each call still wraps it in a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(
            schemaFragment);
    }

    static Class _load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Attaching the ClassNotFoundException as the cause keeps the original failure visible
            // in the NoClassDefFoundError.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * This runs during static initialization, while jaxbVersionClass is still null, so JAXBVersion
     * is loaded here. Because jaxbVersionClass has no initializer of its own, the value cached
     * here is not reset afterwards.
     */
    public static final Class version = (RootImpl.jaxbVersionClass == null)?RootImpl.jaxbVersionClass = _load("UserXml.impl.JAXBVersion"):RootImpl.jaxbVersionClass;
    static Class jaxbVersionClass;
    static Class _rootClass;

}
