/*
 * Holds a report viewer header made of a patient, an order header list and an optional boolean
 * flag, and converts it to and from XML through the JAXB runtime. Serialization writes the flag as
 * an attribute only when it has been set, then a Patient element and an OrderHeaderList element,
 * and lets each child object write its own content. Unmarshalling runs through the inner
 * Unmarshaller, a numbered state machine: it reads the optional flag, hands the Patient and
 * OrderHeaderList contents to spawned PatientImpl and OrderHeaderListImpl handlers, and passes
 * events back to its parent once both end tags are seen. Classes are looked up by name at first
 * use and cached in static fields shared by all instances.
 */
package GartaTro.impl;

import GartaTro.OrderHeaderList;
import GartaTro.Patient;
import GartaTro.ReportViewerHeader;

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
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each instance is the value object, and also the owner of the Unmarshaller that fills its fields
 * during parsing.
 */
public class ReportViewerHeaderImpl implements ReportViewerHeader, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Stays null until it is set or until the unmarshaller spawns an OrderHeaderListImpl.
     * Serialization casts it to JAXBObject, so any value stored here must also implement
     * JAXBObject or serialization throws ClassCastException.
     */
    protected OrderHeaderList _OrderHeaderList;
    /**
     * Filled the same way as _OrderHeaderList, from a spawned PatientImpl, and under the same
     * JAXBObject cast rule when serialized.
     */
    protected Patient _Patient;
    /**
     * Becomes true once the flag has a value, either from setIheMode or from a successful parse in
     * eatText0. No method here clears it. Only when it is true does serializeAttributes write the
     * attribute, so an absent flag and an explicit false stay distinct.
     */
    protected boolean has_IheMode;
    /**
     * Defaults to false. isIheMode returns it even when has_IheMode is false, so the getter alone
     * cannot tell an unset flag from false.
     */
    protected boolean _IheMode;
    /**
     * Assigned in the static initializer from a by-name lookup, so initializing this class fails
     * with NoClassDefFoundError if JAXBVersion cannot be loaded.
     */
    public final static Class version;
    /**
     * Shared by every instance and built lazily by createRawValidator.
     */
    private static Grammar schemaFragment;
    /**
     * Each of these four Class fields starts null and is filled by classForName at first use.
     * Every later use returns the stored value without another lookup.
     */
    static java.lang.Class jaxbVersionClass; /* synthesized field */
    static java.lang.Class primaryInterfaceClass; /* synthesized field */
    static java.lang.Class patientImplClass; /* synthesized field */
    static java.lang.Class orderHeaderListImplClass; /* synthesized field */

    /**
     * Performs the same cached lookup as getPrimaryInterface and shares the primaryInterfaceClass
     * field with it.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        return (primaryInterfaceClass == null) ? (primaryInterfaceClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.ReportViewerHeader")) : primaryInterfaceClass; /* synthesized expression */
    }

    public OrderHeaderList getOrderHeaderList()
    {
        return _OrderHeaderList;
    }

    public void setOrderHeaderList(OrderHeaderList _value)
    {
        _OrderHeaderList = _value;
    }

    public Patient getPatient()
    {
        return _Patient;
    }

    public void setPatient(Patient _value)
    {
        _Patient = _value;
    }

    public boolean isIheMode()
    {
        return _IheMode;
    }

    /**
     * Also marks the flag as present, so later serialization writes the attribute even when the
     * value is false.
     */
    public void setIheMode(boolean _value)
    {
        _IheMode = _value;
        has_IheMode = true;
    }

    /**
     * Returns a new handler bound to this instance, so the values it parses land in this object's
     * fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new ReportViewerHeaderImpl.Unmarshaller(context);
    }

    /**
     * Writes Patient before OrderHeaderList, the same order the Unmarshaller accepts them in. Each
     * child goes through one fixed sequence: namespace URIs, endNamespaceDecls, attributes,
     * endAttributes, body, endElement. Declarations and attributes are therefore closed before any
     * content starts.
     */
    public void serializeElementBody(XMLSerializer target)
        throws SAXException
    {
        target.startElement("", "Patient");
        target.childAsURIs((JAXBObject)_Patient);
        target.endNamespaceDecls();
        target.childAsAttributes((JAXBObject)_Patient);
        target.endAttributes();
        target.childAsElementBody((JAXBObject)_Patient);
        target.endElement();
        target.startElement("", "OrderHeaderList");
        target.childAsURIs((JAXBObject)_OrderHeaderList);
        target.endNamespaceDecls();
        target.childAsAttributes((JAXBObject)_OrderHeaderList);
        target.endAttributes();
        target.childAsElementBody((JAXBObject)_OrderHeaderList);
        target.endElement();
    }

    /**
     * The attribute is written only when has_IheMode is true. printBoolean gives the lexical form,
     * so a true value is written as "true". A conversion failure goes to
     * Util.handlePrintConversionException instead of being thrown, and endAttribute still runs
     * afterwards, which keeps the start and end calls paired.
     */
    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        if(has_IheMode) target.startAttribute("", "");
        if(has_IheMode) try
        {
            target.text(DatatypeConverter.printBoolean(_IheMode));
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, target);
        }
        if(has_IheMode) target.endAttribute();
    }

    /**
     * Emits the same two elements in the same order as serializeElementBody. A change to one of
     * these methods needs the same change in the other.
     */
    public void serializeAttributeBody(XMLSerializer target)
        throws SAXException
    {
        target.startElement("", "Patient");
        target.childAsURIs((JAXBObject)_Patient);
        target.endNamespaceDecls();
        target.childAsAttributes((JAXBObject)_Patient);
        target.endAttributes();
        target.childAsElementBody((JAXBObject)_Patient);
        target.endElement();
        target.startElement("", "OrderHeaderList");
        target.childAsURIs((JAXBObject)_OrderHeaderList);
        target.endNamespaceDecls();
        target.childAsAttributes((JAXBObject)_OrderHeaderList);
        target.endAttributes();
        target.childAsElementBody((JAXBObject)_OrderHeaderList);
        target.endElement();
    }

    /**
     * Declares no namespaces at this level. The child elements get their declarations from the
     * childAsURIs calls in the body methods.
     */
    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
    }

    /**
     * On the first call it loads the ReportViewerHeader interface by name and caches it in
     * primaryInterfaceClass. If that class is absent, the call surfaces as NoClassDefFoundError
     * from classForName.
     */
    public Class getPrimaryInterface()
    {
        return (primaryInterfaceClass == null) ? (primaryInterfaceClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.ReportViewerHeader")) : primaryInterfaceClass; /* synthesized expression */
    }

    /**
     * The grammar is deserialized only on the first call and then reused through the static field.
     * Each call returns a new REDocumentDeclaration built over that one grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError whose cause is the original
     * exception. Callers, the static initializer among them, therefore need no checked-exception
     * handling, and a missing class shows up as an Error.
     */
    static Class classForName(String className)
        throws NoClassDefFoundError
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
     * Runs once, when the class is initialized. It fills jaxbVersionClass through the same cache
     * pattern that the other Class fields use.
     */
    static 
    {
        version = (GartaTro.impl.ReportViewerHeaderImpl.jaxbVersionClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.jaxbVersionClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.JAXBVersion")) : GartaTro.impl.ReportViewerHeaderImpl.jaxbVersionClass;
    }

    // State machine: the IheMode attribute, then the Patient element, then the OrderHeaderList element.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Gives the runtime the object this handler fills, which is the enclosing
         * ReportViewerHeaderImpl.
         */
        public Object owner()
        {
            return ReportViewerHeaderImpl.this;
        }

        /**
         * Handles a start tag according to the current state. A case that ends with continue has
         * changed state and reruns the switch on the same start tag. A case that ends with break
         * passes the start tag to the base class, because the current state does not accept it.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    // State 0 is left on the first event of any kind. If the flag attribute is
                    // among the current attributes, its value is taken and parsed; either way the
                    // handler moves to state 3 and looks for Patient.
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                        continue;
                    }
                    {
                        state = 3;
                        continue;
                    }

                case 3:
                    // Only a Patient start tag is accepted here. Its attributes are pushed so that
                    // state 4 can look up Patient's attributes, and popAttributes in leaveElement
                    // state 5 balances this push.
                    if(___local == "Patient" && ___uri == "")
                    {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return;
                    }
                    break;

                case 4:
                    // If an attribute of the Patient content is still unconsumed, it is consumed
                    // first. The start tag then goes to whichever handler is current after that,
                    // instead of being handled here.
                    idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // A name start tag opens the Patient content. A PatientImpl handler is spawned
                    // to read it and its result is kept in _Patient. The 5 passed in is the state
                    // this handler resumes in, where the Patient end tag is expected.
                    if(___local == "name" && ___uri == "")
                    {
                        _Patient = (PatientImpl)spawnChildFromEnterElement((GartaTro.impl.ReportViewerHeaderImpl.patientImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.patientImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.PatientImpl")) : GartaTro.impl.ReportViewerHeaderImpl.patientImplClass, 5, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;

                case 6:
                    // Accepts only the OrderHeaderList start tag and pushes its attributes for
                    // state 7. popAttributes in leaveElement state 8 balances this push.
                    if(___local == "OrderHeaderList" && ___uri == "")
                    {
                        context.pushAttributes(__atts, false);
                        state = 7;
                        return;
                    }
                    break;

                case 7:
                    // The two attribute names checked here belong to the order header list. If
                    // either is unconsumed, it is consumed and the start tag goes to the current
                    // handler.
                    idx = context.getAttribute("", "numberOfOrderHeaders");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    idx = context.getAttribute("", "studyDateLabel");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // This branch and the fallback below make the identical spawn call with resume
                    // state 8. As a result, every start tag in state 7, not only OrderHeader, goes
                    // to the list's handler.
                    if(___local == "OrderHeader" && ___uri == "")
                    {
                        _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromEnterElement((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromEnterElement((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname, __atts);
                    return;

                case 9:
                    // Once both children are complete, any further start tag belongs to the
                    // parent, so it is passed back up.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            } while(true);
        }

        /**
         * Parses the flag text after WhiteSpaceProcessor.collapse trims it and collapses inner
         * whitespace, so "  true " becomes "true" and parses to true. has_IheMode is set only
         * after a successful parse. If parsing throws, both flag fields stay unchanged and the
         * exception goes to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                _IheMode = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_IheMode = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }


        /**
         * Handles an end tag. States 5 and 8 are where the handler resumes after a spawned child
         * finishes, and in each of them only the matching end tag is accepted.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;

            do
            {
                switch(state)
                {
                // Runs the same optional flag step as in enterElement, then reruns the switch in
                // state 3. leaveElement has no case for state 3, so the end tag reaches the base
                // class.
                case 0:
                    idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                    } else
                    {
                        state = 3;
                    } 
                    continue;

                case 4:
                    // Here state 4 has no element to spawn from, so without a pending attribute
                    // the end tag goes to the base class.
                    idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    } else
                    {
                        break;
                    } 
                    return;

                // The Patient end tag pops the attributes pushed in state 3 and moves the handler
                // on to look for OrderHeaderList.
                case 5:
                    if(___local == "Patient" && ___uri == "")
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                // Checks the same two list attributes as enterElement state 7.
                case 7:
                    idx = context.getAttribute("", "numberOfOrderHeaders");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    idx = context.getAttribute("", "studyDateLabel");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    // With no pending attribute, the end tag itself spawns the OrderHeaderListImpl
                    // handler. An OrderHeaderList with no child content therefore still gets an
                    // object stored in _OrderHeaderList, and the handler resumes in state 8.
                    _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromLeaveElement((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname);
                    return;

                case 8:
                    // The OrderHeaderList end tag pops the attributes pushed in state 6 and
                    // reaches state 9, the final state.
                    if(___local == "OrderHeaderList" && ___uri == "")
                    {
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;

                // In state 9 the end tag belongs to the parent and is passed back to it.
                case 9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        /**
         * Handles the start of an attribute. In state 0, the flag's attribute moves the handler to
         * state 1, where handleText parses the value and moves on to state 2. Any other attribute
         * skips the flag by moving to state 3 and rerunning the switch.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do
            {
                switch(state)
                {
                case 0:
                    if(___local == "" && ___uri == "")
                    {
                        state = 1;
                        return;
                    } else
                    {
                        state = 3;
                        continue;
                    }

                case 4:
                    // An attribute here belongs to the Patient content. It spawns the PatientImpl
                    // handler with resume state 5, just as the name start tag does.
                    if(___local == "" && ___uri == "")
                    {
                        _Patient = (PatientImpl)spawnChildFromEnterAttribute((GartaTro.impl.ReportViewerHeaderImpl.patientImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.patientImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.PatientImpl")) : GartaTro.impl.ReportViewerHeaderImpl.patientImplClass, 5, ___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 7:
                    // Either list attribute, and also any other attribute, spawns the
                    // OrderHeaderListImpl handler with resume state 8. All three branches make the
                    // same call.
                    if(___local == "numberOfOrderHeaders" && ___uri == "")
                    {
                        _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromEnterAttribute((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname);
                        return;
                    }
                    if(___local == "studyDateLabel" && ___uri == "")
                    {
                        _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromEnterAttribute((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname);
                        return;
                    }
                    _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromEnterAttribute((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname);
                    return;

                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        /**
         * Handles the end of an attribute. State 2 closes the flag attribute that was read through
         * states 1 and 2, and the handler then waits in state 3 for Patient.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int idx;

            do
            {
                switch(state)
                {
                case 0:
                    idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        eatText0(context.eatAttribute(idx));
                        state = 3;
                    } else
                    {
                        state = 3;
                    } 
                    continue;

                case 2:
                    if(___local == "" && ___uri == "")
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 4:
                    idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    // Without a pending attribute, state 4 passes the end of an attribute to the
                    // base class.
                    break;

                case 7:
                    idx = context.getAttribute("", "numberOfOrderHeaders");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    idx = context.getAttribute("", "studyDateLabel");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    // As in leaveElement, a fall-through in state 7 spawns the order list handler
                    // from this event.
                    _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromLeaveAttribute((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, ___uri, ___local, ___qname);
                    return;

                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            } while(true);
        }

        /**
         * Handles character data. A RuntimeException from any branch goes to
         * handleUnexpectedTextException together with the text. In states without a case here, the
         * break after the switch leaves the loop, and the text is dropped without reaching the
         * base class.
         */
        public void handleText(String value)
            throws SAXException
        {
            int idx;
            try
            {
                do
                {
                    switch(state)
                    {
                    case 0:
                        idx = context.getAttribute("", "");
                        if(idx >= 0)
                        {
                            eatText0(context.eatAttribute(idx));
                            state = 3;
                            continue;
                        }
                        {
                            state = 3;
                            continue;
                        }

                    // State 1 is entered from enterAttribute for the flag, so this text is the
                    // flag's value. State 2 then waits for leaveAttribute.
                    case 1:
                        eatText0(value);
                        state = 2;
                        return;

                    case 4:
                        idx = context.getAttribute("", "");
                        if(idx >= 0)
                        {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // In state 4, text with no pending attribute is ignored.
                        return;

                    case 7:
                        idx = context.getAttribute("", "numberOfOrderHeaders");
                        if(idx >= 0)
                        {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        idx = context.getAttribute("", "studyDateLabel");
                        if(idx >= 0)
                        {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        // With neither list attribute pending, the text spawns the order list
                        // handler, which resumes in state 8.
                        _OrderHeaderList = (OrderHeaderListImpl)spawnChildFromText((GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass == null) ? (GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass = GartaTro.impl.ReportViewerHeaderImpl.classForName("GartaTro.impl.OrderHeaderListImpl")) : GartaTro.impl.ReportViewerHeaderImpl.orderHeaderListImplClass, 8, value);
                        return;

                    case 9:
                        revertToParentFromText(value);
                        return;
                    }
                    break;
                } while(true);
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Used by createUnmarshaller. Unlike the two-argument constructor, it does not set state
         * itself.
         */
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }

        /**
         * Lets a caller start the handler at a chosen state, for example 4 to begin inside the
         * Patient content. The value must be a state that the event methods handle; otherwise
         * events fall to the base class or are dropped.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
    }

}
