/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/**
 * TagReadListener: told by a DicomReader when the header (tag, VR, length) of an attribute it
 * listens to has been read, before the value; it may tell the reader to skip the value.
 */
public interface TagReadListener {

    void afterHeader(TagReadEvent evt);
}
