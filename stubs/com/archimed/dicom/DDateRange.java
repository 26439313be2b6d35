/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/**
 * DDateRange: a DICOM date range as used in queries, "YYYYMMDD-YYYYMMDD"; either end may be open
 * ("-YYYYMMDD", "YYYYMMDD-"), and is then null.
 */
public class DDateRange {

    private final DDate date1;
    private final DDate date2;

    public DDateRange(String range) {
        String s = range == null ? "" : range.trim();
        int dash = s.indexOf('-');
        if (dash < 0) {
            date1 = toDate(s);
            date2 = date1;
        } else {
            date1 = toDate(s.substring(0, dash));
            date2 = toDate(s.substring(dash + 1));
        }
    }

    public DDateRange(DDate date1, DDate date2) {
        this.date1 = date1;
        this.date2 = date2;
    }

    private static DDate toDate(String s) {
        return s.trim().length() == 0 ? null : new DDate(s);
    }

    public DDate getDate1() {
        return date1;
    }

    public DDate getDate2() {
        return date2;
    }

    public String toDICOMString() {
        return (date1 == null ? "" : date1.toDICOMString()) + "-" + (date2 == null ? "" : date2.toDICOMString());
    }

    public String toString() {
        return toDICOMString();
    }
}
