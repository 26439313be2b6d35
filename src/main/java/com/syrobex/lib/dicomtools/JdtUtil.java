package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.TagValue;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers around the DICOM toolkit (JDT): reading and writing DICOM files, transfer syntaxes and
 * the position of the pixel data in a file.
 */
public final class JdtUtil {

    /** Tag of the pixel data element (7FE0,0010). */
    private static final int PIXEL_DATA_TAG = 0x7FE00010;

    /**
     * Item and sequence delimitation tags of group FFFE, which carry no VR even in explicit VR
     * data.
     */
    private static final int ITEM_TAG = 0xFFFEE000;

    private static final int SEQUENCE_DELIMITATION_TAG = 0xFFFEE0DD;

    /**
     * Length that marks a sequence or encapsulated value whose end is found by delimitation items.
     */
    private static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;

    /** Length of the pixel data element header with implicit VR: tag and 32 bit length. */
    private static final int IMPLICIT_VR_PIXEL_DATA_HEADER_LENGTH = 8;

    /** With explicit VR: tag, VR, two reserved bytes and a 32 bit length. */
    private static final int EXPLICIT_VR_PIXEL_DATA_HEADER_LENGTH = 12;

    private JdtUtil() {
    }

    /**
     * A DICOM object read without its pixel data, and where the pixel data value starts in the file.
     */
    public static class DicomObjectItem {
        private final DicomObject mDicomObject;
        private final long mPixelDataOffset;

        DicomObjectItem(DicomObject dicomObject, long pixelDataOffset) {
            mDicomObject = dicomObject;
            mPixelDataOffset = pixelDataOffset;
        }

        public DicomObject getDicomObject() {
            return mDicomObject;
        }

        /**
         * @return the file offset of the first byte of the pixel data value, or -1 if the file
         * has no pixel data
         */
        public long getPixelDataOffset() {
            return mPixelDataOffset;
        }
    }

    /**
     * @param uidConstant a JDT UID constant, such as 8193 for implicit VR little endian
     * @return the UID string
     */
    public static String getUid(int uidConstant) throws DicomException {
        try {
            return UID.getUIDEntry(uidConstant).getValue();
        } catch (IllegalValueException e) {
            throw new DicomException("Unknown UID constant " + uidConstant);
        }
    }

    /**
     * @return the JDT constant of the transfer syntax named by the object's file meta information;
     * 8193 (implicit VR little endian) if it names none, -1 if it names one that is not known
     */
    public static int getTransferSyntax(DicomObject dicomObject) {
        try {
            return FileMetaInformation.getTransferSyntax(dicomObject);
        } catch (DicomException e) {
            return -1;
        }
    }

    /**
     * @return the length of the element header in front of the pixel data value
     */
    public static int getPixelDataHeaderLength(boolean implicitVR) {
        return implicitVR ? IMPLICIT_VR_PIXEL_DATA_HEADER_LENGTH : EXPLICIT_VR_PIXEL_DATA_HEADER_LENGTH;
    }

    /**
     * Reads a DICOM file.
     *
     * @param withPixelData whether the pixel data is read too; if not, reading stops in front of it
     */
    public static DicomObject readDicomObject(File file, boolean withPixelData) throws IOException, DicomException {
        // Without pixel data the file is parsed from a byte array that ends before it, so the
        // pixel data is never loaded.
        if (!withPixelData) {
            return getDicomObjectWithoutPixelData(file).getDicomObject();
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            DicomObject dicomObject = new DicomObject();
            dicomObject.read(in);
            return dicomObject;
        } finally {
            in.close();
        }
    }

    /**
     * Reads a DICOM file up to its pixel data, which is not loaded.
     */
    public static DicomObjectItem getDicomObjectWithoutPixelData(File file) throws IOException, DicomException {
        // The file is scanned twice: once for the pixel data offset and once for the VR encoding
        // that sets the element header length.
        long pixelDataOffset = findPixelDataOffset(file);
        long headerLength = file.length();
        // Stop in front of the pixel data element's own header: a value at 1000 with explicit VR
        // gives 988 bytes to read. Without pixel data the whole file is read.
        if (pixelDataOffset >= 0) {
            headerLength = pixelDataOffset - getPixelDataHeaderLength(isImplicitVR(file));
        }
        byte[] header = new byte[(int) headerLength];
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            in.readFully(header);
        } finally {
            in.close();
        }
        // The toolkit only sees bytes up to the pixel data element, so it cannot read past it.
        DicomObject dicomObject = new DicomObject();
        dicomObject.read(new ByteArrayInputStream(header));
        return new DicomObjectItem(dicomObject, pixelDataOffset);
    }

    /**
     * Writes a DICOM file: file meta information (with the given transfer syntax and implementation
     * class UID, and the object's SOP class and instance UIDs) and the data set.
     */
    public static void writeDicomObject(OutputStream out, DicomObject dicomObject, int transferSyntax,
            String implementationClassUid) throws IOException, DicomException {
        // The file meta information is set first so that it names the transfer syntax the data set
        // is then written in.
        FileMetaInformation.setFileMetaInformation(dicomObject, getUid(transferSyntax), implementationClassUid);
        dicomObject.write(out, false, transferSyntax, false, true);
    }

    /**
     * @return the number of bytes of the data set (without file meta information) when encoded in
     * the given transfer syntax
     */
    public static long getDicomObjectSizeInBytes(DicomObject dicomObject, int transferSyntax)
            throws IOException, DicomException {
        CountingOutputStream out = new CountingOutputStream();
        // Same call as in writeDicomObject but with the last argument false, which per the doc
        // above leaves out the file meta information. The bytes are only counted.
        dicomObject.write(out, false, transferSyntax, false, false);
        return out.mCount;
    }

    /**
     * Removes the elements that follow the pixel data (such as data set trailing padding), so that
     * pixel data can be appended behind the written header.
     */
    public static void ensureNoElementsAfterPixelData(DicomObject dicomObject) throws DicomException {
        // Tags are collected first and deleted afterwards, so the object is not changed while it
        // is being enumerated.
        List trailing = new ArrayList();
        for (Enumeration e = dicomObject.enumerateVRs(false); e.hasMoreElements();) {
            TagValue tagValue = (TagValue) e.nextElement();
            // Built as a long so that groups from 8000 on stay positive; as an int, a tag such as
            // FFFA,0000 would compare below the pixel data tag.
            long tag = ((long) tagValue.getGroup() << 16) | tagValue.getElement();
            if (tag > (PIXEL_DATA_TAG & 0xFFFFFFFFL)) {
                trailing.add(tagValue);
            }
        }
        for (Iterator i = trailing.iterator(); i.hasNext();) {
            TagValue tagValue = (TagValue) i.next();
            dicomObject.deleteItem_ge(tagValue.getGroup(), tagValue.getElement());
        }
    }

    // -- locating the pixel data ---------------------------------------------------------------

    /**
     * Whether the data set of the file is encoded with implicit VR (no file meta information, or
     * the transfer syntax implicit VR little endian).
     */
    private static boolean isImplicitVR(File file) throws IOException, DicomException {
        ElementScanner scanner = new ElementScanner(file);
        try {
            scanner.readPreambleAndMeta();
            return scanner.mImplicitVR;
        } finally {
            scanner.close();
        }
    }

    /**
     * Walks the top level elements of the file.
     *
     * @return the offset of the pixel data value, or -1 if there is none
     */
    private static long findPixelDataOffset(File file) throws IOException, DicomException {
        ElementScanner scanner = new ElementScanner(file);
        try {
            scanner.readPreambleAndMeta();
            while (true) {
                int tag;
                try {
                    // Reaching the end before the pixel data tag means the file has none.
                    tag = scanner.readTag();
                } catch (EOFException e) {
                    return -1;
                }
                long length = scanner.readLength(tag);
                if (tag == PIXEL_DATA_TAG) {
                    // After readLength the position is the first byte of the value.
                    return scanner.mPosition;
                }
                scanner.skipValue(length);
            }
        } finally {
            scanner.close();
        }
    }

    /** Reads DICOM element headers from a file and keeps track of the position. */
    private static final class ElementScanner {
        private final DataInputStream mIn;
        private long mPosition;
        /**
         * These defaults fit a file without preamble: implicit VR little endian.
         */
        private boolean mImplicitVR = true;
        private boolean mBigEndian = false;
        private String mLastVR;

        ElementScanner(File file) throws IOException {
            mIn = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        }

        void close() throws IOException {
            mIn.close();
        }

        /**
         * Skips the preamble and the file meta information (group 0002, always explicit VR little
         * endian) and takes the transfer syntax of the data set from it.
         */
        void readPreambleAndMeta() throws IOException, DicomException {
            // The mark covers all 132 bytes, so a file without preamble can be read again from its
            // start.
            mIn.mark(132);
            byte[] preamble = new byte[132];
            int n = 0;
            while (n < preamble.length) {
                int r = mIn.read(preamble, n, preamble.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            // 128 preamble bytes followed by DICM; a shorter file or other bytes count as a bare
            // data set.
            if (n == 132 && preamble[128] == 'D' && preamble[129] == 'I' && preamble[130] == 'C'
                    && preamble[131] == 'M') {
                mPosition = 132;
            } else {
                // No preamble: the data set starts at the beginning of the file.
                mIn.reset();
                return;
            }
            String transferSyntaxUid = null;
            // Group 0002 is explicit VR little endian whatever the data set uses.
            mImplicitVR = false;
            while (true) {
                // Only the 2 group bytes are read before the reset, so the position is moved back
                // by 2.
                mIn.mark(8);
                int group = readUnsignedShort(false);
                if (group != 0x0002) {
                    mIn.reset();
                    mPosition -= 2;
                    break;
                }
                int element = readUnsignedShort(false);
                long length = readExplicitLength(false);
                if (element == 0x0010) {
                    byte[] value = new byte[(int) length];
                    mIn.readFully(value);
                    mPosition += length;
                    // UI values are padded to an even length, so the padding is removed before the
                    // lookup.
                    transferSyntaxUid = new String(value, "ISO-8859-1").trim();
                    while (transferSyntaxUid.endsWith("\0")) {
                        transferSyntaxUid = transferSyntaxUid.substring(0, transferSyntaxUid.length() - 1);
                    }
                } else {
                    skipValue(length);
                }
            }
            // No transfer syntax element gives 8193; an unknown UID gives 8194, which is read as
            // explicit VR little endian below.
            int transferSyntax = 8193;
            if (transferSyntaxUid != null) {
                try {
                    transferSyntax = UID.getUIDEntry(transferSyntaxUid).getConstant();
                } catch (UnknownUIDException e) {
                    transferSyntax = 8194;
                }
            }
            // Only 8193 is read as implicit VR and only 8195 as big endian.
            mImplicitVR = (transferSyntax == 8193);
            mBigEndian = (transferSyntax == 8195);
        }

        int readTag() throws IOException {
            int group = readUnsignedShort(mBigEndian);
            int element = readUnsignedShort(mBigEndian);
            // Groups from 8000 on give a negative int, so tags are compared with ==, not by size.
            return (group << 16) | element;
        }

        /** Reads the VR (if explicit) and the length that follow a tag. */
        long readLength(int tag) throws IOException {
            int group = tag >>> 16;
            // Items and delimiters of group FFFE have no VR, even in explicit VR data.
            if (mImplicitVR || group == 0xFFFE) {
                mLastVR = null;
                return readUnsignedInt(mBigEndian);
            }
            return readExplicitLength(mBigEndian);
        }

        private long readExplicitLength(boolean bigEndian) throws IOException {
            byte[] vr = new byte[2];
            mIn.readFully(vr);
            mPosition += 2;
            mLastVR = new String(vr, "ISO-8859-1");
            // These VRs have two reserved bytes and a 32-bit length; all others have a 16-bit
            // length.
            if (mLastVR.equals("OB") || mLastVR.equals("OW") || mLastVR.equals("OF") || mLastVR.equals("SQ")
                    || mLastVR.equals("UT") || mLastVR.equals("UN") || mLastVR.equals("OD") || mLastVR.equals("OL")
                    || mLastVR.equals("UC") || mLastVR.equals("UR") || mLastVR.equals("OV")) {
                readUnsignedShort(bigEndian);
                return readUnsignedInt(bigEndian);
            }
            return readUnsignedShort(bigEndian);
        }

        /**
         * Skips a value; an undefined length (a sequence or encapsulated data) is skipped item by
         * item up to its sequence delimitation item.
         */
        void skipValue(long length) throws IOException {
            if (length != UNDEFINED_LENGTH) {
                skipBytes(length);
                return;
            }
            while (true) {
                int tag = readTag();
                // Item and delimitation tags are always followed by a 32-bit length, never a VR.
                long itemLength = readUnsignedInt(mBigEndian);
                if (tag == SEQUENCE_DELIMITATION_TAG) {
                    return;
                }
                // An item of undefined length ends with its own delimitation item, so its elements
                // are walked one by one.
                if (tag == ITEM_TAG && itemLength == UNDEFINED_LENGTH) {
                    skipItemElements();
                } else {
                    skipBytes(itemLength);
                }
            }
        }

        /** Skips the elements of an item of undefined length, and its item delimitation item. */
        private void skipItemElements() throws IOException {
            while (true) {
                int tag = readTag();
                // Any FFFE tag inside the item is taken as the item delimitation item that ends
                // it.
                if ((tag >>> 16) == 0xFFFE) {
                    // Item delimitation item: its length is zero.
                    readUnsignedInt(mBigEndian);
                    return;
                }
                skipValue(readLength(tag));
            }
        }

        private void skipBytes(long count) throws IOException {
            long left = count;
            while (left > 0) {
                long skipped = mIn.skip(left);
                if (skipped <= 0) {
                    // skip may stop early; read a byte to find out whether the file has ended.
                    if (mIn.read() < 0) {
                        throw new EOFException();
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
            mPosition += count;
        }

        private int readUnsignedShort(boolean bigEndian) throws IOException {
            int b0 = mIn.read();
            int b1 = mIn.read();
            // read returns -1 at the end, so the OR is negative if either byte is missing.
            if ((b0 | b1) < 0) {
                throw new EOFException();
            }
            mPosition += 2;
            // Bytes 10 00 give 0x0010 little endian and 0x1000 big endian.
            return bigEndian ? ((b0 << 8) | b1) : ((b1 << 8) | b0);
        }

        private long readUnsignedInt(boolean bigEndian) throws IOException {
            long low = readUnsignedShort(bigEndian);
            long high = readUnsignedShort(bigEndian);
            // In big endian the first short is the high half; little endian bytes 01 00 02 00 give
            // 0x00020001.
            return bigEndian ? ((low << 16) | high) : ((high << 16) | low);
        }
    }

    /** Counts the bytes written to it and drops them. */
    private static final class CountingOutputStream extends OutputStream {
        /**
         * Only the count is kept; the bytes are dropped.
         */
        private long mCount;

        public void write(int b) {
            mCount++;
        }

        public void write(byte[] b, int off, int len) {
            mCount += len;
        }
    }
}
