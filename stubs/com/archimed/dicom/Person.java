/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

/**
 * Person: a DICOM person name (VR PN), "Family^Given^Middle^Prefix^Suffix", with its alphabetic
 * components as fields (empty strings when absent) and its DICOM string form.
 */
public class Person {

    public String familyName = "";
    public String givenName = "";
    public String middleName = "";
    public String prefix = "";
    public String suffix = "";

    /** Ideographic and phonetic representations ("=..."), kept as read. */
    private String otherGroups = "";

    public Person(String dicomName) {
        if (dicomName == null) {
            return;
        }
        String s = dicomName.trim();
        int eq = s.indexOf('=');
        if (eq >= 0) {
            otherGroups = s.substring(eq);
            s = s.substring(0, eq);
        }
        String[] parts = s.split("\\^", -1);
        if (parts.length > 0) familyName = parts[0].trim();
        if (parts.length > 1) givenName = parts[1].trim();
        if (parts.length > 2) middleName = parts[2].trim();
        if (parts.length > 3) prefix = parts[3].trim();
        if (parts.length > 4) suffix = parts[4].trim();
    }

    public Person(String familyName, String givenName, String middleName, String prefix, String suffix) {
        this.familyName = familyName == null ? "" : familyName;
        this.givenName = givenName == null ? "" : givenName;
        this.middleName = middleName == null ? "" : middleName;
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
    }

    /** The DICOM form, without trailing empty components. */
    public String toDICOMString() {
        String[] parts = { familyName, givenName, middleName, prefix, suffix };
        int last = parts.length - 1;
        while (last > 0 && (parts[last] == null || parts[last].length() == 0)) {
            last--;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i <= last; i++) {
            if (i > 0) buf.append('^');
            buf.append(parts[i] == null ? "" : parts[i]);
        }
        buf.append(otherGroups);
        return buf.toString();
    }

    public String toString() {
        return toDICOMString();
    }

    public boolean equals(Object o) {
        return o instanceof Person && ((Person) o).toDICOMString().equals(toDICOMString());
    }

    public int hashCode() {
        return toDICOMString().hashCode();
    }
}
