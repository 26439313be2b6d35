/*
 * Binds the LayoutProtocol element, in no namespace, to the content inherited from
 * XmlLayoutProtocolTypeImpl, and adds only the element's own tags. serializeElementBody wraps the
 * superclass's namespaces, attributes and body in that tag. The nested Unmarshaller consumes the
 * start tag and hands the content to the superclass's handler. It then takes back the end tag and
 * passes every later event to its parent handler.
 */
package QuameNia.impl;

import QuameNia.XmlLayoutProtocol;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The LayoutProtocol root element; its content is that of XmlLayoutProtocolTypeImpl.
 */
public class XmlLayoutProtocolImpl extends QuameNia.impl.XmlLayoutProtocolTypeImpl implements XmlLayoutProtocol, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static Class version = (QuameNia.impl.JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "LayoutProtocol";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlLayoutProtocolImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs namespaces before endNamespaceDecls and attributes before
     * endAttributes. That is why the superclass's serializeURIs and serializeAttributes are called
     * here explicitly, in that order, and not through this class's own empty overrides.
     */
    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        target.startElement("", "LayoutProtocol");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeElementBody(target);
        target.endElement();
    }

    /**
     * Empty because the attributes belong inside the element's own tag, and serializeElementBody
     * writes them there.
     */
    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
    }

    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        serializeElementBody(target);
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return QuameNia.XmlLayoutProtocol.class;
    }

    /**
     STATE TABLE
     0 - <tt>LayoutProtocol</tt> start tag
     1 - start tag seen, the content goes to the type's Unmarshaller
     2 - content done
     3 - complete
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts at startState, not at the beginning; with 1, for example, the handler expects
         * content at once.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        public Object owner() {
            return XmlLayoutProtocolImpl.this;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
        {
            switch (state) {
                case 0:
                    // Names are compared by reference, so a match needs the very String instances
                    // of these literals, as interned strings are. Any other start tag in state 0
                    // goes to the base class.
                    if (("LayoutProtocol" == local)&&("" == uri)) {
                        context.pushAttributes(atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    // Any start tag in state 1 begins the content. The cast to the superclass
                    // makes 'new Unmarshaller' name XmlLayoutProtocolTypeImpl.Unmarshaller, which
                    // this class's nested class hides. That handler fills this same object, and 2
                    // is the state to go on in. Text or an end tag in state 1 has no case here.
                    spawnHandlerFromEnterElement(((QuameNia.impl.XmlLayoutProtocolTypeImpl) XmlLayoutProtocolImpl.this).new Unmarshaller(context), 2, uri, local, qname, atts);
                    return ;
                case 3:
                    // After the end tag this handler is finished, so each further event belongs to
                    // the parent.
                    revertToParentFromEnterElement(uri, local, qname, atts);
                    return ;
            }
            super.enterElement(uri, local, qname, atts);
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch (state) {
                case 2:
                    if (("LayoutProtocol" == local)&&("" == uri)) {
                        // Pops what the start tag pushed, keeping the context's attribute stack
                        // balanced.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return ;
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            if (state == 3) {
                revertToParentFromEnterAttribute(uri, local, qname);
                return ;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            if (state == 3) {
                revertToParentFromLeaveAttribute(uri, local, qname);
                return ;
            }
            super.leaveAttribute(uri, local, qname);
        }

        public void handleText(String str)
            throws SAXException
        {
            // Text is handled only in state 3, where it goes to the parent; other states ignore
            // it. A RuntimeException from the parent is routed to handleUnexpectedTextException.
            try {
                if (state == 3) {
                    revertToParentFromText(str);
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(str, e);
            }
        }

    }

}
