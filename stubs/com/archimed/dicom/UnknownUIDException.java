/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** UnknownUIDException: a UID string or UID constant that the UID table does not know. */
public class UnknownUIDException extends Exception {

    public UnknownUIDException() {
        super();
    }

    public UnknownUIDException(String message) {
        super(message);
    }
}
