package com.syrobex.patientsearch.lib;

import org.apache.commons.lang.enums.EnumUtils;

/**
 * Typed enumeration built on commons-lang Enum. Each constant registers itself under its name, so
 * getInstance can find it by that string.
 */
public class PatientNameTreatment extends org.apache.commons.lang.enums.Enum {
    
    public static final PatientNameTreatment DICOM_COMMA = new PatientNameTreatment("dicom_comma");
    
    public static final PatientNameTreatment WILDCARD_COMMA = new PatientNameTreatment("wildcard_comma");

    
    public PatientNameTreatment(String name) {
        super(name);
    }
    
    /**
     * Retrieve el Enum instance by name
     * @param name el Enum name
     * @return el Enum instance
     */
    public static PatientNameTreatment getInstance(String name) {
        // Looks up the constant registered under name. Unknown names return null rather than
        // throwing. The class object is cached on first use.
        return (PatientNameTreatment) EnumUtils.getEnum(patientNameTreatmentClass != null ? patientNameTreatmentClass : (patientNameTreatmentClass = loadClass("com.syrobex.patientsearch.lib.PatientNameTreatment")), name);
    }
    static Class patientNameTreatmentClass;
    // Loads a class by name, turning a missing class into a NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // Keeps the ClassNotFoundException as the cause so the missing class name stays
            // visible.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
}
