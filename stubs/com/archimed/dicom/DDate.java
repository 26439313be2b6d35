/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/**
 * DDate: a DICOM date (VR DA), "YYYYMMDD". The old form "YYYY.MM.DD" is read as well; other
 * text (e.g. a query wildcard) is kept as given.
 */
public class DDate {

    private final String value;

    public DDate(String dicomDate) {
        String s = dicomDate == null ? "" : dicomDate.trim();
        if (s.length() == 10 && s.charAt(4) == '.' && s.charAt(7) == '.') {
            s = s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10);
        }
        value = s;
    }

    public String toDICOMString() {
        return value;
    }

    /** True when the date is empty (an open end of a range). */
    public boolean isEmpty() {
        return value.length() == 0;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof DDate && ((DDate) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
