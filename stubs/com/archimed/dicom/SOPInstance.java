/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** SOPInstance: access to the UID table for SOP class and well-known SOP instance UIDs. */
public class SOPInstance {

    private SOPInstance() {
    }

    public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
        return UID.getUIDEntry(constant);
    }
}
