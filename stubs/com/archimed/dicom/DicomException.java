/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** DicomException: an error in a DICOM data set, dictionary lookup, or DICOM stream. */
public class DicomException extends Exception {

    public DicomException() {
        super();
    }

    public DicomException(String message) {
        super(message);
    }
}
