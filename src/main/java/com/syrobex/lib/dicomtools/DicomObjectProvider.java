package com.syrobex.lib.dicomtools;

import com.archimed.dicom.DicomObject;

/**
 * Gives the DICOM objects of a set of images by their SOP instance UID.
 */
public interface DicomObjectProvider {

    /**
     * @param uid a SOP instance UID
     * @return the object with that UID, or null if there is none
     */
    public DicomObject getDicomObjectByUid(String uid);
}
