/*
 * Reads and writes a MatchExpression element whose content is that of XmlMatchTypeImpl.
 * Serialization writes this element's own start and end tags and takes the namespace declarations,
 * attributes and child content from the superclass. Unmarshalling runs as a state machine in the
 * inner handler. A matching start tag moves state 0 to 1, and a Name child in state 1 is passed to
 * the superclass handler, which resumes this one in state 2. The end tag moves state 2 to 3, and
 * from then on events go back to the parent handler.
 */
package BridaRo.impl;

import BridaRo.XmlMatchExpression;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallableObject;
import XmlSchema.generated.impl.runtime.UnmarshallingContext;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;
import XmlSchema.generated.impl.runtime.ValidatableObject;
import XmlSchema.generated.impl.runtime.XMLSerializable;
import XmlSchema.generated.impl.runtime.XMLSerializer;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of <tt>XmlMatchExpression</tt>.
 */
public class XmlMatchExpressionImpl extends BridaRo.impl.XmlMatchTypeImpl implements XmlMatchExpression, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static Class version = (BridaRo.impl.JAXBVersion.class);

    /**
     * Together with the local name below, this gives the element name that serialization writes
     * and that the unmarshaller expects in state 0.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.vendor.example/PACS/XmlSchema/BridaRo";
    }

    public String ____jaxb_ri____getLocalName() {
        return "MatchExpression";
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return BridaRo.XmlMatchExpression.class;
    }

    /**
     * Returns a new handler whose owner is this instance, so the unmarshalled content is stored in
     * this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new XmlMatchExpressionImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        // The serializer needs this order: namespace declarations before endNamespaceDecls,
        // attributes before endAttributes, and child content only after both.
        target.startElement("http://www.vendor.example/PACS/XmlSchema/BridaRo", "MatchExpression");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeElementBody(target);
        target.endElement();
    }

    /**
     * Kept empty because this element's attributes are written inside serializeElementBody, after
     * its own start tag.
     */
    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
    }

    /**
     * Writes the same complete element as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        target.startElement("http://www.vendor.example/PACS/XmlSchema/BridaRo", "MatchExpression");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeElementBody(target);
        target.endElement();
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return BridaRo.XmlMatchExpression.class;
    }

    /** Cached schema fragment used by the raw validator. */
    private static Grammar schemaFragment = null;

    /**
     * Deserializes the grammar only while the static field is null and reuses it after that, but
     * each call still returns a new REDocumentDeclaration around it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(
                "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     <tt><b>UnmarshallingEventHandler</b></tt> implementation for <tt>XmlMatchExpression</tt> element.
     STATE TABLE
     0 - <tt>XmlMatchExpression</tt> start tag
     1 - <tt>XmlMatchExpression</tt> has been seen
     2 - <tt>XmlMatchType</tt> child element
     3 - complete
     ---- - need to delegate
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Sets the state after the chained constructor has run, so the given start state replaces
         * whatever that constructor set.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        public Object owner() {
            return XmlMatchExpressionImpl.this;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
        {
            // The character only tags the switch, and the low byte of state picks the case. For
            // example, 'M' is 77 and 77<<8 is 19712, so state 0 gives 19712 and matches the case
            // below.
            int action0 = (('M') << 8)+(state&0xff);
            switch (action0) {
                case (('M')<<8)+0:
                    // The == test compares references, so it matches only when the parser passes
                    // the same String instance as the literal.
                    if (("MatchExpression" == local)&&("http://www.vendor.example/PACS/XmlSchema/BridaRo" == uri)) {
                        // The start tag's attributes stay pushed on the context until the matching
                        // end tag pops them in leaveElement.
                        context.pushAttributes(atts, false);
                        state = 1;
                        return ;
                    }
                    break;
            }
            int action1 = (('Q')<<8)+(state&0xff);
            switch (action1) {
                case (('Q')<<8)+1:
                    if (("Name" == local)&&("" == uri)) {
                        // The superclass handler receives this same start-tag event and then hands
                        // control back to this handler in state 2, after the XmlMatchType content
                        // ends.
                        spawnHandlerFromEnterElement(((BridaRo.impl.XmlMatchTypeImpl) XmlMatchExpressionImpl.this).new Unmarshaller(context), 2, uri, local, qname, atts);
                        return ;
                    }
                    break;
            }
            int action2 = (('-')<<8)+(state&0xff);
            // State 3 means the element is complete, so the event belongs to the enclosing handler
            // and is passed back to it unchanged.
            if (action2 == (('-')<<8)+3) {
                revertToParentFromEnterElement(uri, local, qname, atts);
                return ;
            }
            // Any other state and element pair is unexpected here and goes to the base class.
            super.enterElement(uri, local, qname, atts);
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            int action0 = (('N')<<8)+(state&0xff);
            switch (action0) {
                // State 2 can be reached only after the delegated XmlMatchType content has
                // returned.
                case (('N')<<8)+2:
                    if (("MatchExpression" == local)&&("http://www.vendor.example/PACS/XmlSchema/BridaRo" == uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            int action1 = (('-')<<8)+(state&0xff);
            if (action1 == (('-')<<8)+3) {
                revertToParentFromLeaveElement(uri, local, qname);
                return ;
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            int action0 = (('-')<<8)+(state&0xff);
            if (action0 == (('-')<<8)+3) {
                revertToParentFromEnterAttribute(uri, local, qname);
                return ;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            int action0 = (('-')<<8)+(state&0xff);
            if (action0 == (('-')<<8)+3) {
                revertToParentFromLeaveAttribute(uri, local, qname);
                return ;
            }
            super.leaveAttribute(uri, local, qname);
        }

        public void handleText(String str)
            throws SAXException
        {
            // Text is ignored in every state except 3, where it goes to the parent handler, and a
            // RuntimeException raised on the way is passed to handleUnexpectedTextException.
            try {
                int action0 = (('-')<<8)+(state&0xff);
                if (action0 == (('-')<<8)+3) {
                    revertToParentFromText(str);
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(str, e);
            }
        }

    }

}
