package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * Changes a DICOM object in place, for example before it is written or sent.
 */
public interface DicomObjectUpdater {

    /**
     * Changes the given object itself, since the method returns nothing.
     */
    public void update(DicomObject dicomObject) throws DicomException;
}
