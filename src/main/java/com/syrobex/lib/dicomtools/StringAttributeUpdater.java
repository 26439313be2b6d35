package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * A {@code DicomObjectUpdater} that allows setting (possibly)
 * multi-valued string attributes.
 *
 *
 */
public class StringAttributeUpdater implements DicomObjectUpdater {
    private final int mDicomTag;
    private final String[] mValue;

    /**
     * Constructor for a single-valued attribute
     * @param dicomTag the DICOM tag to update
     * @param value the new value of the attribute
     */
    public StringAttributeUpdater(int dicomTag, String value) {
        this(dicomTag, new String[] {value});
    }

    /**
     * Constructor for a multi-valued attribute
     * 
     * @param dicomTag the DICOM tag to update
     * @param value the new value of the (possibly multi-valued) attribute
     */
    public StringAttributeUpdater(int dicomTag, String[] value) {
        // An empty array is rejected because update always sets the first value.
        if (value.length == 0) {
            throw new IllegalArgumentException("Expected array with length > 0");
        }
        mDicomTag = dicomTag;
        mValue = value;
    }

    /**
     * Update the specified DICOM tag, using the appropriate VM multiplicity
     * based on the number of strings passed into the construction of the
     * converter.
     *
     * @param dicomObject The DICOMObject to be modified.
     * @throws DicomException If there is a problem changing the attribute.
     */
    @Override
    public void update(DicomObject dicomObject) throws DicomException {
        // The first value is set without an index, then later values are set at indexes 1 and up
        // to build the multi-valued attribute.
        dicomObject.set(mDicomTag, mValue[0]);
        for (int vm = 1; vm < mValue.length; vm++) {
            dicomObject.set(mDicomTag, mValue[vm], vm);
        }
    }
}
