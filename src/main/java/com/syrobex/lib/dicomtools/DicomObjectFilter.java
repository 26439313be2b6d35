package com.syrobex.lib.dicomtools;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.util.List;

/**
 * Returns modified objects from the input provider by using the given updaters on the
 * DicomObject.
 */
public class DicomObjectFilter implements DicomObjectProvider {
    private final DicomObjectProvider mInputProvider;

    private final DicomObjectUpdater[] mDicomObjectUpdaters;

    /**
     * Construct a new object filter with the specified provider and updaters.
     * @param inputProvider The <code>DicomObjectProvider</code> that returns the initial DicomObject.
     * @param updaters The list of updaters used to update the DicomObject.
     */
    public DicomObjectFilter(DicomObjectProvider inputProvider, List updaters) {
        mInputProvider = inputProvider;
        // Copied into an array, so later changes to the list do not affect this filter.
        mDicomObjectUpdaters = (DicomObjectUpdater[]) updaters.toArray(new DicomObjectUpdater[updaters.size()]);      
    }

    /**
     * @see DicomObjectProvider#getDicomObjectByUid(String)
     */
    public DicomObject getDicomObjectByUid(String uid) {
        DicomObject dicomObject = mInputProvider.getDicomObjectByUid(uid);
        if (dicomObject == null) {
            return null;
        }
        // Updaters run in list order on the same object, and each one sees the changes made by the
        // ones before it.
        for (int i = 0; i < mDicomObjectUpdaters.length; i++) {
            try {
                mDicomObjectUpdaters[i].update(dicomObject);
            } catch (DicomException e) {
                DebugManager.getDefault().printException("Failed to update DicomObject using " + mDicomObjectUpdaters[i],
                        e);
                // A failure in any updater drops the whole object rather than returning it
                // half-updated.
                return null;
            }
        }
        return dicomObject;
    }
}
