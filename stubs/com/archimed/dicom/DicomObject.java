/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * DicomObject: a DICOM data set. Attributes are named either by DDict index ("dname") or by
 * group/element (the _ge forms); each holds a list of values (multi-valued attributes), sequence
 * items being nested DicomObjects. Values are kept as Java objects by VR: String (AE AS CS DT LO
 * LT SH ST TM UI UT), Person (PN), DDate or DDateRange (DA), Integer (IS US SS AT), Long (UL SL),
 * Float (DS unless Jdt.setDSAsString(true), FL), Double (FD), byte[] (OB OW OF UN), DicomObject
 * (SQ items). read/write handle DICOM Part 10 files (preamble, "DICM", file meta information) and
 * bare data sets, in implicit VR little endian, explicit VR little endian and explicit VR big
 * endian.
 */
public class DicomObject {

    /** One attribute: tag, VR and values. */
    static final class Attribute {
        final int group;
        final int element;
        String vr;
        final List values = new ArrayList();
        /** Encapsulated (compressed) pixel data: values are the fragments, the first the offset table. */
        boolean encapsulated;
        /** For a sequence read from a stream: the stream offset of each item's tag. */
        List itemOffsets;

        Attribute(int group, int element, String vr) {
            this.group = group;
            this.element = element;
            this.vr = vr;
        }

        Attribute copy() {
            Attribute a = new Attribute(group, element, vr);
            a.values.addAll(values);
            a.encapsulated = encapsulated;
            return a;
        }
    }

    /** Attributes in ascending tag order, keyed by (group << 16 | element). */
    final TreeMap attributes = new TreeMap();

    private DicomObject fileMetaInformation;

    public DicomObject() {
    }

    static Long key(int group, int element) {
        return new Long(((long) (group & 0xffff) << 16) | (element & 0xffff));
    }

    static String tagString(int group, int element) {
        return "(" + hex4(group) + "," + hex4(element) + ")";
    }

    static String hex4(int v) {
        String s = Integer.toHexString(v & 0xffff).toUpperCase();
        return "0000".substring(s.length()) + s;
    }

    // ------------------------------------------------------------------ access by index

    private static DDictEntry entry(int dname) throws DicomException {
        DDictEntry entry = DDict.getEntry(dname);
        if (entry == null) {
            throw new DicomException("Unknown DDict index: " + dname);
        }
        return entry;
    }

    private static DDictEntry entryOrNull(int dname) {
        return DDict.getEntry(dname);
    }

    public void set(int dname, Object value) throws DicomException {
        DDictEntry e = entry(dname);
        set_ge(e.getGroup(), e.getElement(), value);
    }

    public void set(int dname, Object value, int index) throws DicomException {
        DDictEntry e = entry(dname);
        set_ge(e.getGroup(), e.getElement(), value, index);
    }

    /** Appends a value to the attribute (creating it if absent). */
    public void append(int dname, Object value) throws DicomException {
        DDictEntry e = entry(dname);
        set_ge(e.getGroup(), e.getElement(), value, Math.max(0, getSize_ge(e.getGroup(), e.getElement())));
    }

    public Object get(int dname) {
        return get(dname, 0);
    }

    public Object get(int dname, int index) {
        DDictEntry e = entryOrNull(dname);
        return e == null ? null : get_ge(e.getGroup(), e.getElement(), index);
    }

    public String getS(int dname) throws DicomException {
        return getS(dname, 0);
    }

    public String getS(int dname, int index) throws DicomException {
        DDictEntry e = entry(dname);
        return getS_ge(e.getGroup(), e.getElement(), index);
    }

    /** The value as int, Integer.MAX_VALUE when the attribute or value is absent. */
    public int getI(int dname) throws DicomException {
        return getI(dname, 0);
    }

    public int getI(int dname, int index) throws DicomException {
        DDictEntry e = entry(dname);
        return getI_ge(e.getGroup(), e.getElement(), index);
    }

    /** The number of values, -1 when the attribute is absent. */
    public int getSize(int dname) {
        DDictEntry e = entryOrNull(dname);
        return e == null ? -1 : getSize_ge(e.getGroup(), e.getElement());
    }

    /** Removes the attribute. */
    public void deleteItem(int dname) {
        DDictEntry e = entryOrNull(dname);
        if (e != null) {
            deleteItem_ge(e.getGroup(), e.getElement());
        }
    }

    /** Removes one value of the attribute. */
    public void deleteItem(int dname, int index) {
        DDictEntry e = entryOrNull(dname);
        if (e != null) {
            deleteItem_ge(e.getGroup(), e.getElement(), index);
        }
    }

    // ------------------------------------------------------------------ access by group/element

    Attribute attribute(int group, int element) {
        return (Attribute) attributes.get(key(group, element));
    }

    /**
     * Replaces all values of the attribute by this one (an array: by its elements; null: the
     * attribute is present but empty).
     */
    public void set_ge(int group, int element, Object value) throws DicomException {
        Attribute a = attribute(group, element);
        Object first = value instanceof Object[] && ((Object[]) value).length > 0 ? ((Object[]) value)[0] : value;
        String vr = a != null ? a.vr : vrFor(group, element, first);
        Attribute n = new Attribute(group, element, vr);
        if (value instanceof Object[]) {
            // an array gives the attribute all its values at once (a multi-valued attribute)
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                n.values.add(convert(n, values[i]));
            }
        } else if (value instanceof int[] || value instanceof float[] || value instanceof double[]) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                n.values.add(convert(n, java.lang.reflect.Array.get(value, i)));
            }
        } else if (value != null) {
            n.values.add(convert(n, value));
        }
        attributes.put(key(group, element), n);
    }

    /** Sets the value at index (index == number of values appends), creating the attribute if absent. */
    public void set_ge(int group, int element, Object value, int index) throws DicomException {
        Attribute a = attribute(group, element);
        if (a == null) {
            a = new Attribute(group, element, vrFor(group, element, value));
            attributes.put(key(group, element), a);
        }
        if (index < 0 || index > a.values.size()) {
            throw new DicomException("Value index " + index + " out of range for " + tagString(group, element)
                    + " with " + a.values.size() + " values");
        }
        Object v = convert(a, value);
        if (index == a.values.size()) {
            a.values.add(v);
        } else {
            a.values.set(index, v);
        }
    }

    public Object get_ge(int group, int element) {
        return get_ge(group, element, 0);
    }

    public Object get_ge(int group, int element, int index) {
        Attribute a = attribute(group, element);
        if (a == null || index < 0 || index >= a.values.size()) {
            return null;
        }
        return a.values.get(index);
    }

    public String getS_ge(int group, int element) throws DicomException {
        return getS_ge(group, element, 0);
    }

    public String getS_ge(int group, int element, int index) throws DicomException {
        return toS(get_ge(group, element, index));
    }

    public int getI_ge(int group, int element) throws DicomException {
        return getI_ge(group, element, 0);
    }

    public int getI_ge(int group, int element, int index) throws DicomException {
        Object v = get_ge(group, element, index);
        if (v == null) {
            return Integer.MAX_VALUE;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = toS(v).trim();
        if (s.length() == 0) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException ex) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException ex2) {
                throw new DicomException("Not an integer value in " + tagString(group, element) + ": " + s);
            }
        }
    }

    public int getSize_ge(int group, int element) {
        Attribute a = attribute(group, element);
        return a == null ? -1 : a.values.size();
    }

    public void deleteItem_ge(int group, int element) {
        attributes.remove(key(group, element));
    }

    public void deleteItem_ge(int group, int element, int index) {
        Attribute a = attribute(group, element);
        if (a != null && index >= 0 && index < a.values.size()) {
            a.values.remove(index);
        }
    }

    /** Whether the attribute is present (possibly empty). */
    public boolean contains_ge(int group, int element) {
        return attribute(group, element) != null;
    }

    // ------------------------------------------------------------------ values

    /** The VR of a new attribute: from the dictionary, else from the tag's kind and the value's type. */
    static String vrFor(int group, int element, Object value) {
        String vr = DDict.getVR(group, element);
        if (vr != null) {
            return vr;
        }
        if (element == 0) {
            return "UL";
        }
        if ((group & 1) == 1 && element >= 0x10 && element <= 0xff) {
            return "LO";
        }
        return vrOfValue(value);
    }

    static String vrOfValue(Object value) {
        if (value instanceof DicomObject) return "SQ";
        if (value instanceof Person) return "PN";
        if (value instanceof DDate || value instanceof DDateRange) return "DA";
        if (value instanceof Integer || value instanceof Short) return "SL";
        if (value instanceof Long) return "UL";
        if (value instanceof Float) return "FL";
        if (value instanceof Double) return "FD";
        if (value instanceof String) return ((String) value).length() > 64 ? "UT" : "LO";
        return "UN";
    }

    /** Converts a value given to set into the type kept for the attribute's VR. */
    static Object convert(Attribute a, Object value) throws DicomException {
        if (value == null) {
            throw new DicomException("Null value for " + tagString(a.group, a.element));
        }
        String vr = a.vr;
        try {
            if ("SQ".equals(vr)) {
                if (!(value instanceof DicomObject)) {
                    throw new DicomException("Sequence item must be a DicomObject: " + tagString(a.group, a.element));
                }
                return value;
            }
            if (value instanceof byte[]) {
                return value;
            }
            if ("PN".equals(vr)) {
                return value instanceof Person ? value : new Person(value.toString());
            }
            if ("DA".equals(vr)) {
                if (value instanceof DDate || value instanceof DDateRange) return value;
                String s = value.toString().trim();
                return s.indexOf('-') >= 0 ? (Object) new DDateRange(s) : (Object) new DDate(s);
            }
            if ("IS".equals(vr) || "US".equals(vr) || "SS".equals(vr) || "AT".equals(vr)) {
                if (value instanceof Number) return new Integer(((Number) value).intValue());
                String s = value.toString().trim();
                try {
                    return new Integer(Integer.parseInt(s.startsWith("+") ? s.substring(1) : s));
                } catch (NumberFormatException ex) {
                    if ("IS".equals(vr)) return value.toString();
                    throw ex;
                }
            }
            if ("UL".equals(vr) || "SL".equals(vr)) {
                if (value instanceof Number) return new Long(((Number) value).longValue());
                return new Long(Long.parseLong(value.toString().trim()));
            }
            if ("DS".equals(vr)) {
                if (Jdt.getDSAsString()) {
                    return value instanceof String ? value : formatDS(((Number) value).doubleValue());
                }
                if (value instanceof Number) return new Float(((Number) value).floatValue());
                String s = value.toString().trim();
                try {
                    return new Float(Float.parseFloat(s));
                } catch (NumberFormatException ex) {
                    return s;
                }
            }
            if ("FL".equals(vr)) {
                if (value instanceof Number) return new Float(((Number) value).floatValue());
                return new Float(Float.parseFloat(value.toString().trim()));
            }
            if ("FD".equals(vr)) {
                if (value instanceof Number) return new Double(((Number) value).doubleValue());
                return new Double(Double.parseDouble(value.toString().trim()));
            }
            if ("OB".equals(vr) || "OW".equals(vr) || "OF".equals(vr) || "UN".equals(vr)) {
                if (value instanceof String) return ((String) value).getBytes("ISO-8859-1");
                return value;
            }
            if (value instanceof DicomObject) {
                throw new DicomException("A DicomObject is not a value of VR " + vr + " " + tagString(a.group, a.element));
            }
            return value.toString();
        } catch (NumberFormatException ex) {
            throw new DicomException("Illegal value for " + vr + " " + tagString(a.group, a.element) + ": " + value);
        } catch (ClassCastException ex) {
            throw new DicomException("Illegal value for " + vr + " " + tagString(a.group, a.element) + ": " + value);
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new DicomException(ex.getMessage());
        }
    }

    static String formatDS(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        String s = Double.toString(d);
        if (s.length() > 16) {
            s = Float.toString((float) d);
        }
        return s;
    }

    static String toS(Object v) {
        if (v == null) return null;
        if (v instanceof String) return (String) v;
        if (v instanceof Person) return ((Person) v).toDICOMString();
        if (v instanceof DDate) return ((DDate) v).toDICOMString();
        if (v instanceof DDateRange) return ((DDateRange) v).toDICOMString();
        if (v instanceof Float) return formatDS(((Float) v).doubleValue());
        if (v instanceof byte[]) {
            try {
                return DicomCodec.trimValue(new String((byte[]) v, "ISO-8859-1"), false);
            } catch (java.io.UnsupportedEncodingException ex) {
                return new String((byte[]) v);
            }
        }
        return v.toString();
    }

    // ------------------------------------------------------------------ groups and whole object

    public DicomObject getFileMetaInformation() {
        return fileMetaInformation;
    }

    public void setFileMetaInformation(DicomObject fileMetaInformation) {
        this.fileMetaInformation = fileMetaInformation;
    }

    /** Removes all attributes of the data set (the file meta information stays). */
    public void clear() {
        attributes.clear();
    }

    /** Copies every attribute of the other object into this one, replacing those with the same tag. */
    public void addGroups(DicomObject other) {
        for (Iterator it = other.attributes.values().iterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            attributes.put(key(a.group, a.element), a.copy());
        }
    }

    /** A new object holding copies of the attributes of one group. */
    public DicomObject copyGroup(int group) {
        DicomObject result = new DicomObject();
        for (Iterator it = attributes.values().iterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            if (a.group == group) {
                result.attributes.put(key(a.group, a.element), a.copy());
            }
        }
        return result;
    }

    /** The number of attributes at the top level. */
    public int numberOfElements() {
        return attributes.size();
    }

    /**
     * The attributes in ascending tag order as TagValue objects; with withFileMeta the file meta
     * information's attributes come first.
     */
    public Enumeration enumerateVRs(boolean withFileMeta) {
        List list = new ArrayList();
        if (withFileMeta && fileMetaInformation != null) {
            addTagValues(fileMetaInformation, list);
        }
        addTagValues(this, list);
        return Collections.enumeration(list);
    }

    private static void addTagValues(DicomObject o, List list) {
        for (Iterator it = o.attributes.values().iterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            list.add(new TagValue(a.group, a.element, a.vr, Collections.unmodifiableList(new ArrayList(a.values))));
        }
    }

    /** Prints the file meta information and the data set, one attribute a line, items indented. */
    public void dumpVRs(OutputStream out) throws IOException {
        dumpVRs(out, false);
    }

    public void dumpVRs(OutputStream out, boolean withPixelData) throws IOException {
        PrintStream ps = out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
        if (fileMetaInformation != null) {
            fileMetaInformation.dump(ps, "", withPixelData);
        }
        dump(ps, "", withPixelData);
        ps.flush();
        if (ps.checkError()) {
            throw new IOException("Error writing the dump");
        }
    }

    private void dump(PrintStream ps, String indent, boolean withPixelData) {
        for (Iterator it = attributes.values().iterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            int dname = DDict.lookupDDict(a.group, a.element);
            String desc = dname == DDict.UNKNOWN ? "" : DDict.getDescription(dname);
            StringBuffer line = new StringBuffer();
            line.append(indent).append(tagString(a.group, a.element)).append(' ').append(a.vr).append(' ');
            if ("SQ".equals(a.vr)) {
                line.append("(").append(a.values.size()).append(" items)");
            } else {
                for (int i = 0; i < a.values.size(); i++) {
                    Object v = a.values.get(i);
                    if (i > 0) line.append('\\');
                    if (v instanceof byte[]) {
                        byte[] b = (byte[]) v;
                        if (withPixelData || b.length <= 32) {
                            line.append(hexBytes(b));
                        } else {
                            line.append("<").append(b.length).append(" bytes>");
                        }
                    } else {
                        line.append('[').append(toS(v)).append(']');
                    }
                }
            }
            line.append("  # ").append(desc);
            ps.println(line);
            if ("SQ".equals(a.vr)) {
                for (int i = 0; i < a.values.size(); i++) {
                    ps.println(indent + "  (FFFE,E000) item " + (i + 1));
                    ((DicomObject) a.values.get(i)).dump(ps, indent + "    ", withPixelData);
                }
            }
        }
    }

    private static String hexBytes(byte[] b) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) s.append(' ');
            String h = Integer.toHexString(b[i] & 0xff);
            s.append(h.length() == 1 ? "0" + h : h);
        }
        return s.toString();
    }

    public String toString() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            dumpVRs(bos);
        } catch (IOException ex) {
            return super.toString();
        }
        return bos.toString();
    }

    // ------------------------------------------------------------------ reading and writing

    /** Reads a Part 10 file or a bare data set (transfer syntax detected), with pixel data. */
    public void read(InputStream in) throws IOException, DicomException {
        read(in, true);
    }

    /**
     * Reads a Part 10 file or a bare data set from the stream into this object (after clearing it).
     * With readPixelData false, reading stops before the pixel data (7FE0,0010).
     */
    public void read(InputStream in, boolean readPixelData) throws IOException, DicomException {
        new DicomCodec.Reader(in, readPixelData, null).readInto(this);
    }

    /**
     * Writes the object: with fileMeta true as a Part 10 file (preamble, "DICM", file meta
     * information, then the data set in the transfer syntax the meta information names, implicit VR
     * little endian if none); else the bare data set in implicit VR little endian.
     */
    public void write(OutputStream out, boolean fileMeta) throws IOException, DicomException {
        int ts = 8193;
        if (fileMeta) {
            ts = DicomCodec.metaTransferSyntax(this, 8193);
        }
        write(out, true, ts, false, fileMeta);
    }

    /**
     * Writes the object in the given transfer syntax (8193, 8194 or 8195): sequences and items with
     * undefined length if seqUndefined, group length elements if groupLengths, and as a Part 10 file
     * (preamble, "DICM", file meta information naming this transfer syntax) if fileMeta.
     */
    public void write(OutputStream out, boolean seqUndefined, int transferSyntax, boolean groupLengths,
            boolean fileMeta) throws IOException, DicomException {
        DicomCodec.Writer w = new DicomCodec.Writer(transferSyntax, seqUndefined, groupLengths);
        byte[] bytes = w.encodeFile(this, fileMeta);
        out.write(bytes);
        out.flush();
    }

    /**
     * The offset in the stream this object was read from of the item tag of item itemIndex of the
     * sequence dname (as DICOMDIR record offsets), -1 if unknown.
     */
    public long getOffset(int dname, int itemIndex) {
        DDictEntry e = DDict.getEntry(dname);
        Attribute a = e == null ? null : attribute(e.getGroup(), e.getElement());
        if (a == null || a.itemOffsets == null || itemIndex < 0 || itemIndex >= a.itemOffsets.size()) {
            return -1;
        }
        return ((Long) a.itemOffsets.get(itemIndex)).longValue();
    }

    /**
     * The byte offset, in the stream that write(out, true, transferSyntax, groupLengths, fileMeta)
     * produces, of the item tag of item itemIndex of the sequence dname (as DICOMDIR record offsets).
     */
    public long calculateOffset(int dname, int itemIndex, int transferSyntax, boolean groupLengths,
            boolean fileMeta) {
        DDictEntry e = DDict.getEntry(dname);
        if (e == null) {
            return -1;
        }
        try {
            DicomCodec.Writer w = new DicomCodec.Writer(transferSyntax, true, groupLengths);
            w.watch(this, e.getGroup(), e.getElement(), itemIndex);
            w.encodeFile(this, fileMeta);
            return w.watchedOffset();
        } catch (DicomException ex) {
            return -1;
        }
    }
}
