/*
 * Holds a list of group names and converts it to and from a sequence of unqualified group
 * elements, each carrying one name as text. The list lives in _GroupList, which serialization
 * reads by index and the inner Unmarshaller appends to as SAX events arrive. Unmarshalling is a
 * small state machine driven by the event callbacks: a group start tag, then its text, then its
 * end tag, repeated until an event that is not a group start hands control back to the parent
 * handler. Class objects for the interface and the version class are loaded by name and cached in
 * static fields.
 */
package UserXml.impl;

import UserXml.XmlGroups;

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

public class XmlGroupsImpl implements XmlGroups, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Backed by an ArrayList created in the constructor, so it is not null for an instance built
     * here. Each element is expected to be a String, because serialization casts it.
     */
    protected ListImpl _GroupList;
    public static final Class version;
    /**
     * Built on the first createRawValidator call and then reused by every instance.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Shared cache for the interface Class, filled on first use by either PRIMARY_INTERFACE_CLASS
     * or getPrimaryInterface.
     */
    static Class xmlGroupsClass;

    public XmlGroupsImpl()
    {
        _GroupList = new ListImpl(new ArrayList());
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        if(xmlGroupsClass == null)
            xmlGroupsClass = loadClass("UserXml.XmlGroups");
        return xmlGroupsClass;
    }

    public List getGroupList()
    {
        return _GroupList;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes one group element per list entry, in list order, with no attributes. For a list of
     * "admin" and "users", the output is a group element with text admin followed by one with text
     * users. An empty list writes nothing.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // the index advances only when the group text is written
        for(int idx = 0, len = _GroupList.size(); idx != len;)
        {
            context.startElement("", "group");
            int idx_0 = idx;
            try
            {
                idx_0++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            idx_0 = idx;
            try
            {
                idx_0++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try
            {
                // A non-String entry fails the cast here. The ClassCastException goes to
                // Util.handlePrintConversionException, and the element is still closed below.
                context.text((String)_GroupList.get(idx++));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }

    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        _GroupList.size();
    }

    /**
     * Emits the same element sequence as serializeElementBody for the same list.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        // the index advances only when the group text is written
        for(int idx = 0, len = _GroupList.size(); idx != len;)
        {
            context.startElement("", "group");
            int idx_1 = idx;
            try
            {
                idx_1++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            idx_1 = idx;
            try
            {
                idx_1++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try
            {
                context.text((String)_GroupList.get(idx++));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }

    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        _GroupList.size();
    }

    public Class getPrimaryInterface()
    {
        if(xmlGroupsClass == null)
            return xmlGroupsClass = loadClass("UserXml.XmlGroups");
        else
            return xmlGroupsClass;
    }

    /**
     * Each call returns a new declaration, but the grammar behind it is deserialized only once and
     * then shared.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * A missing class is reported as NoClassDefFoundError with the ClassNotFoundException attached
     * as its cause, so callers need not handle a checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    static 
    {
        // Runs at class initialization, so a missing version class makes loading this class fail.
        version = jaxbVersionClass != null ? jaxbVersionClass : (jaxbVersionClass = loadClass("UserXml.impl.JAXBVersion"));
    }

    /**
     * States: 0 is the start, 1 means a group start tag was read, 2 means its text was stored, and
     * 3 means between groups, where either another group or the parent's content may follow. For
     * two elements with texts a and b, the path is 0, 1, 2, 3, 1, 2, 3, and the next foreign event
     * reverts to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return XmlGroupsImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            do
                switch(state)
                {
                // When there is no group at the start, moving to 3 and looping lets case 3 hand
                // the event to the parent, so an empty list is accepted.
                case 0:
                    if("group" == ___local && "" == ___uri)
                    {
                        // Attributes are pushed here so that the matching popAttributes in
                        // leaveElement state 2 keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    if("group" == ___local && "" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    } else
                    {
                        // Any other element ends this list and gives the event back to the parent
                        // handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }

                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
            while(true);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
                switch(state)
                {
                // Only the end of a group whose text was read closes it. Other end tags go to the
                // base class.
                case 2:
                    if("group" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return;

                case 0:
                    // As in enterElement, state 0 first moves to 3 and re-dispatches, so the end
                    // tag reaches the parent.
                    state = 3;
                    break;

                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                }
            while(true);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
                switch(state)
                {
                // Attributes are not part of this content, so from state 0 or 3 the event ends up
                // with the parent. Other states defer to the base class.
                case 0:
                    state = 3;
                    break;

                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                }
            while(true);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
                switch(state)
                {
                case 0:
                    state = 3;
                    break;

                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
            while(true);
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                do
                    switch(state)
                    {
                    // The text of a group element becomes one list entry, and the machine then
                    // expects the group's end tag.
                    case 1:
                        eatText0(value);
                        state = 2;
                        return;

                    case 0:
                        state = 3;
                        break;

                    case 3:
                        revertToParentFromText(value);
                        return;

                    // Text arriving in state 2, after a group's value was already stored, is
                    // dropped without effect.
                    default:
                        return;
                    }
                while(true);
            }
            catch(RuntimeException e)
            {
                // Runtime failures inside the switch are reported through the base class handler
                // with the offending text, instead of propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                // Appends in document order, so repeated names are kept as separate entries.
                _GroupList.add(value);
            }
            catch(Exception e)
            {
                // Any exception from the add is reported through handleParseConversionException.
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            // Chains to the public constructor first and then overrides the state it set, letting
            // a caller start the machine in a given state.
            this(context);
            this.state = state;
        }
    }

}
