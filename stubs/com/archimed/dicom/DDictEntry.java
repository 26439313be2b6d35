/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/**
 * DDictEntry: one data dictionary entry: group, element, VR type code (see DDict), description and
 * value multiplicity (may be null).
 */
public class DDictEntry {

    private final int group;
    private final int element;
    private final int typeCode;
    private final String description;
    private final String vm;

    public DDictEntry(int group, int element, int typeCode, String description, String vm) {
        this.group = group;
        this.element = element;
        this.typeCode = typeCode;
        this.description = description;
        this.vm = vm;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getDescription() {
        return description;
    }

    public String getVM() {
        return vm;
    }

    public String toString() {
        return DicomObject.tagString(group, element) + " " + DDict.getVRName(typeCode) + " " + description;
    }
}
