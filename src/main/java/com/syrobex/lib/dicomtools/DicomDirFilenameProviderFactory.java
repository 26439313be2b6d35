package com.syrobex.lib.dicomtools;

import java.io.File;

/**
 * Lays out the files of a DICOMDIR export: the DICOMDIR in the base directory and the images in
 * DICOM/PAxxxxxx/STxxxxxx/SExxxxxx/IMxxxxxx below it, one patient, study and series directory for
 * each patient ID, study UID and series UID.
 */
public class DicomDirFilenameProviderFactory {

    private final File mBaseDirectory;

    private final DicomDirDirectoryMap mRootMap;

    public DicomDirFilenameProviderFactory(File baseDirectory) {
        mBaseDirectory = baseDirectory;
        mRootMap = new DicomDirDirectoryMap(
                new File(baseDirectory, DicomDirDirectoryType.DICOM_ROOT.getDirectoryNamePrefix()),
                DicomDirDirectoryType.DICOM_ROOT);
    }

    /**
     * @return the directory that holds the DICOMDIR file
     */
    public File getBaseDirectory() {
        return mBaseDirectory;
    }

    /**
     * The same patient ID, study UID and series UID always give the same provider, so the files of
     * one series end up in one directory.
     */
    public synchronized DicomDirFilenameProvider getDicomDirFilenameProvider(String patientId, String studyUid,
            String seriesUid) {
        // Each level's map holds the next level's map, and the series level holds the provider, as
        // these casts require.
        DicomDirDirectoryMap patientMap = (DicomDirDirectoryMap) mRootMap.get(patientId);
        DicomDirDirectoryMap studyMap = (DicomDirDirectoryMap) patientMap.get(studyUid);
        return (DicomDirFilenameProvider) studyMap.get(seriesUid);
    }

    public String toString() {
        return mRootMap.toString();
    }
}
