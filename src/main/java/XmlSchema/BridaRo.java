/*
 * Builds separate copies of match-rule trees. A match holds a name and clauses, each clause holds
 * terms, and each term holds an attribute, operator and value. Every copy starts from a new object
 * made by one shared factory. The overloads call down the tree from match to clause to term, so
 * the copy's lists are never the original's lists. When the class is initialized it also looks up
 * four binding classes by name, and it fails with NoClassDefFoundError if any of them is missing.
 */
package XmlSchema;

import BridaRo.ObjectFactory;
import BridaRo.XmlClauseType;
import BridaRo.XmlMatchExpression;
import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class BridaRo {

    public static final int SCHEMA_VERSION_MAJOR = 1;
    public static final int SCHEMA_VERSION_MINOR = 0;
    /**
     * Method to fetch the Schema version
     */
    public static String getSchemaVersion() {
        // Adding an int to a string starts string concatenation, so 1 and 0 give "1.0" rather than
        // a numeric sum.
        return SCHEMA_VERSION_MAJOR + "." + SCHEMA_VERSION_MINOR;
    }
    // ObjectFactory
    private static final ObjectFactory mXmlObjectFactory = new ObjectFactory();

    /**
     * Deep copy method.
     */
    public static XmlMatchExpression deepCopy(XmlMatchExpression matchExpr) throws JAXBException {
        // The factory's match expression is filled through the shared deepCopyInternal, which
        // returns it as the base match type, so it has to be cast back.
        return (XmlMatchExpression) deepCopyInternal(mXmlObjectFactory.createXmlMatchExpression(), matchExpr);
    }

    public static XmlMatchType deepCopy(XmlMatchType matchType) throws JAXBException {
        return deepCopyInternal(mXmlObjectFactory.createXmlMatchType(), matchType);
    }

    /**
     * Fills the empty object it is given instead of creating one, which lets both public overloads
     * share this code. Clauses are appended in their original order, and a null orig throws
     * NullPointerException at the first getter.
     */
    private static XmlMatchType deepCopyInternal(XmlMatchType copy, XmlMatchType orig) throws JAXBException {
        copy.setName(orig.getName());

        Iterator it = orig.getClause().iterator();
        while (it.hasNext()) {
            copy.getClause().add(deepCopy((XmlClauseType) it.next()));
        }
        return copy;
    }

    /**
     * Only the terms are copied, so a clause with no terms gives an empty copy.
     */
    public static XmlClauseType deepCopy(XmlClauseType orig) throws JAXBException {
        XmlClauseType copy = mXmlObjectFactory.createXmlClauseType();

        Iterator it = orig.getTerm().iterator();
        while (it.hasNext()) {
            copy.getTerm().add(deepCopy((XmlTermType) it.next()));
        }
        return copy;
    }

    public static XmlTermType deepCopy(XmlTermType orig) throws JAXBException {
        XmlTermType copy = mXmlObjectFactory.createXmlTermType();

        copy.setAttribute(orig.getAttribute());
        copy.setOperator(orig.getOperator());
        copy.setValue(orig.getValue());

        return copy;
    }
    // ObjectFactory
    static Class objectFactoryClass;
    // DefaultJAXBContextImpl
    static Class jaxbContextImplClass;
    // ContentHandlerAdaptor
    static Class contentHandlerAdaptorClass;
    // UnmarshallingEventHandlerAdaptor
    static Class unmarshallingEventHandlerAdaptorClass;
    static {
        (BridaRo.objectFactoryClass == null ? BridaRo.objectFactoryClass = loadClass("BridaRo.ObjectFactory") : BridaRo.objectFactoryClass).getName();
        (BridaRo.jaxbContextImplClass == null ? BridaRo.jaxbContextImplClass = loadClass("XmlSchema.generated.impl.runtime.DefaultJAXBContextImpl") : BridaRo.jaxbContextImplClass).getName();
        (BridaRo.contentHandlerAdaptorClass == null ? BridaRo.contentHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.ContentHandlerAdaptor") : BridaRo.contentHandlerAdaptorClass).getName();
        (BridaRo.unmarshallingEventHandlerAdaptorClass == null ? BridaRo.unmarshallingEventHandlerAdaptorClass = loadClass("XmlSchema.generated.impl.runtime.UnmarshallingEventHandlerAdaptor") : BridaRo.unmarshallingEventHandlerAdaptorClass).getName();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Because this Error is raised from the static initializer, the first use of the class
            // fails, and the ClassNotFoundException is kept as its cause.
            throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }
}
