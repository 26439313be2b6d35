package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * Keeps track of how many times it's been called and correspondingly updates
 * the <code>InstanceNumber</code> attributes in the given DICOM objects.
 */
public class InstanceNumberUpdater implements DicomObjectUpdater {
    /**
     * The counter is never reset, so one instance numbers consecutive objects 1, 2, 3 across all
     * calls.
     */
    private int mInstanceNumber = 1;
    
    /**
     * Update the <code>InstanceNumber</code> attribute in the given DicomObject.
     * @see DicomObjectUpdater#update(DicomObject)
     */
    public void update(DicomObject dicomObject) throws DicomException {
        dicomObject.set(430, new Integer(mInstanceNumber));
        mInstanceNumber++;
    }
}
