/*
 * Binds an element that carries an optional boolean allAccessibleSites attribute and any number of
 * site child elements, each holding one text value. The outer object keeps the site strings in a
 * list and the boolean together with a flag recording whether it was ever given. The inner
 * Unmarshaller is a state machine driven by SAX-style callbacks: it reads the attribute first,
 * then loops over site elements, appending each text to the list, and hands control back to the
 * parent handler on anything else. The serialize methods write the same shape back out, and the
 * attribute is emitted only when the flag is set.
 */
package UserXml.impl;

import UserXml.XmlAccessibleSites;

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
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlAccessibleSitesImpl implements XmlAccessibleSites, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Holds the text of every site element in document order; created empty by the constructor,
     * filled by eatText1 during unmarshalling, and read by both element-writing serialize methods.
     */
    protected ListImpl _SiteList;
    protected boolean _AllAccessibleSites;
    /**
     * Records whether _AllAccessibleSites holds a real value; it becomes true through the setter
     * or after a successful parse, and nothing in this class sets it back to false.
     */
    protected boolean has_AllAccessibleSites;
    /**
     * Assigned once, in the static initializer, from the JAXBVersion class in this package.
     */
    public static final Class version;
    /**
     * Shared by all instances; filled on the first createRawValidator call and reused after that.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class xmlAccessibleSitesClass;

    /**
     * Loads the interface class by name on first use and caches it in xmlAccessibleSitesClass, so
     * later calls skip the lookup.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        if(xmlAccessibleSitesClass == null)
        {
            xmlAccessibleSitesClass = loadClass("UserXml.XmlAccessibleSites");
            return xmlAccessibleSitesClass;
        } else
        {
            return xmlAccessibleSitesClass;
        }
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it show up in later
     * serialization.
     */
    public List getSiteList()
    {
        return _SiteList;
    }

    public boolean isAllAccessibleSites()
    {
        return _AllAccessibleSites;
    }

    /**
     * Besides storing the value, marks it as present so serializeAttributes will write the
     * attribute.
     */
    public void setAllAccessibleSites(boolean value)
    {
        _AllAccessibleSites = value;
        has_AllAccessibleSites = true;
    }

    /**
     * Each call builds a fresh handler that starts in state 0 and writes into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes one site element per list entry, in order; for example, a list of "a" and "b" gives
     * two site elements with those texts. The loop stops when idx1 reaches the size read at the
     * start.
     */
    public void serializeElementBody(XMLSerializer serializer)
        throws SAXException
    {
        int idx1 = 0;
        int len1 = _SiteList.size();
        do
        {
            if(idx1 == len1)
                break;
            serializer.startElement("", "site");
            int idx1_ = idx1;
            try
            {
                idx1_++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endNamespaceDecls();
            int idx1__ = idx1;
            try
            {
                idx1__++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endAttributes();
            try
            {
                // The cast requires String entries; a ClassCastException or any other failure here
                // goes to Util.handlePrintConversionException instead of stopping the loop.
                serializer.text((String)_SiteList.get(idx1++));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endElement();
        } while(true);
    }

    /**
     * Writes allAccessibleSites only when has_AllAccessibleSites is true, so an unset value is
     * left out entirely instead of being written as false; a true value is printed as "true".
     */
    public void serializeAttributes(XMLSerializer serializer)
        throws SAXException
    {
        int idx1 = 0;
        int len1 = _SiteList.size();
        if(has_AllAccessibleSites)
        {
            serializer.startAttribute("", "allAccessibleSites");
            try
            {
                serializer.text(DatatypeConverter.printBoolean(_AllAccessibleSites));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endAttribute();
        }
    }

    /**
     * Writes exactly the same site element sequence as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer serializer)
        throws SAXException
    {
        int idx1 = 0;
        int len1 = _SiteList.size();
        do
        {
            if(idx1 == len1)
                break;
            serializer.startElement("", "site");
            int idx1_ = idx1;
            try
            {
                idx1_++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endNamespaceDecls();
            int idx1__ = idx1;
            try
            {
                idx1__++;
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endAttributes();
            try
            {
                serializer.text((String)_SiteList.get(idx1++));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, serializer);
            }
            serializer.endElement();
        } while(true);
    }

    public void serializeURIs(XMLSerializer serializer)
        throws SAXException
    {
        int idx1 = 0;
        int len1 = _SiteList.size();
    }

    /**
     * Returns the same cached interface class as PRIMARY_INTERFACE_CLASS, loading it on the first
     * call.
     */
    public Class getPrimaryInterface()
    {
        if(xmlAccessibleSitesClass == null)
        {
            xmlAccessibleSitesClass = loadClass("UserXml.XmlAccessibleSites");
            return xmlAccessibleSitesClass;
        } else
        {
            return xmlAccessibleSitesClass;
        }
    }

    /**
     * The schema fragment is deserialized at most once while the static field stays set, but every
     * call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
     * as its cause, so callers see an Error instead of a checked exception.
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

    /**
     * The list starts empty, so serialization with no sites writes no site elements, and
     * getSiteList never returns null.
     */
    public XmlAccessibleSitesImpl()
    {
        _SiteList = new ListImpl(new ArrayList());
    }

    /**
     * Resolves the JAXBVersion class once, when the class loads; a missing class surfaces here as
     * a NoClassDefFoundError from loadClass.
     */
    static 
    {
        if(jaxbVersionClass == null)
        {
            jaxbVersionClass = loadClass("UserXml.impl.JAXBVersion");
            version = jaxbVersionClass;
        } else
        {
            version = jaxbVersionClass;
        }
    }

    /**
     * States: 0 start, 1 inside the attribute, 2 attribute text read, 3 attribute phase done, 4
     * inside a site element, 5 site text read, 6 between sites. State 6 either accepts another
     * site or returns control to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return XmlAccessibleSitesImpl.this;
        }

        /**
         * Loops with continue so that one event can pass through several states before it is
         * consumed, for example 0 to 3 to 6 and then back to the parent.
         */
        public void enterElement(String ___uri, String __local, String ___qname, Attributes attrs)
            throws SAXException
        {
            int attIdx = 0;
            do
                switch(state)
                {
                // The first site element is accepted directly; any other element moves to state 6,
                // which then gives it back to the parent.
                case 3: // '\003'
                    if("site" == __local && "" == ___uri);
                    else
                    {
                        state = 6;
                        continue;
                    }
                    context.pushAttributes(attrs, true);
                    state = 4;
                    return;

                // Allows any further number of site elements; the first element that is not a site
                // ends this object.
                case 6: // '\006'
                    if("site" == __local && "" == ___uri)
                    {
                        context.pushAttributes(attrs, true);
                        state = 4;
                        return;
                    } else
                    {
                        revertToParentFromEnterElement(___uri, __local, ___qname, attrs);
                        return;
                    }

                // Attributes passed with the start tag are read here: allAccessibleSites is taken
                // from the context if present, and in either case the machine moves on to state 3.
                case 0: // '\0'
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if(attIdx >= 0)
                    {
                        int i0 = attIdx;
                        String value = context.eatAttribute(i0);
                        eatText0(value);
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                default:
                    super.enterElement(___uri, __local, ___qname, attrs);
                    return;
                }
            while(true);
        }

        /**
         * Collapses whitespace before parsing, so "  true " is read as true; the flag is set only
         * if parseBoolean returns without throwing.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                _AllAccessibleSites = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_AllAccessibleSites = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * An end tag in state 0 or 3 means the element had no site children, so the machine goes
         * to state 6 and returns control to the parent.
         */
        public void leaveElement(String ___uri, String __local, String ___qname)
            throws SAXException
        {
            int attIdx = 0;
            do
                switch(state)
                {
                case 3: // '\003'
                    state = 6;
                    continue;

                // Only the end of a site element is expected after its text; popping here balances
                // the pushAttributes made when the site began.
                case 5: // '\005'
                    if("site" == __local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                    } else
                    {
                        super.leaveElement(___uri, __local, ___qname);
                        return;
                    }
                    return;

                // Reached after the last site or with none at all; the end tag belongs to the
                // parent.
                case 6: // '\006'
                    revertToParentFromLeaveElement(___uri, __local, ___qname);
                    return;

                case 0: // '\0'
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if(attIdx >= 0)
                    {
                        int i0 = attIdx;
                        String value = context.eatAttribute(i0);
                        eatText0(value);
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                default:
                    super.leaveElement(___uri, __local, ___qname);
                    return;
                }
            while(true);
        }

        /**
         * An attribute arriving as its own event is matched by name; any other attribute ends the
         * attribute phase.
         */
        public void enterAttribute(String ___uri, String __local, String ___qname)
            throws SAXException
        {
            do
                switch(state)
                {
                case 3: // '\003'
                    state = 6;
                    continue;

                case 0: // '\0'
                    if("allAccessibleSites" == __local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    } else
                    {
                        state = 3;
                        continue;
                    }

                case 6: // '\006'
                    revertToParentFromEnterAttribute(___uri, __local, ___qname);
                    return;

                default:
                    super.enterAttribute(___uri, __local, ___qname);
                    return;
                }
            while(true);
        }

        /**
         * Closing allAccessibleSites after its text returns the machine to state 3, where site
         * elements are expected.
         */
        public void leaveAttribute(String ___uri, String __local, String ___qname)
            throws SAXException
        {
            int attIdx = 0;
            do
                switch(state)
                {
                case 2: // '\002'
                    if("allAccessibleSites" == __local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    } else
                    {
                        super.leaveAttribute(___uri, __local, ___qname);
                        return;
                    }

                case 3: // '\003'
                    state = 6;
                    continue;

                case 6: // '\006'
                    revertToParentFromLeaveAttribute(___uri, __local, ___qname);
                    return;

                case 0: // '\0'
                    attIdx = context.getAttribute("", "allAccessibleSites");
                    if(attIdx >= 0)
                    {
                        int i0 = attIdx;
                        String value = context.eatAttribute(i0);
                        eatText0(value);
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                default:
                    super.leaveAttribute(___uri, __local, ___qname);
                    return;
                }
            while(true);
        }

        /**
         * Text in state 4 becomes a site entry and text in state 1 becomes the boolean; in any
         * state without a case the text is ignored. A RuntimeException raised while stepping is
         * passed to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx = 0;
            try
            {
                do
                    switch(state)
                    {
                    // Each site element takes exactly one text event; state 5 then waits for its
                    // end tag.
                    case 4: // '\004'
                        eatText1(value);
                        state = 5;
                        return;

                    case 3: // '\003'
                        state = 6;
                        continue;

                    case 6: // '\006'
                        revertToParentFromText(value);
                        return;

                    case 1: // '\001'
                        eatText0(value);
                        state = 2;
                        return;

                    // Text seen before any element still triggers the attribute check, so the
                    // attribute is read even when no start-tag event came first.
                    case 0: // '\0'
                        attIdx = context.getAttribute("", "allAccessibleSites");
                        if(attIdx >= 0)
                        {
                            int i0 = attIdx;
                            String value_ = context.eatAttribute(i0);
                            eatText0(value_);
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    default:
                        return;
                    }
                while(true);
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Appends the raw text with no whitespace processing; a failure to add is reported through
         * handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _SiteList.add(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------");
        }

        /**
         * Lets a caller start the machine in a chosen state; the state is set after the main
         * constructor runs.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
    }


}
