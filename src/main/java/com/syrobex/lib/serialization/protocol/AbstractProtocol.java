/*
 * Base for protocols that map application classes to transfer classes, record exception class
 * names, and translate renamed class names in both directions. The constructor registers each
 * instance with the ProtocolCatalog singleton and records the four library exception types.
 * Subclasses then add transfer classes and renames, and supply the minor version and service
 * class.
 */
package com.syrobex.lib.serialization.protocol;

import LandeNor.DebugManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Base class for Protocols. Subclasses provide the constructor and add their transfer class
 * associations.
 * 
 */
public abstract class AbstractProtocol implements Protocol {
    /**
     * Keyed by fully qualified class name; the TreeMap keeps keys sorted, so getKnownClasses and
     * getTransferClasses list entries in that name order.
     */
    private Map mTransferClasses = new TreeMap();
    /**
     * Holds new name to old name, while mOldClassNames holds the reverse; setNewClassName writes
     * both together.
     */
    private Map mNewClassNames = new HashMap();
    private Map mOldClassNames = new HashMap();
    private Set mExceptions = new HashSet();
    /**
     * Lazily loaded class references shared by all instances and filled on first construction.
     */
    static Class serviceExceptionClass;
    static Class authorizationExceptionClass;
    static Class communicationExceptionClass;
    static Class unsupportedProtocolExceptionClass;

    public AbstractProtocol() {
        // Registration runs before the subclass constructor body. It still works because
        // getMajorVersion reads only the runtime class name. A second instance of the same class
        // replaces the first in the catalog.
        ProtocolCatalog.getInstance().addProtocol(this);
        addException(serviceExceptionClass == null ? serviceExceptionClass = classForName("com.syrobex.lib.serialization.exception.ServiceException")
                : serviceExceptionClass);
        addException(authorizationExceptionClass == null ? authorizationExceptionClass = classForName("com.syrobex.lib.serialization.exception.AuthorizationException")
                : authorizationExceptionClass);
        addException(communicationExceptionClass == null ? communicationExceptionClass = classForName("com.syrobex.lib.serialization.exception.CommunicationException")
                : communicationExceptionClass);
        addException(unsupportedProtocolExceptionClass == null ? unsupportedProtocolExceptionClass = classForName("com.syrobex.lib.serialization.exception.UnsupportedProtocolException")
                : unsupportedProtocolExceptionClass);
    }

    protected void addTransferClass(Class c, Class tc) {
        DebugManager.getDefault().printDebug(getName() + " transfer object for " + c.getName() + ": " + tc.getName());
        mTransferClasses.put(c.getName(), tc);
    }

    protected void addException(Class e) {
        mExceptions.add(e.getName());
    }

    protected void setNewClassName(Class oldClass, String newName) {
        // Maps from the new name to the old name
        mNewClassNames.put(newName, oldClass.getName());
        // Maps from the old name to the new name
        mOldClassNames.put(oldClass.getName(), newName);
    }

    protected static String getUnqualifiedClassName(String fullyQualifiedClassName) {
        // When there is no dot, lastIndexOf returns -1 and the whole name comes back; a.b.Proto
        // yields Proto.
        return fullyQualifiedClassName.substring(fullyQualifiedClassName.lastIndexOf('.') + 1);
    }

    public List getKnownClasses() {
        return new ArrayList(mTransferClasses.keySet());
    }

    public List getKnownExceptions() {
        return new ArrayList(mExceptions);
    }

    public List getTransferClasses() {
        return new ArrayList(mTransferClasses.values());
    }

    public boolean knows(String className) {
        return mTransferClasses.containsKey(className);
    }

    public boolean knowsException(String className) {
        return mExceptions.contains(className);
    }

    public Class getTransferClass(Class c) {
        // Lookup is by exact class name, so a subclass of a registered class counts as unknown.
        if (!knows(c.getName())) {
            throw new IllegalArgumentException("Class " + c.getName() + "is unknown to Protocol " + getName());
        }

        return (Class) mTransferClasses.get(c.getName());
    }

    public Object getTransferObject(Object o) {
        String className = o.getClass().getName();

        if (!knows(className)) {
            throw new IllegalArgumentException("Class " + className + "is unknown to Protocol " + getName());
        }

        Class c = (Class) mTransferClasses.get(className);
        try {
            // Needs a public constructor whose single parameter type is exactly the object's
            // runtime class; any lookup or construction failure is logged and rethrown as
            // IllegalArgumentException.
            Constructor cons = c.getConstructor(o.getClass());
            return cons.newInstance(o);
        } catch (Exception e) {
            String msg = "Cannot create transfer object for class " + o.getClass();
            DebugManager.getDefault().printException(msg, e);
            throw new IllegalArgumentException(msg + ": " + e.getMessage());
        }
    }

    public String resolveClassName(String className) {
        // New names are checked first. After setNewClassName(a.Foo, "b.Foo"), resolving b.Foo
        // gives a.Foo and resolving a.Foo gives b.Foo; unmapped names pass through unchanged.
        if (mNewClassNames.containsKey(className)) {
            return (String) mNewClassNames.get(className);
        }

        if (mOldClassNames.containsKey(className)) {
            return (String) mOldClassNames.get(className);
        }
        return className;
    }

    public String getMajorVersion() {
        return getUnqualifiedClassName(this.getClass().getName());
    }

    public String getName() {
        // A protocol class Proto with minor version 0 is named Proto.0; ProtocolCatalog splits at
        // the first dot to get back the major version.
        return getMajorVersion() + "." + getMinorVersion();
    }
    
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked NoClassDefFoundError that carries the
            // original exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
