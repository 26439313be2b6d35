/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** Jdt: the toolkit's global settings and version. */
public class Jdt {

    private static boolean dsAsString = false;

    private Jdt() {
    }

    /** The version of this replacement toolkit. */
    public static String getVersion() {
        return "stub-1.0";
    }

    /**
     * Whether decimal string (DS) values are kept as String (true) or converted to Float (false)
     * when set or read. Off by default (the viewer turns it off at start as well).
     */
    public static void setDSAsString(boolean asString) {
        dsAsString = asString;
    }

    public static boolean getDSAsString() {
        return dsAsString;
    }
}
