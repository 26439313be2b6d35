/*
 * Part of the small working replacement for the commercial com.archimed.dicom toolkit, which no
 * registry serves; written from the callers in this tree, not from the vendor's code. Encoding
 * per the DICOM standard (PS3.5, PS3.10).
 */
package com.archimed.dicom;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * DicomCodec: the encoder and decoder behind DicomObject.read/write and DicomReader (part of this
 * replacement toolkit, not a class of the original): DICOM Part 10 files and bare data sets per
 * PS3.5 (data elements, value encoding, sequences of defined and undefined length, encapsulated
 * pixel data) and PS3.10 (preamble, "DICM", file meta information).
 */
final class DicomCodec {

    static final int IMPLICIT_LE = 8193;
    static final int EXPLICIT_LE = 8194;
    static final int EXPLICIT_BE = 8195;
    static final int DEFLATED_EXPLICIT_LE = 8201;

    static final int ITEM = 0xFFFEE000;
    static final int ITEM_DELIMITATION = 0xFFFEE00D;
    static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    static final long UNDEFINED = 0xFFFFFFFFL;

    /** Implementation class UID written when the file meta information names none. */
    static final String IMPLEMENTATION_CLASS_UID = "1.2.840.114202.5.2";

    private DicomCodec() {
    }

    static boolean isLongVR(String vr) {
        return "OB".equals(vr) || "OW".equals(vr) || "OF".equals(vr) || "SQ".equals(vr) || "UT".equals(vr)
                || "UN".equals(vr) || "OD".equals(vr) || "OL".equals(vr) || "UC".equals(vr) || "UR".equals(vr)
                || "OV".equals(vr) || "SV".equals(vr) || "UV".equals(vr);
    }

    static boolean isStringVR(String vr) {
        return "AE".equals(vr) || "AS".equals(vr) || "CS".equals(vr) || "DA".equals(vr) || "DS".equals(vr)
                || "DT".equals(vr) || "IS".equals(vr) || "LO".equals(vr) || "LT".equals(vr) || "PN".equals(vr)
                || "SH".equals(vr) || "ST".equals(vr) || "TM".equals(vr) || "UI".equals(vr) || "UT".equals(vr)
                || "UC".equals(vr) || "UR".equals(vr);
    }

    static boolean isTextVR(String vr) {
        return "LT".equals(vr) || "ST".equals(vr) || "UT".equals(vr) || "UR".equals(vr);
    }

    static boolean isValidVR(int c1, int c2) {
        return c1 >= 'A' && c1 <= 'Z' && c2 >= 'A' && c2 <= 'Z';
    }

    /** Removes the padding of a string value: trailing spaces and NULs, and leading spaces unless text. */
    static String trimValue(String s, boolean text) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0)) {
            end--;
        }
        int start = 0;
        if (!text) {
            while (start < end && s.charAt(start) == ' ') {
                start++;
            }
        }
        return s.substring(start, end);
    }

    /** The transfer syntax constant the object's file meta information names, or the default. */
    static int metaTransferSyntax(DicomObject o, int defaultTs) {
        DicomObject meta = o.getFileMetaInformation();
        Object ts = meta == null ? null : meta.get_ge(0x0002, 0x0010);
        if (ts == null) {
            return defaultTs;
        }
        try {
            return UID.getUIDEntry(DicomObject.toS(ts)).getConstant();
        } catch (UnknownUIDException ex) {
            return defaultTs;
        }
    }

    // =================================================================== writing

    /** A byte buffer that can patch lengths written before. */
    static final class Buffer extends ByteArrayOutputStream {
        Buffer() {
            super(1024);
        }

        int position() {
            return count;
        }

        void patch32(int pos, long v, boolean bigEndian) {
            for (int i = 0; i < 4; i++) {
                int shift = bigEndian ? (3 - i) * 8 : i * 8;
                buf[pos + i] = (byte) (v >>> shift);
            }
        }
    }

    static final class Writer {
        private final int transferSyntax;
        private final boolean explicit;
        private final boolean bigEndian;
        private final boolean seqUndefined;
        private final boolean groupLengths;

        private DicomObject watchObject;
        private int watchGroup;
        private int watchElement;
        private int watchIndex;
        private long watched = -1;

        Writer(int transferSyntax, boolean seqUndefined, boolean groupLengths) {
            this.transferSyntax = transferSyntax;
            this.explicit = transferSyntax != IMPLICIT_LE;
            this.bigEndian = transferSyntax == EXPLICIT_BE;
            this.seqUndefined = seqUndefined;
            this.groupLengths = groupLengths;
        }

        void watch(DicomObject o, int group, int element, int itemIndex) {
            watchObject = o;
            watchGroup = group;
            watchElement = element;
            watchIndex = itemIndex;
        }

        long watchedOffset() {
            return watched;
        }

        byte[] encodeFile(DicomObject o, boolean fileMeta) throws DicomException {
            Buffer out = new Buffer();
            if (fileMeta) {
                out.write(new byte[128], 0, 128);
                out.write('D');
                out.write('I');
                out.write('C');
                out.write('M');
                writeMeta(out, buildMeta(o));
            }
            if (transferSyntax == DEFLATED_EXPLICIT_LE) {
                // Deflated Explicit VR Little Endian is refused on writing, although PS3.5 defines
                // it and readHead below inflates it when reading, so an object read in that syntax
                // cannot be written back in it; the exception comes after the preamble and meta
                // header were already put into the local buffer, which is then dropped.
                throw new DicomException("Writing deflated data sets is not supported");
            }
            writeDataset(out, o, true);
            return out.toByteArray();
        }

        private DicomObject buildMeta(DicomObject o) throws DicomException {
            DicomObject meta = new DicomObject();
            if (o.getFileMetaInformation() != null) {
                meta.addGroups(o.getFileMetaInformation());
            }
            if (meta.get_ge(0x0002, 0x0001) == null) {
                meta.set_ge(0x0002, 0x0001, new byte[] { 0, 1 });
            }
            if (meta.get_ge(0x0002, 0x0002) == null && o.get_ge(0x0008, 0x0016) != null) {
                meta.set_ge(0x0002, 0x0002, DicomObject.toS(o.get_ge(0x0008, 0x0016)));
            }
            if (meta.get_ge(0x0002, 0x0003) == null && o.get_ge(0x0008, 0x0018) != null) {
                meta.set_ge(0x0002, 0x0003, DicomObject.toS(o.get_ge(0x0008, 0x0018)));
            }
            try {
                meta.set_ge(0x0002, 0x0010, UID.getUIDEntry(transferSyntax).getValue());
            } catch (IllegalValueException ex) {
                throw new DicomException("Unknown transfer syntax: " + transferSyntax);
            }
            if (meta.get_ge(0x0002, 0x0012) == null) {
                meta.set_ge(0x0002, 0x0012, IMPLEMENTATION_CLASS_UID);
            }
            meta.deleteItem_ge(0x0002, 0x0000);
            return meta;
        }

        private void writeMeta(Buffer out, DicomObject meta) throws DicomException {
            // File meta information is always explicit VR little endian, with its group length.
            Writer metaWriter = new Writer(EXPLICIT_LE, false, false);
            Buffer body = new Buffer();
            for (Iterator it = meta.attributes.values().iterator(); it.hasNext();) {
                DicomObject.Attribute a = (DicomObject.Attribute) it.next();
                if (a.group == 0x0002 && a.element != 0) {
                    metaWriter.writeAttribute(body, a, false);
                }
            }
            metaWriter.writeHeader(out, 0x0002, 0x0000, "UL", 4);
            metaWriter.write32(out, body.size());
            out.write(body.toByteArray(), 0, body.size());
        }

        void writeDataset(Buffer out, DicomObject o, boolean top) throws DicomException {
            int currentGroup = -1;
            int groupLengthPos = -1;
            for (Iterator it = o.attributes.values().iterator(); it.hasNext();) {
                DicomObject.Attribute a = (DicomObject.Attribute) it.next();
                if (top && a.group == 0x0002) {
                    continue; // file meta information is written by writeMeta only
                }
                boolean lengths = top && (groupLengths || a.group == 0x0000);
                if (a.element == 0) {
                    continue; // group lengths are computed, never copied
                }
                if (a.group != currentGroup) {
                    if (groupLengthPos >= 0) {
                        out.patch32(groupLengthPos, out.position() - groupLengthPos - 4, bigEndian);
                        groupLengthPos = -1;
                    }
                    currentGroup = a.group;
                    if (lengths) {
                        // The command group (0000) is always little endian implicit in messages,
                        // but written here in the stream's own encoding like any group.
                        writeHeader(out, a.group, 0, "UL", 4);
                        groupLengthPos = out.position();
                        write32(out, 0);
                    }
                }
                writeAttribute(out, a, top && o == watchObject);
            }
            if (groupLengthPos >= 0) {
                out.patch32(groupLengthPos, out.position() - groupLengthPos - 4, bigEndian);
            }
        }

        void writeAttribute(Buffer out, DicomObject.Attribute a, boolean watchLevel) throws DicomException {
            String vr = a.vr;
            if ("SQ".equals(vr)) {
                writeTag(out, a.group, a.element);
                if (explicit) {
                    out.write('S');
                    out.write('Q');
                    write16(out, 0);
                }
                int lengthPos = out.position();
                write32(out, seqUndefined ? UNDEFINED : 0);
                for (int i = 0; i < a.values.size(); i++) {
                    if (watchLevel && a.group == watchGroup && a.element == watchElement && i == watchIndex) {
                        watched = out.position();
                    }
                    writeTag(out, 0xFFFE, 0xE000);
                    int itemLengthPos = out.position();
                    write32(out, seqUndefined ? UNDEFINED : 0);
                    writeDataset(out, (DicomObject) a.values.get(i), false);
                    if (seqUndefined) {
                        writeTag(out, 0xFFFE, 0xE00D);
                        write32(out, 0);
                    } else {
                        out.patch32(itemLengthPos, out.position() - itemLengthPos - 4, bigEndian);
                    }
                }
                if (seqUndefined) {
                    writeTag(out, 0xFFFE, 0xE0DD);
                    write32(out, 0);
                } else {
                    out.patch32(lengthPos, out.position() - lengthPos - 4, bigEndian);
                }
                return;
            }
            if (a.encapsulated) {
                writeTag(out, a.group, a.element);
                if (explicit) {
                    out.write('O');
                    out.write('B');
                    write16(out, 0);
                }
                write32(out, UNDEFINED);
                for (int i = 0; i < a.values.size(); i++) {
                    byte[] fragment = (byte[]) a.values.get(i);
                    writeTag(out, 0xFFFE, 0xE000);
                    write32(out, fragment.length);
                    out.write(fragment, 0, fragment.length);
                }
                writeTag(out, 0xFFFE, 0xE0DD);
                write32(out, 0);
                return;
            }
            byte[] value = encodeValues(a);
            if (explicit && !isLongVR(vr) && value.length > 0xFFFF) {
                vr = "UN";
            }
            writeHeader(out, a.group, a.element, vr, value.length);
            out.write(value, 0, value.length);
        }

        void writeHeader(Buffer out, int group, int element, String vr, long length) {
            writeTag(out, group, element);
            if (explicit) {
                out.write(vr.charAt(0));
                out.write(vr.charAt(1));
                if (isLongVR(vr)) {
                    write16(out, 0);
                    write32(out, length);
                } else {
                    write16(out, (int) length);
                }
            } else {
                write32(out, length);
            }
        }

        void writeTag(Buffer out, int group, int element) {
            write16(out, group);
            write16(out, element);
        }

        void write16(ByteArrayOutputStream out, int v) {
            if (bigEndian) {
                out.write(v >>> 8);
                out.write(v);
            } else {
                out.write(v);
                out.write(v >>> 8);
            }
        }

        void write32(ByteArrayOutputStream out, long v) {
            for (int i = 0; i < 4; i++) {
                out.write((int) (v >>> (bigEndian ? (3 - i) * 8 : i * 8)));
            }
        }

        void write64(ByteArrayOutputStream out, long v) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (v >>> (bigEndian ? (7 - i) * 8 : i * 8)));
            }
        }

        /** The value field of an attribute, padded to even length. */
        byte[] encodeValues(DicomObject.Attribute a) throws DicomException {
            String vr = a.vr;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            List values = a.values;
            try {
                if (isStringVR(vr)) {
                    StringBuffer s = new StringBuffer();
                    for (int i = 0; i < values.size(); i++) {
                        Object v = values.get(i);
                        if (i > 0) s.append('\\');
                        s.append(v instanceof byte[] ? new String((byte[]) v, "ISO-8859-1") : DicomObject.toS(v));
                    }
                    // Every string value is encoded as ISO-8859-1 here, and a Specific Character
                    // Set (0008,0005) in the object has no effect, whereas the DICOM standard lets
                    // that attribute select other character repertoires for these VRs.
                    byte[] b = s.toString().getBytes("ISO-8859-1");
                    out.write(b, 0, b.length);
                    if ((b.length & 1) == 1) {
                        out.write("UI".equals(vr) ? 0 : ' ');
                    }
                    return out.toByteArray();
                }
                for (int i = 0; i < values.size(); i++) {
                    Object v = values.get(i);
                    if (v instanceof byte[]) {
                        byte[] b = (byte[]) v;
                        out.write(b, 0, b.length);
                    } else if (v instanceof String) {
                        byte[] b = ((String) v).getBytes("ISO-8859-1");
                        out.write(b, 0, b.length);
                    } else if ("US".equals(vr) || "SS".equals(vr)) {
                        write16(out, ((Number) v).intValue());
                    } else if ("UL".equals(vr) || "SL".equals(vr)) {
                        write32(out, ((Number) v).longValue());
                    } else if ("FL".equals(vr) || "OF".equals(vr)) {
                        write32(out, Float.floatToIntBits(((Number) v).floatValue()));
                    } else if ("FD".equals(vr) || "OD".equals(vr)) {
                        write64(out, Double.doubleToLongBits(((Number) v).doubleValue()));
                    } else if ("AT".equals(vr)) {
                        int t = ((Number) v).intValue();
                        write16(out, t >>> 16);
                        write16(out, t & 0xffff);
                    } else if (v instanceof Number) {
                        write32(out, ((Number) v).longValue());
                    } else {
                        byte[] b = DicomObject.toS(v).getBytes("ISO-8859-1");
                        out.write(b, 0, b.length);
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                throw new DicomException(ex.getMessage());
            } catch (ClassCastException ex) {
                throw new DicomException("Value of wrong type for " + vr + " "
                        + DicomObject.tagString(a.group, a.element));
            }
            if ((out.size() & 1) == 1) {
                out.write(0);
            }
            return out.toByteArray();
        }
    }

    // =================================================================== reading

    /** An input stream wrapper that counts bytes and can push back a few. */
    static final class Input {
        private InputStream in;
        private final byte[] back = new byte[256];
        private int backCount;
        long position;

        Input(InputStream in) {
            this.in = in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
        }

        void replace(InputStream in) {
            this.in = in;
        }

        int read() throws IOException {
            int b;
            if (backCount > 0) {
                b = back[--backCount] & 0xff;
            } else {
                b = in.read();
            }
            if (b >= 0) position++;
            return b;
        }

        /** Reads up to len bytes; fewer only at end of stream. */
        int readSome(byte[] b, int off, int len) throws IOException {
            int n = 0;
            while (n < len && backCount > 0) {
                b[off + n++] = back[--backCount];
                position++;
            }
            while (n < len) {
                int r = in.read(b, off + n, len - n);
                if (r < 0) break;
                n += r;
                position += r;
            }
            return n;
        }

        void readFully(byte[] b, int off, int len) throws IOException {
            if (readSome(b, off, len) < len) {
                throw new EOFException();
            }
        }

        void unread(byte[] b, int off, int len) {
            for (int i = off + len - 1; i >= off; i--) {
                back[backCount++] = b[i];
            }
            position -= len;
        }

        void skip(long n) throws IOException {
            byte[] tmp = new byte[8192];
            while (n > 0) {
                int k = (int) Math.min(tmp.length, n);
                readFully(tmp, 0, k);
                n -= k;
            }
        }

        InputStream rest() {
            final Input self = this;
            return new InputStream() {
                public int read() throws IOException {
                    return self.read();
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    if (len == 0) return 0;
                    int n = self.readSome(b, off, len);
                    return n <= 0 ? -1 : n;
                }
            };
        }
    }

    /** Thrown inside the reader to stop at the pixel data. */
    private static final class StopReading extends RuntimeException {
        StopReading() {
            super(null, null, false, false);
        }
    }

    static final class Reader {
        private final Input in;
        private final boolean readPixelData;
        private final Map listeners;
        private boolean explicit;
        private boolean bigEndian;
        private DicomObject top;

        /** listeners: Long tag key -> List of TagReadListener, or null. */
        Reader(InputStream in, boolean readPixelData, Map listeners) {
            this.in = new Input(in);
            this.readPixelData = readPixelData;
            this.listeners = listeners;
        }

        void readInto(DicomObject o) throws IOException, DicomException {
            o.clear();
            o.setFileMetaInformation(null);
            top = o;
            try {
                readHead(o);
                try {
                    readDataset(o, -1, true);
                } catch (StopReading stop) {
                    // pixel data not wanted
                }
            } catch (EOFException ex) {
                throw new DicomException("Unexpected end of DICOM stream at byte " + in.position);
            } catch (RuntimeException ex) {
                if (ex instanceof StopReading) throw ex;
                DicomException de = new DicomException("Malformed DICOM stream at byte " + in.position + ": " + ex);
                de.initCause(ex);
                throw de;
            }
        }

        /** Reads the preamble and file meta information if present and sets the encoding. */
        private void readHead(DicomObject o) throws IOException, DicomException {
            byte[] head = new byte[132];
            int n = in.readSome(head, 0, 132);
            boolean part10 = n == 132 && head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M';
            if (!part10) {
                in.unread(head, 0, n);
                in.position = 0;
                if (n >= 2 && head[0] == 2 && head[1] == 0) {
                    part10 = true; // meta information without preamble
                }
            }
            if (part10) {
                DicomObject meta = new DicomObject();
                explicit = true;
                bigEndian = false;
                while (true) {
                    byte[] g = new byte[2];
                    int k = in.readSome(g, 0, 2);
                    if (k < 2) {
                        in.unread(g, 0, k);
                        break;
                    }
                    in.unread(g, 0, 2);
                    if ((g[0] & 0xff | (g[1] & 0xff) << 8) != 0x0002) {
                        break;
                    }
                    if (!readElement(meta, false)) {
                        break;
                    }
                }
                o.setFileMetaInformation(meta);
                int ts = metaTransferSyntax(o, EXPLICIT_LE);
                Object tsValue = meta.get_ge(0x0002, 0x0010);
                if (tsValue != null) {
                    try {
                        UID.getUIDEntry(DicomObject.toS(tsValue));
                    } catch (UnknownUIDException ex) {
                        ts = EXPLICIT_LE; // unknown syntaxes are assumed explicit little endian
                    }
                } else {
                    ts = IMPLICIT_LE;
                }
                explicit = ts != IMPLICIT_LE;
                bigEndian = ts == EXPLICIT_BE;
                if (ts == DEFLATED_EXPLICIT_LE) {
                    in.replace(new BufferedInputStream(new InflaterInputStream(in.rest(), new Inflater(true))));
                }
            } else {
                // A bare data set: explicit VR if the bytes after the first tag are a VR.
                bigEndian = false;
                explicit = n >= 6 && isValidVR(head[4], head[5]) && isKnownVR((char) head[4], (char) head[5]);
            }
        }

        private static boolean isKnownVR(char c1, char c2) {
            String vr = "" + c1 + c2;
            return DDict.typeCodeOf(vr) > 0 || "UC".equals(vr) || "UR".equals(vr) || "OD".equals(vr)
                    || "OL".equals(vr);
        }

        private int read16() throws IOException {
            int b1 = in.read();
            int b2 = in.read();
            if ((b1 | b2) < 0) throw new EOFException();
            return bigEndian ? (b1 << 8 | b2) : (b2 << 8 | b1);
        }

        private long read32() throws IOException {
            long v = 0;
            for (int i = 0; i < 4; i++) {
                int b = in.read();
                if (b < 0) throw new EOFException();
                v |= (long) b << (bigEndian ? (3 - i) * 8 : i * 8);
            }
            return v;
        }

        /**
         * Reads attributes into o until the end of the stream (length -1, top level), the given
         * number of bytes, or an item delimitation (length -1 inside an item).
         */
        private void readDataset(DicomObject o, long length, boolean isTop) throws IOException, DicomException {
            long end = length < 0 ? -1 : in.position + length;
            while (end < 0 || in.position < end) {
                if (isTop) {
                    byte[] probe = new byte[1];
                    int k = in.readSome(probe, 0, 1);
                    if (k < 1) {
                        return; // end of stream at an element boundary
                    }
                    in.unread(probe, 0, 1);
                }
                if (!readElement(o, isTop)) {
                    return; // item delimitation
                }
            }
        }

        /** Reads one element into o; false at an item delimitation item. */
        private boolean readElement(DicomObject o, boolean isTop) throws IOException, DicomException {
            int group = read16();
            int element = read16();
            if (group == 0xFFFE) {
                read32();
                if (element == 0xE00D) {
                    return false;
                }
                throw new DicomException("Unexpected " + DicomObject.tagString(group, element) + " in data set");
            }
            String vr;
            long length;
            if (explicit) {
                int c1 = in.read();
                int c2 = in.read();
                if ((c1 | c2) < 0) throw new EOFException();
                if (!isValidVR(c1, c2)) {
                    throw new DicomException("Invalid VR at " + DicomObject.tagString(group, element));
                }
                vr = "" + (char) c1 + (char) c2;
                if (isLongVR(vr)) {
                    read16();
                    length = read32();
                } else {
                    length = read16();
                }
            } else {
                length = read32();
                vr = DDict.getVR(group, element);
                if (vr == null) {
                    vr = element == 0 ? "UL"
                            : ((group & 1) == 1 && element >= 0x10 && element <= 0xff) ? "LO" : "UN";
                }
            }
            if ("UN".equals(vr) && length == UNDEFINED) {
                vr = "SQ";
            }
            if (isTop && group == 0x7FE0 && element == 0x0010 && !readPixelData) {
                throw new StopReading();
            }
            if (listeners != null) {
                List list = (List) listeners.get(DicomObject.key(group, element));
                if (list != null) {
                    TagReadEvent evt = new TagReadEvent(top, group, element, length);
                    for (int i = 0; i < list.size(); i++) {
                        ((TagReadListener) list.get(i)).afterHeader(evt);
                    }
                    if (evt.getDataReadStatus() == TagReadEvent.SKIP) {
                        skipValue(vr, length);
                        return true;
                    }
                }
            }
            DicomObject.Attribute a = new DicomObject.Attribute(group, element, vr);
            if ("SQ".equals(vr)) {
                readSequence(a, length);
            } else if (length == UNDEFINED) {
                readFragments(a);
            } else {
                if (length > Integer.MAX_VALUE) {
                    throw new DicomException("Value too long at " + DicomObject.tagString(group, element));
                }
                byte[] value = new byte[(int) length];
                in.readFully(value, 0, value.length);
                decode(a, value);
            }
            o.attributes.put(DicomObject.key(group, element), a);
            return true;
        }

        private void skipValue(String vr, long length) throws IOException, DicomException {
            if (length != UNDEFINED) {
                in.skip(length);
            } else if ("SQ".equals(vr)) {
                readSequence(new DicomObject.Attribute(0, 0, "SQ"), length);
            } else {
                readFragments(new DicomObject.Attribute(0, 0, "OB"));
            }
        }

        private void readSequence(DicomObject.Attribute a, long length) throws IOException, DicomException {
            long end = length == UNDEFINED ? -1 : in.position + length;
            a.itemOffsets = new ArrayList();
            while (end < 0 || in.position < end) {
                long itemPosition = in.position;
                int group = read16();
                int element = read16();
                long itemLength = read32();
                int tag = group << 16 | element;
                if (tag == SEQUENCE_DELIMITATION) {
                    return;
                }
                if (tag != ITEM) {
                    throw new DicomException("Expected an item in sequence " + DicomObject.tagString(a.group, a.element)
                            + ", found " + DicomObject.tagString(group, element));
                }
                DicomObject item = new DicomObject();
                readDataset(item, itemLength == UNDEFINED ? -1 : itemLength, false);
                a.values.add(item);
                a.itemOffsets.add(new Long(itemPosition));
            }
        }

        private void readFragments(DicomObject.Attribute a) throws IOException, DicomException {
            a.encapsulated = true;
            while (true) {
                int group = read16();
                int element = read16();
                long len = read32();
                int tag = group << 16 | element;
                if (tag == SEQUENCE_DELIMITATION) {
                    return;
                }
                if (tag != ITEM || len == UNDEFINED) {
                    throw new DicomException("Bad encapsulated pixel data fragment");
                }
                byte[] fragment = new byte[(int) len];
                in.readFully(fragment, 0, fragment.length);
                a.values.add(fragment);
            }
        }

        private int get16(byte[] b, int off) {
            return bigEndian ? ((b[off] & 0xff) << 8 | (b[off + 1] & 0xff)) : ((b[off + 1] & 0xff) << 8 | (b[off] & 0xff));
        }

        private long get32(byte[] b, int off) {
            long v = 0;
            for (int i = 0; i < 4; i++) {
                v |= (long) (b[off + i] & 0xff) << (bigEndian ? (3 - i) * 8 : i * 8);
            }
            return v;
        }

        private long get64(byte[] b, int off) {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v |= (long) (b[off + i] & 0xff) << (bigEndian ? (7 - i) * 8 : i * 8);
            }
            return v;
        }

        /** Turns a value field into the attribute's values by VR. */
        void decode(DicomObject.Attribute a, byte[] b) throws DicomException {
            String vr = a.vr;
            List values = a.values;
            if (b.length == 0) {
                return;
            }
            if (isStringVR(vr)) {
                String s;
                try {
                    // Decoding likewise always uses ISO-8859-1 and ignores any Specific Character
                    // Set (0008,0005) read earlier in the data set, unlike the DICOM standard,
                    // under which that attribute governs how these string values are to be
                    // interpreted.
                    s = new String(b, "ISO-8859-1");
                } catch (UnsupportedEncodingException ex) {
                    s = new String(b);
                }
                if (isTextVR(vr)) {
                    values.add(trimValue(s, true));
                    return;
                }
                String[] parts = s.split("\\\\", -1);
                for (int i = 0; i < parts.length; i++) {
                    String p = trimValue(parts[i], false);
                    values.add(p.length() == 0 && !"DA".equals(vr) && !"PN".equals(vr) ? p : DicomObject.convert(a, p));
                }
                return;
            }
            if ("US".equals(vr) || "SS".equals(vr)) {
                for (int off = 0; off + 1 < b.length; off += 2) {
                    int v = get16(b, off);
                    values.add(new Integer("SS".equals(vr) ? (short) v : v));
                }
            } else if ("UL".equals(vr) || "SL".equals(vr)) {
                for (int off = 0; off + 3 < b.length; off += 4) {
                    long v = get32(b, off);
                    values.add(new Long("SL".equals(vr) ? (long) (int) v : v));
                }
            } else if ("FL".equals(vr)) {
                for (int off = 0; off + 3 < b.length; off += 4) {
                    values.add(new Float(Float.intBitsToFloat((int) get32(b, off))));
                }
            } else if ("FD".equals(vr)) {
                for (int off = 0; off + 7 < b.length; off += 8) {
                    values.add(new Double(Double.longBitsToDouble(get64(b, off))));
                }
            } else if ("AT".equals(vr)) {
                for (int off = 0; off + 3 < b.length; off += 4) {
                    values.add(new Integer(get16(b, off) << 16 | get16(b, off + 2)));
                }
            } else {
                values.add(b);
            }
        }
    }
}
