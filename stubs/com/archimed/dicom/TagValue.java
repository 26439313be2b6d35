/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** TagValue: one attribute of a DicomObject as given by DicomObject.enumerateVRs. */
public class TagValue {

    private final int group;
    private final int element;
    private final String vr;
    private final java.util.List values;

    TagValue(int group, int element, String vr, java.util.List values) {
        this.group = group;
        this.element = element;
        this.vr = vr;
        this.values = values;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    public String getVR() {
        return vr;
    }

    public int size() {
        return values.size();
    }

    public Object getValue(int index) {
        return values.get(index);
    }

    public String toString() {
        return DicomObject.tagString(group, element) + " " + vr + " " + values;
    }
}
