/*
 * Holds a match made of a Name string and a list of clause objects, and converts it between object
 * form and XML. Serialization writes one Name element and then one Clause element per list entry.
 * Each entry writes its own namespaces, attributes and body. The inner Unmarshaller runs SAX
 * events through a small state machine. It fills _Name from text and appends one XmlClauseTypeImpl
 * per Clause, spawning a child handler for the clause content. Static Class fields are filled
 * lazily through class$ and shared by all instances.
 */
package BridaRo.impl;

import BridaRo.XmlMatchType;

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

public class XmlMatchTypeImpl implements XmlMatchType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Starts empty and tracks whether it has been modified; isSetClause reads that flag rather
     * than the list size.
     */
    protected ListImpl _Clause;
    protected String _Name;
    /**
     * Shared by all instances; filled on the first createRawValidator call.
     */
    private static Grammar schemaFragment;
    /**
     * Resolves the primary interface by name on first use and caches it in xmlMatchTypeClass, so
     * later calls skip the lookup.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return xmlMatchTypeClass == null
                ? (xmlMatchTypeClass = class$("BridaRo.XmlMatchType"))
                : xmlMatchTypeClass;
    }

    public XmlMatchTypeImpl() {
        super();
        _Clause = new ListImpl(new ArrayList());
    }

    public List getClause() {
        return _Clause;
    }

    public boolean isSetClause() {
        return ((_Clause.isModified()));
    }

    public void unsetClause() {
        // The modified flag is reset after clearing so that isSetClause reports false afterwards.
        _Clause.clear();
        _Clause.setModified(false);
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public boolean isSetName() {
        // A name counts as set exactly when it is non-null, so setName(null) leaves it unset.
        return (_Name!= null);
    }

    public void unsetName() {
        _Name = null;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new BridaRo.impl.XmlMatchTypeImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = _Clause.size();
        
        // Name is written first and unconditionally, before any Clause, which is the order the
        // Unmarshaller expects.
        target.startElement("", "Name");
        target.endNamespaceDecls();
        target.endAttributes();
        // Conversion failures while writing the name go to Util.handlePrintConversionException
        // rather than propagating directly.
        try {
            target.text(_Name );
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        // each clause is written as its own Clause element
        while (idx!= len) {
            target.startElement("", "Clause");
            // idx1 and idx2 are throwaway copies, so the same entry is fetched for URIs,
            // attributes and body while only the last get advances idx. With three clauses the
            // loop handles idx 0, 1 and 2, then stops at len 3.
            int idx1 = idx;
            // Every list entry must be a JAXBObject, or the cast throws ClassCastException.
            target.childAsURIs(((JAXBObject) _Clause.get(idx1++)));
            target.endNamespaceDecls();
            int idx2 = idx;
            target.childAsAttributes(((JAXBObject) _Clause.get(idx2++)));
            target.endAttributes();
            target.childAsElementBody(((JAXBObject) _Clause.get(idx++)));
            target.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = _Clause.size();
    }

    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = _Clause.size();
        // Writes the same Name-then-Clause sequence as serializeElementBody.
        target.startElement("", "Name");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(_Name );
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
        // each clause is written as its own Clause element
        while (idx!= len) {
            target.startElement("", "Clause");
            int idx1 = idx;
            target.childAsURIs(((JAXBObject) _Clause.get(idx1++)));
            target.endNamespaceDecls();
            int idx2 = idx;
            target.childAsAttributes(((JAXBObject) _Clause.get(idx2++)));
            target.endAttributes();
            target.childAsElementBody(((JAXBObject) _Clause.get(idx++)));
            target.endElement();
        }
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        final int len = _Clause.size();
    }

    public Class getPrimaryInterface() {
    	return PRIMARY_INTERFACE_CLASS();
    }

    public DocumentDeclaration createRawValidator() {
        // The fragment is deserialized once and cached in the static field; each call still wraps
        // it in a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Tracks position in the expected events through state. State 0 awaits Name, 1 its text, 2 its
     * end, 3 the first Clause, 4 a Term inside it, 5 the Clause end. State 6 accepts another
     * Clause or hands control back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing from a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return XmlMatchTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  3 :
                        // State 3 has no route back to the parent, so at least one Clause must
                        // follow Name; anything else falls through to super.enterElement.
                        if (("Clause" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        break;
                    case  0 :
                        if (("Name" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  6 :
                        if (("Clause" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // In state 6 any element other than Clause ends this object and is passed
                        // to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4 :
                        if (("Term" == ___local)&&("" == ___uri)) {
                            // The Term start is handed to a spawned XmlClauseTypeImpl handler,
                            // with 5 given as the state to resume in. The new child is appended to
                            // _Clause at once.
                            _Clause.add(((XmlClauseTypeImpl)spawnChildFromEnterElement((xmlClauseTypeImplClass == null
                                    ? (xmlClauseTypeImplClass = class$("BridaRo.impl.XmlClauseTypeImpl"))
                                    : xmlClauseTypeImplClass), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                }
                break;
            }
            // Events that match no transition go to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  2 :
                        if (("Name" == ___local)&&("" == ___uri)) {
                            // Popping here balances the pushAttributes done when Name started.
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        if (("Clause" == ___local)&&("" == ___uri)) {
                            // Balances the pushAttributes done when this Clause started.
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        // Trace for Name text foo followed by two Clause elements: state goes
                        // 0,1,2,3,4,5,6,4,5,6. The closing tag of the enclosing element then
                        // reaches this case and returns control to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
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
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        // The single text chunk becomes the name; a second text event arrives in
                        // state 2, matches no case and is dropped.
                        eatText0(value);
                        state = 2;
                        return ;
                    case  6 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures during text handling are reported through
                // handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try {
                // A plain assignment; the catch only routes any exception to
                // handleParseConversionException.
                _Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

	static Class jaxbVersionClass;
	static Class xmlMatchTypeClass;
	static Class xmlClauseTypeImplClass;
    /**
     * Resolved during class initialization; if the class cannot be loaded, class$ raises
     * NoClassDefFoundError and initializing this class fails.
     */
    public static final Class version = (jaxbVersionClass == null?(jaxbVersionClass = class$("BridaRo.impl.JAXBVersion")):jaxbVersionClass);

    /**
     * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
     * original exception as its cause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

}
