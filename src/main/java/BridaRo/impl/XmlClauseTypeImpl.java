/*
 * Holds a clause as a list of term objects and moves it between XML and objects through the JAXB
 * runtime. Marshalling walks the list and writes each entry as an unqualified Term element.
 * Unmarshalling runs the inner Unmarshaller state machine, which hands each Term's content to a
 * term handler and appends the resulting object to the same list. The constructor creates the
 * list, and the accessors, serializers and unmarshaller all share that one collection. Validation
 * builds a grammar on first use and caches it in a static field.
 */
package BridaRo.impl;

import XmlSchema.generated.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import XmlSchema.generated.impl.runtime.UnmarshallingEventHandler;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;

public class XmlClauseTypeImpl
    implements BridaRo.XmlClauseType, com.sun.xml.bind.JAXBObject, XmlSchema.generated.impl.runtime.UnmarshallableObject, XmlSchema.generated.impl.runtime.XMLSerializable, XmlSchema.generated.impl.runtime.ValidatableObject
{
    
    /**
     * Live list returned by getTerm; its modified flag, not its size, decides what isSetTerm
     * reports.
     */
    protected com.sun.xml.bind.util.ListImpl _Term;
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (BridaRo.XmlClauseType.class);
    }
    
    /**
     * Returns the field itself, so adding or removing through the result changes this clause
     * directly.
     */
    public java.util.List getTerm() {
        return _Term;
    }
    
    
    public boolean isSetTerm() {
        return _Term.isModified();
    }
    
    
    public void unsetTerm() {
        // The flag is reset after clearing so that isSetTerm reads false afterwards.
        _Term.clear();
        _Term.setModified(false);
    }
    
    public UnmarshallingEventHandler createUnmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
        return new BridaRo.impl.XmlClauseTypeImpl.Unmarshaller(context);
    }
    
    
    public void serializeElementBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Each entry is written in this order: start tag, namespace URIs, end of namespace
        // declarations, attributes, end of attributes, body, end tag. Every entry is cast to
        // JAXBObject, so a foreign object placed in the list stops serialization with a
        // ClassCastException.
        for (int repeat = 0, len = _Term.size(); (repeat!= len); repeat++) {
            context.startElement("", "Term");
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endNamespaceDecls();
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endElement();
        }
    }
    
    
    public void serializeAttributes(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        for (int repeat = 0, len = _Term.size(); (repeat!= len); repeat++) {
        }
    }
    
    public void serializeAttributeBody(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Writes the same Term elements, in the same order, as serializeElementBody.
        for (int repeat = 0, len = _Term.size(); (repeat!= len); repeat++) {
            context.startElement("", "Term");
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endNamespaceDecls();
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _Term.get(repeat)));
            context.endElement();
        }
    }
    
    public void serializeURIs(XmlSchema.generated.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        for (int repeat = 0, len = _Term.size(); (repeat!= len); repeat++) {
        }
    }
    
    
    public Class getPrimaryInterface() {
        return (BridaRo.XmlClauseType.class);
    }
    
    public DocumentDeclaration createRawValidator() {
        // The grammar is built on first use and kept in the static field, so later calls and other
        // instances reuse it; each call still returns a new declaration around it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    // state machine over SAX events; events not handled here go to the base handler
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        protected Unmarshaller(XmlSchema.generated.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            // Lets a caller resume parsing in a given state instead of the one set by the public
            // constructor.
            state = startState;
        }
        
        public Object owner() {
            return BridaRo.impl.XmlClauseTypeImpl.this;
        }
        
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The states work as follows. In 0 the handler waits for the first Term, in 1 it is
            // inside a Term awaiting its content, in 2 the term's content is done, and in 3 a
            // whole Term has closed and another may follow. Example with two terms: Term opens
            // 0→1, Attribute spawns the child handler, Term closes 2→3, the next Term goes 3→1,
            // then the child runs and the close gives 2→3 again. The parent's next event then
            // leaves state 3 and returns control to the parent.
            switch (state) {
                case  0 :
                    if (("Term" == ___local)&&("" == ___uri)) {
                        // The attributes are pushed here and popped in leaveElement when this Term
                        // closes, which keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;
                    } else {
                        super.enterElement(___uri, ___local, ___qname, __atts);
                    }
                    break;
                case  1 :
                    if (("Attribute" == ___local)&&("" == ___uri)) {
                        // An Attribute element starts the term's content. A term handler takes
                        // over from this event, 2 is passed as the state to continue in
                        // afterwards, and the returned term object is appended to the list.
                        _Term.add(((BridaRo.impl.XmlTermTypeImpl) spawnChildFromEnterElement((BridaRo.impl.XmlTermTypeImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                    } else {
                        super.enterElement(___uri, ___local, ___qname, __atts);
                    }
                    break;
                case  3 :
                    if (("Term" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                    } else {
                        // After a finished Term, any element other than another Term ends this
                        // clause, and the event is passed on to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    }
                    break;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    break;
            }
        }
        
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    if (("Term" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                    } else {
                        super.leaveElement(___uri, ___local, ___qname);
                    }
                    break;
                case  3 :
                    // Closing the enclosing element after the last Term hands control back to the
                    // parent.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
            }
        }
        
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }
        
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }
        
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Text is acted on only in state 3, where it ends the clause; in every other state
                // this handler drops it.
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while passing the text to the parent is reported through the
                // base handler instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
    public XmlClauseTypeImpl() {
        super();
        // The list is created here, so getTerm and the serializers never see a null list.
        _Term = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }
    
    private static Grammar schemaFragment;
    public final static Class version = BridaRo.impl.JAXBVersion.class;
    
}
