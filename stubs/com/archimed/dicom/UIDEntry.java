/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** UIDEntry: one entry of the UID table: its constant, UID string, description and kind. */
public class UIDEntry {

    private final int constant;
    private final String value;
    private final String name;
    private final String type;

    public UIDEntry(int constant, String value, String name, String type) {
        this.constant = constant;
        this.value = value;
        this.name = name;
        this.type = type;
    }

    public int getConstant() {
        return constant;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** "TS" transfer syntax, "SC" SOP class, "MC" meta SOP class, "SI" well-known SOP instance, "AC" application context. */
    public String getType() {
        return type;
    }

    public String toString() {
        return value + " (" + name + ")";
    }
}
