package com.syrobex.lib.dicomtools;

import LandeNor.DebugManager;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.UID;
import com.archimed.dicom.UnknownUIDException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Represents an individual DICOM file, providing access to the DICOM headers
 as well as the pixel data (if possible). You can create a file and write the
 header using <code>writeHeader</code>, or read an existing image file using
 <code>readHeader</code>. You can then get a <code>PixelFile</code> object to access the
 * pixel data (if there is any) using <code>getPixelFile</code>.
 */
public class DicomFile {
    static final int UNSIGNED_PIXEL_REPRESENTATION = 0;

    static final int SIGNED_PIXEL_REPRESENTATION = 1;

    // Implicit VR, little endian
    public static final int OUTPUT_TRANSFER_SYNTAX = 8193;

    private File mFilename;

    private boolean mSeenHeader = false;

    private PixelFile mPixelFile = null;

    /**
     * -1 means the transfer syntax is unknown; the implicit-VR and endian flags are only valid
     * when this is not -1.
     */
    private int mTransferSyntax = -1;

    private boolean mLittleEndian;

    private boolean mImplicitVR;

    /**
     * Construct a new representation of a DICOM file on disk. Do not create anything
     * (but also do not overwrite anything existing with the given filename).
     */
    public DicomFile(File filename) {
        mFilename = filename;
    }

    /**
     * Get the filename for this DICOM file.
     */
    public File getFilename() {
        return mFilename;
    }

    /**
     * Get the uid entry of the transfer syntax for this DICOM file.
     * If the syntax is unknown, return -1 
     */
    public int getTransferSyntaxCode() {
        return mTransferSyntax;
    }

    /**
     * Get the pixel file for this DICOM file.
     * 
     * @throws DicomFileException
     *             <ul>
     *             <li>if this file does not contain pixel data</li>
     *             <li>if the pixel file is corrupt</li>
     *             </ul>
     * @throws IllegalStateException if the header has not been read or written
     */
    public PixelFile getPixelFile() throws DicomFileException {
        checkSeenHeader();
        checkPixelFile();
        return mPixelFile;
    }

    /**
     * Close any files related to this object. Should be called before the caller
     * tries to delete the file.
     */
    public void close() throws IOException {
        try {
            if (mPixelFile != null) {
                mPixelFile.close();
            }
        } finally {
            mPixelFile = null;
        }
    }

    /**
     * Check if this file actually exists.
     * 
     * @return if this file exists already on the file system
     */
    public boolean exists() {
        return mFilename.exists();
    }

    /**
     * Read and parse the DICOM header.
     * 
     * @return the DICOM header from the file, without pixel data
     * 
     * @throws IOException
     * @throws DicomException
     */
    public DicomObject readHeader() throws IOException, DicomException {
        // Cleared first, so a failed or pixel-less read leaves no stale pixel file behind.
        mPixelFile = null;

        JdtUtil.DicomObjectItem item = JdtUtil.getDicomObjectWithoutPixelData(mFilename);
        DicomObject dicomObject = item.getDicomObject();
        parseTransferSyntax(dicomObject);

        // The pixel data is never loaded into memory; the pixel file reads it
        // directly from its offset in the file.
        PixelFile pixelFile = createPixelFile(dicomObject);
        // Only do pixel stuff if there's good data in the header...
        if (pixelFile != null) {
            // The pixel file is kept only when the element header at the reported offset matches
            // the expected tag and length.
            if (findPixelData(pixelFile, item.getPixelDataOffset()) && pixelFile.getPixelDataOffset() >= 0) {
                mPixelFile = pixelFile;
            }
        }

        mSeenHeader = true;
        return dicomObject;
    }

    /**
     * Write the DICOM header to the file. The DicomObject must not contain pixel data.
     * @param dicomObject		The DICOM object to be written to the file
     * @param includePixelData 	If true, the header of the pixel data element is written after the
     * 							DICOM header and a pixel file is prepared for writing the pixel data.
     * 							If false, only the header is written.
     * @throws IOException
     * @throws DicomException
     */
    public void writeHeader(DicomObject dicomObject, boolean includePixelData) throws IOException, DicomException {
        boolean succeeded = false;
        CloseableBufferedOutputStream out = null;
        try {
            // A pixel file from an earlier read or write would point at a file that is about to be
            // truncated.
            mPixelFile = null; // Can't have this. It has to be created later

            // Validate input DicomObject
            if (dicomObject.get(1184) != null) {
                throw new DicomFileException(mFilename, "DicomObject should not contain pixel data");
            }

            // FileOutputStream truncates any existing file; on failure the cleanup deletes it.
            out = new CloseableBufferedOutputStream(new FileOutputStream(mFilename)); 
            long headerLength;
            if (includePixelData) {
                JdtUtil.ensureNoElementsAfterPixelData(dicomObject);
            }
            mTransferSyntax = OUTPUT_TRANSFER_SYNTAX;
            mImplicitVR = true;
            mLittleEndian = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The header is buffered first so its exact byte length is known before the pixel
            // element header is placed.
            JdtUtil.writeDicomObject(baos, dicomObject, OUTPUT_TRANSFER_SYNTAX, "1.2.840.114202.5.2");
            headerLength = baos.toByteArray().length;
            out.write(baos.toByteArray());
            if (includePixelData) {
                // createPixelFile returns null if required image attributes are missing
                PixelFile pixelFile = createPixelFile(dicomObject);
                if (pixelFile != null) {
                    byte[] pixelHeader = createPixelDataHeader(pixelFile.getPixelDataLength());
                    // Pixel data begins right after the header and the pixel element header; with
                    // implicit VR that element header is 8 bytes.
                    long pixelDataHeaderOffset = headerLength + pixelHeader.length;
                    out.write(pixelHeader);
                    pixelFile.setPixelDataOffset(pixelDataHeaderOffset);
                    pixelFile.setExtendOnClose(true);
                    mPixelFile = pixelFile;
                }
			}

            // Without pixel data the file is reported as having no known syntax, even though it
            // was written as 8193.
            if (mPixelFile == null) {
	            mTransferSyntax = -1;
            }
            
            mSeenHeader = true;
            succeeded = true;
        } finally {
            cleanupAfterHeaderWrite(succeeded, out);
        }
    }

    /**
     * A close failure is rethrown only if the write had otherwise succeeded, so an earlier
     * exception is never masked. Any failure after the file was opened deletes the file and
     * resets the transfer syntax.
     */
    private void cleanupAfterHeaderWrite(boolean succeeded, Closeable out) throws IOException {
        IOException ioException = null;
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            if (succeeded) {
                ioException = e;
            }
            // Set false so the delete below also runs when only the close failed.
            succeeded = false;
        }

        if (!succeeded && out != null) {
            mTransferSyntax = -1;
            mFilename.delete();
        }

        if (ioException != null) {
            throw ioException;
        }
    }

    /**
     * Determine if the DICOM has a pixel data element or not. Checks if a PixelFile can be
     * properly created and returns a boolean based on that.
     * @return <B>boolean</B> whether the DICOM has pixel data or not
     */
    public boolean hasPixelData() {
        try {
            checkSeenHeader();
            checkPixelFile();
            checkTransferSyntax();
            return true;
        } catch (IllegalStateException ise) {
            return false;
        } catch (DicomFileException dfe) {
            return false;
        }
    }

    /**
     * In-place rewrite of this file's DICOM header. Requires the header size to
     * remain unchanged. Generates a DicomFileException if the header size has
     * changed.
     * 
     * @throws IOException
     * @throws DicomException
     */
    public void rewriteHeader(DicomObject dicomObject) throws IOException, DicomException {
        // Can only be called after a header containing valid pixel data, because the old header
        // size is derived from the pixel offset.
        boolean succeeded = false;
        CloseableRandomAccessFile raf = null;
        try {
            checkSeenHeader();
            checkPixelFile();
            checkTransferSyntax();
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            JdtUtil.writeDicomObject(baos, dicomObject, mTransferSyntax, "1.2.840.114202.5.2");

            // Verify that the header still has the same size as the old one.
            long oldSize = mPixelFile.getPixelDataOffset() - JdtUtil.getPixelDataHeaderLength(isImplicitVR());
            if (baos.size() != oldSize) {
                throw new DicomFileException(mFilename, "DICOM header size has changed: expected size = " + oldSize + ", actual size = " + baos.size());
            }
            raf = new CloseableRandomAccessFile(mFilename, "rw");
            // Bytes are overwritten in place from the start; the pixel data after the header is
            // left untouched.
            raf.seek(0);
            raf.write(baos.toByteArray());
            
            succeeded = true;
        } finally {
            cleanupAfterHeaderWrite(succeeded, raf);
        }
    }

    private void checkPixelFile() throws DicomFileException {
        if (mPixelFile == null) {
            throw new DicomFileException(mFilename, "File has no pixel data (or is corrupt)");
        }
    }

    private void parseTransferSyntax(DicomObject dicomObject) throws DicomException {
        // Look for the file meta information's transfer syntax. If there is
        // none, the default is "Implicit VR, little endian".
        DicomObject fileMetaInfo = dicomObject.getFileMetaInformation();
        String transferSyntax = null;
        if (fileMetaInfo != null) {
            transferSyntax = fileMetaInfo.getS(31);
        }

        try {
            if (transferSyntax == null) {
                // With no transfer syntax in the meta information, the default is implicit VR,
                // little endian.
                mTransferSyntax = 8193;
            } else {
                mTransferSyntax = UID.getUIDEntry(transferSyntax).getConstant();
            }
        } catch (UnknownUIDException e) {
            throw new DicomFileException(mFilename, e);
        }

        if (mTransferSyntax == 8193) {
            // Implicit VR, little endian
            mLittleEndian = true;
            mImplicitVR = true;
        } else if (mTransferSyntax == 8194) {
            // Explicit VR, little endian
            mLittleEndian = true;
            mImplicitVR = false;
        } else if (mTransferSyntax == 8195) {
            // Explicit VR, big endian
            mLittleEndian = false;
            mImplicitVR = false;
        } else {
            // Other transfer syntaxes are not supported.
            throw new DicomFileException(mFilename, "Unsupported transfer syntax: " + transferSyntax);
        }
    }

    private boolean findPixelData(PixelFile pixelFile, long pixelDataOffset) throws DicomException {
        // An offset of 0 or less means no pixel data was located.
        if (pixelDataOffset > 0) {
            ElementHeader header = readPixelDataHeader(mFilename, pixelDataOffset);
            if (checkPixelDataHeader(header, pixelFile.getPixelDataLength())) {
                pixelFile.setSwapPixels(needPixelSwap(header, pixelFile));
                pixelFile.setPixelDataOffset(pixelDataOffset);
                return true;
            }
        }
        // return false if anything is not to spec
        return false;
    }

    private PixelFile createPixelFile(DicomObject dicomObject) throws DicomException {
        int rows;
        int columns;
        int frames;
        int samplesPerPixel;
        boolean pixelByColour = true;
        int bitsAllocated;
        int bitsStored;
        int highBit;
        int pixelRepresentation;
        try {
            // Gather all the header info
            rows = dicomObject.getI(466);
            columns = dicomObject.getI(467);
            frames = dicomObject.getI(464);
            samplesPerPixel = dicomObject.getI(461);
            // Integer.MAX_VALUE from getI means the element is missing; planar configuration only
            // matters with more than one sample per pixel.
            if (samplesPerPixel != Integer.MAX_VALUE && samplesPerPixel > 1) {
            	pixelByColour = isColourByPixel(dicomObject);
            }
            bitsAllocated = dicomObject.getI(475);
            bitsStored = dicomObject.getI(476);
            highBit = dicomObject.getI(477);
            pixelRepresentation = dicomObject.getI(478);
        } catch (DicomException e) {
            DebugManager.getDefault().printException("Error reading DICOM headers in DicomFile.createPixelFile()", e);
            return null;
        }

        // A missing frame count or sample count falls back to 1; missing size or bit attributes
        // instead mean no pixel file at all.
        if (frames == Integer.MAX_VALUE) {
            frames = 1;
        }

        if (samplesPerPixel == Integer.MAX_VALUE) {
            samplesPerPixel = 1;
        }

        // Look for missing or illegal values
        if (rows == Integer.MAX_VALUE || columns == Integer.MAX_VALUE || bitsAllocated == Integer.MAX_VALUE
                || bitsStored == Integer.MAX_VALUE || pixelRepresentation == Integer.MAX_VALUE) {
            return null;
        } if (bitsAllocated != 8 && bitsAllocated != 16) {
            throw new DicomFileException(mFilename, "unsupported value for bits allocated: " + bitsAllocated
                    + " (must be 8 or 16)");
        } else if (bitsStored > bitsAllocated) {
            throw new DicomFileException(mFilename, "bits stored (" + bitsStored + ") is larger than "
                    + "bits allocated (" + bitsAllocated + ")");
        }

        // Only values stored in the low bits are supported; for example, 12 bits stored needs high
        // bit 11.
        if (highBit != bitsStored - 1) {
            throw new DicomFileException(mFilename, "unsupported value for high bit: " + highBit
                    + " (must be bits stored - 1, or " + (bitsStored - 1) + ")");
        }

        // Create the pixel file
        int bytesPerSample = bitsAllocated / 8;
        return new PixelFile(mFilename, samplesPerPixel, rows * columns, bytesPerSample, bitsStored,
                pixelRepresentation == SIGNED_PIXEL_REPRESENTATION, pixelByColour, frames, mLittleEndian);
    }

    private boolean isColourByPixel(DicomObject dicomObject) throws DicomException {
        // getI(...) returns Integer.MAX_VALUE if the element in question is missing.
        int configuration = dicomObject.getI(463);
        if (configuration == Integer.MAX_VALUE) {
            throw new DicomException("Missing required element Planar Configuration");
        }
        
        if (0 == configuration) {
            return true;
        } else if (1 == configuration) {
            return false;
        } else {
            throw new DicomException("Unsupported planar configuration: " + configuration);
        }
    }

    private static class ElementHeader {
        int mGroup;
        int mElement;
        String mVR;
        long mLength;

        ElementHeader(int group, int element, String vr, long length) {
            mGroup = group;
            mElement = element;
            mVR = vr;
            mLength = length;
        }
    }
    
    private ElementHeader readPixelDataHeader(File filename, long pixelDataOffset) {
        // A negative position would place the element header before the start of the file, so no
        // header is read.
        long headerOffset = pixelDataOffset - JdtUtil.getPixelDataHeaderLength(isImplicitVR());
        if (headerOffset < 0) {
            return null;
        }

        RandomAccessFile raf = null;
        try {
            // Read the pixel data element's header data
            raf = new RandomAccessFile(filename, "r");
            FileChannel fileChannel = raf.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate(JdtUtil.getPixelDataHeaderLength(isImplicitVR()));
            // This read is positional, and a short read at end of file leaves trailing bytes as
            // zero.
            fileChannel.read(byteBuffer, headerOffset);
            byteBuffer.rewind();
            setByteOrder(byteBuffer);

            // Group and Element are 16 bits
            int group = byteBuffer.getShort() & 0xffff;
            int element = byteBuffer.getShort() & 0xffff;

            String vr = "OW"; // Assumed when the VR is implicit
            if (!isImplicitVR()) {
                byte[] vrBytes = new byte[] { byteBuffer.get(), byteBuffer.get() };
                vr = new String(vrBytes, "ISO-8859-1");

                // Skip the reserved 16 bits
                byteBuffer.getShort();
            }

            // Length is an unsigned 32 bit value
            int rawLength = byteBuffer.getInt();
            // Lengths of 2^31 or more would be negative as an int; the mask keeps them positive.
            long length = rawLength & 0xffffffffL;
            return new ElementHeader(group, element, vr, length);
        } catch (IOException e) {
            return null;
        } finally {
            // Close this file if we opened it successfully.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // Ignore close failures
                }
            }
        }
    }

    private boolean checkPixelDataHeader(ElementHeader header, long expectedLength) {
        if (header == null) {
            return false;
        }
        if (header.mGroup != DDict.getGroup(1184)
                || header.mElement != DDict.getElement(1184)) {
            return false;
        }

        // Any length mismatch, including undefined length, rejects the pixel data.
        return (header.mLength == expectedLength);
    }

    private boolean needPixelSwap(ElementHeader header, PixelFile pixelFile) throws DicomException {
        // For 8 bit big-endian images, pixel swapping is necessary only when the
        // VR is OW (and not OB).
        boolean needSwap = (!isLittleEndian() && pixelFile.getBytesPerSample() == 1 && header.mVR.equals("OW"));
        // An odd number of pixels is not supported in that case.
        if (needSwap && (pixelFile.getImageSize() % 2 != 0)) {
            throw new DicomFileException(mFilename, "Unsupported DICOM"
                    + " image format: big-endian, 8-bit, OW value representation" + " for pixel data, odd number"
                    + " of pixels");
        }
        return needSwap;
    }

    /**
     * Determine if the file has been initialized
     */
    public boolean isInitialized() {
        return mSeenHeader;
    }

    private void checkSeenHeader() {
        if (!mSeenHeader) {
            throw new IllegalStateException("File header has not been read or written yet");
        }
    }

    private void checkTransferSyntax() {
        if (mTransferSyntax == -1) {
            throw new IllegalStateException("Transfer syntax not known yet");
        }
    }

    private boolean isImplicitVR() {
        checkTransferSyntax();
        return mImplicitVR;
    }

    private boolean isLittleEndian() {
        checkTransferSyntax();
        return mLittleEndian;
    }

    private void setByteOrder(ByteBuffer buf) {
        if (isLittleEndian()) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            buf.order(ByteOrder.BIG_ENDIAN);
        }
    }

    private byte[] createPixelDataHeader(long pixelDataLength) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(JdtUtil.getPixelDataHeaderLength(isImplicitVR()));
        byteBuffer.rewind();
        setByteOrder(byteBuffer);

        // Group and Element are 16 bits
        byteBuffer.putShort((short) DDict.getGroup(1184));
        byteBuffer.putShort((short) DDict.getElement(1184));

        if (!isImplicitVR()) {
            byteBuffer.put((byte) 'O');
            byteBuffer.put((byte) 'W');

            // Reserved 16 bits
            byteBuffer.put((byte) 0);
            byteBuffer.put((byte) 0);
        }

        // Use only bottom 32 bits
        byteBuffer.putInt((int) pixelDataLength);

        byteBuffer.rewind();

        return byteBuffer.array();
    }

    public String toString() {
        return mFilename.toString();
    }

    public static class DicomFileException extends DicomException {
        public DicomFileException(File filename, String message) {
            super(filename + ": " + message);
        }

        public DicomFileException(File filename, Throwable cause) {
            this(filename, cause.getMessage());
            // Keeps the original stack trace so the failure still points to where it was thrown.
            setStackTrace(cause.getStackTrace());
        }
    }

    private class CloseableRandomAccessFile extends RandomAccessFile implements Closeable {
        private CloseableRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }
    }

    private class CloseableBufferedOutputStream extends BufferedOutputStream implements Closeable {
        private CloseableBufferedOutputStream(OutputStream out) {
            super(out);
        }
    }

    private interface Closeable {
        void close() throws IOException;
    } 
}
