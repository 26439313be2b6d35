/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/** TagReadEvent: the attribute header a DicomReader has just read, and what to do with its value. */
public class TagReadEvent {

    /** Read the value into the data set (the default). */
    public static final int READ = 1;
    /** Skip the value: it is not put into the data set. */
    public static final int SKIP = 2;

    private final DicomObject dicomObject;
    private final int group;
    private final int element;
    private final long length;
    private int dataReadStatus = READ;

    TagReadEvent(DicomObject dicomObject, int group, int element, long length) {
        this.dicomObject = dicomObject;
        this.group = group;
        this.element = element;
        this.length = length;
    }

    /** The data set being read (with its file meta information, if the stream had one). */
    public DicomObject getDicomObject() {
        return dicomObject;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    public long getLength() {
        return length;
    }

    public void setDataReadStatus(int status) {
        this.dataReadStatus = status;
    }

    public int getDataReadStatus() {
        return dataReadStatus;
    }
}
