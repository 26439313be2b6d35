package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Copies DICOM objects, or elements from one DICOM object to another.
 */
public class DicomObjectCopier {

    private final DicomObject mSource;

    private final DicomObject mDestination;

    /**
     * @param source the object that elements are copied from
     * @param destination the object that elements are copied to
     */
    public DicomObjectCopier(DicomObject source, DicomObject destination) {
        mSource = source;
        mDestination = destination;
    }

    /**
     * Copies all values of an element to the same element of the destination. An element that the
     * source lacks is left as it is in the destination.
     */
    public void copyElement(int tag) throws DicomException {
        copyElement(tag, tag);
    }

    /**
     * Copies all values of the source element <code>sourceTag</code> to the destination element
     * <code>destinationTag</code>, replacing the values that were there. An element that the
     * source lacks is left as it is in the destination.
     */
    public void copyElement(int sourceTag, int destinationTag) throws DicomException {
        int size = mSource.getSize(sourceTag);
        // Returning here keeps the destination's values when the source has none.
        if (size <= 0) {
            return;
        }
        // Deleting first stops extra old values from staying: three destination values replaced by
        // two would otherwise keep the third.
        mDestination.deleteItem(destinationTag);
        for (int i = 0; i < size; i++) {
            // Values are set by index in source order, so a multi-valued element keeps its order.
            mDestination.set(destinationTag, mSource.get(sourceTag, i), i);
        }
    }

    /**
     * Makes a deep copy of a DICOM object, file meta information included, so that changing the
     * copy (also its sequence items) leaves the original unchanged.
     *
     * @throws IllegalStateException if the object cannot be encoded or decoded again
     */
    public static DicomObject copy(DicomObject original) {
        // Null in gives null out, not an exception.
        if (original == null) {
            return null;
        }
        try {
            // Writing to bytes and reading them back gives a deep copy, sequence items included,
            // without walking the elements.
            DicomObject copy = copyDataSet(original);
            // Copied on its own, because copyDataSet writes the data set without file meta
            // information.
            DicomObject fileMetaInformation = original.getFileMetaInformation();
            if (fileMetaInformation != null) {
                copy.setFileMetaInformation(copyDataSet(fileMetaInformation));
            }
            return copy;
        } catch (DicomException e) {
            // The checked exceptions become an unchecked one, with the original kept as the cause.
            throw (IllegalStateException) new IllegalStateException("Cannot copy DICOM object: " + e.getMessage()).initCause(e);
        } catch (IOException e) {
            throw (IllegalStateException) new IllegalStateException("Cannot copy DICOM object: " + e.getMessage()).initCause(e);
        }
    }

    /**
     * Encodes the data set (without file meta information) as implicit VR little endian and
     * decodes it into a new object.
     */
    private static DicomObject copyDataSet(DicomObject original) throws DicomException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        original.write(out, false, 8193, false, false);
        DicomObject copy = new DicomObject();
        // The new object is filled only from the bytes just written, so it shares no element
        // objects with the original.
        copy.read(new ByteArrayInputStream(out.toByteArray()));
        return copy;
    }
}
