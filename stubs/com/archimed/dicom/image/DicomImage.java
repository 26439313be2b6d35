/*
 * Small working replacement for a class of the commercial com.archimed.dicom toolkit, which no
 * registry serves. Written from the callers in this tree (only the members they use), not from
 * the vendor's code. Tag numbers and VRs follow the DICOM standard (PS3.6).
 */
package com.archimed.dicom.image;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * DicomImage: a DicomObject holding an image, with helpers that set the pixel data and the
 * image pixel module attributes that describe it (PS3.3 C.7.6.3).
 */
public class DicomImage extends DicomObject {

    private static final int SAMPLES_PER_PIXEL = 461;
    private static final int PHOTOMETRIC_INTERPRETATION = 462;
    private static final int PLANAR_CONFIGURATION = 463;
    private static final int ROWS = 466;
    private static final int COLUMNS = 467;
    private static final int BITS_ALLOCATED = 475;
    private static final int BITS_STORED = 476;
    private static final int HIGH_BIT = 477;
    private static final int PIXEL_REPRESENTATION = 478;
    private static final int PIXEL_DATA = 1184;

    public DicomImage() {
    }

    /**
     * A single-sample (MONOCHROME2) image of rows x columns pixels, one int a pixel, stored little
     * endian with bitsAllocated 8 or 16 bits a sample (unsigned).
     */
    public void imagePixelData(int rows, int columns, int bitsAllocated, int bitsStored, int highBit,
            int[] pixels) throws DicomException {
        if (pixels.length < rows * columns) {
            throw new DicomException("Pixel array holds " + pixels.length + " values, " + rows * columns + " needed");
        }
        if (bitsAllocated != 8 && bitsAllocated != 16) {
            throw new DicomException("Unsupported bits allocated: " + bitsAllocated);
        }
        int n = rows * columns;
        int bytesPerSample = bitsAllocated / 8;
        byte[] data = new byte[(n * bytesPerSample + 1) / 2 * 2];
        for (int i = 0; i < n; i++) {
            if (bytesPerSample == 1) {
                data[i] = (byte) pixels[i];
            } else {
                data[2 * i] = (byte) pixels[i];
                data[2 * i + 1] = (byte) (pixels[i] >> 8);
            }
        }
        set(SAMPLES_PER_PIXEL, new Integer(1));
        set(PHOTOMETRIC_INTERPRETATION, "MONOCHROME2");
        deleteItem(PLANAR_CONFIGURATION);
        setImageAttributes(rows, columns, bitsAllocated, bitsStored, highBit);
        set(PIXEL_DATA, data);
    }

    /**
     * An RGB image of rows x columns pixels, 8 bits a sample, from bytes in the given planar
     * configuration (0: R1 G1 B1 R2 ..., 1: all R, then all G, then all B).
     */
    public void imagePixelData(int rows, int columns, int planarConfiguration, byte[] rgb) throws DicomException {
        int n = rows * columns * 3;
        if (rgb.length < n) {
            throw new DicomException("RGB array holds " + rgb.length + " bytes, " + n + " needed");
        }
        byte[] data = new byte[(n + 1) / 2 * 2];
        System.arraycopy(rgb, 0, data, 0, n);
        set(SAMPLES_PER_PIXEL, new Integer(3));
        set(PHOTOMETRIC_INTERPRETATION, "RGB");
        set(PLANAR_CONFIGURATION, new Integer(planarConfiguration));
        setImageAttributes(rows, columns, 8, 8, 7);
        set(PIXEL_DATA, data);
    }

    private void setImageAttributes(int rows, int columns, int bitsAllocated, int bitsStored, int highBit)
            throws DicomException {
        set(ROWS, new Integer(rows));
        set(COLUMNS, new Integer(columns));
        set(BITS_ALLOCATED, new Integer(bitsAllocated));
        set(BITS_STORED, new Integer(bitsStored));
        set(HIGH_BIT, new Integer(highBit));
        set(PIXEL_REPRESENTATION, new Integer(0));
    }
}
