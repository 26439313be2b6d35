/*
 * Declares what a serialization protocol offers: a name made of major and minor version, the
 * classes and exceptions it carries, their transfer classes and objects, and class-name
 * resolution.
 */
package com.syrobex.lib.serialization.protocol;

import java.util.List;

public interface Protocol {
    public String getName();

    public String getMajorVersion();

    public String getMinorVersion();

    public boolean knows(String className);

    public boolean knowsException(String className);

    public Object getTransferObject(Object o);

    public Class getTransferClass(Class c);

    public String resolveClassName(String className);

    public List getTransferClasses();
    
    public List getKnownClasses();
    
    public List getKnownExceptions();
    
    public Class getServiceClass();
}
