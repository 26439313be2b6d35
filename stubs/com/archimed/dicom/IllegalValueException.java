/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** IllegalValueException: a value that does not fit the attribute or protocol field it is given to. */
public class IllegalValueException extends Exception {

    public IllegalValueException() {
        super();
    }

    public IllegalValueException(String message) {
        super(message);
    }
}
