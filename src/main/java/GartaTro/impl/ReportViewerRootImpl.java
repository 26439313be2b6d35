/*
 * Makes ReportViewerImpl a document root by wrapping its content in a ReportViewer element with no
 * namespace. Serializing writes that element around the inherited URIs, attributes and body, which
 * is why this class's own attribute and URI callbacks are empty. The inner Unmarshaller accepts
 * the ReportViewer start tag and lets ReportViewerImpl's Unmarshaller fill this same object with
 * the content. It then takes the end tag and hands any later events back to its parent.
 */
package GartaTro.impl;

import GartaTro.ReportViewerRoot;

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
 * The ReportViewer root element; its content is that of ReportViewerImpl.
 */
public class ReportViewerRootImpl extends GartaTro.impl.ReportViewerImpl implements ReportViewerRoot, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static Class version = (GartaTro.impl.JAXBVersion.class);

    /**
     * Together with the local name below, gives the element that this root stands for.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "ReportViewer";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ReportViewerRootImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        // The element is opened here, and the inherited callbacks run in the order the serializer
        // needs: namespace declarations, endNamespaceDecls, attributes, endAttributes, content,
        // end tag.
        target.startElement("", "ReportViewer");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeElementBody(target);
        target.endElement();
    }

    /**
     * Empty because the inherited attributes are written inside the ReportViewer element by
     * serializeElementBody, not on an enclosing element.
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
        return GartaTro.ReportViewerRoot.class;
    }

    /**
     STATE TABLE
     0 - <tt>ReportViewer</tt> start tag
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

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            // Lets the machine start at a given state instead of 0.
            this.state = startState;
        }

        public Object owner() {
            return ReportViewerRootImpl.this;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
        {
            switch (state) {
                case 0:
                    // The attributes of ReportViewer are pushed so that the content's unmarshaller
                    // can read them; they are popped at the end tag in state 2.
                    if (("ReportViewer" == local)&&("" == uri)) {
                        context.pushAttributes(atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 1:
                    // The cast makes the qualified creation pick ReportViewerImpl's Unmarshaller,
                    // bound to this object, so the parsed content lands in this instance. Control
                    // returns here in state 2.
                    spawnHandlerFromEnterElement(((GartaTro.impl.ReportViewerImpl) ReportViewerRootImpl.this).new Unmarshaller(context), 2, uri, local, qname, atts);
                    return ;
                case 3:
                    // Once the root is complete, any further event belongs to the parent handler.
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
                    if (("ReportViewer" == local)&&("" == uri)) {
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
