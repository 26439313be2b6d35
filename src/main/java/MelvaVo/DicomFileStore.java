/*
 * Maps a study UID and a series UID to the directory base/studyUid/seriesUid under the dicom temp
 * directory, and names instance files instanceUid.dcm, with .dcm.new marking a file waiting to be
 * installed. Installing, done under a DirectoryLock, renames pending files onto their final names.
 * It reads each one as a DICOM object, records it in DicomStore with its parent directory, and
 * passes it to a callback, collecting errors per file rather than stopping. The static checks
 * resolve the base through getDicomDirectoryPath and return false when it is null. Instance
 * methods use the directories fetched once in the constructor.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import LandeNor.DebugManager;

import StringUtilities.StringStrip;

import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All actions involving moving, creating, and locking dicom series files.
 */
public final class DicomFileStore {
    public static final String DCM_EXTENSION = ".dcm";

    public static final String NEW_EXTENSION = ".new";

    private final File baseDirectory;
    private final File archiveDirectory;

    /**
     * Both directories are read once here and stay fixed for this store's lifetime. Any
     * IOException from the lookup aborts construction.
     */
    public DicomFileStore() throws IOException {
        baseDirectory = TempDirectoryManager.getInstance().getDicomDirectory();
        archiveDirectory = TempDirectoryManager.getInstance().getSpoolDirectory();
    }

    private File getArchiveDirectory() {
        return archiveDirectory;
    }

    /**
     * Returns a series directory.
     * <p/>
     * Creates it if necessary.
     * @throws IOException if the directory cannot be created
     */
    public final File createSeriesDirectory(final String studyUid, final String seriesUid) throws IOException {
        // For example, studyUid "1.2" and seriesUid "3.4" give base/1.2/3.4. A false result from
        // createDirectory is turned into an IOException naming the absolute path.
        File dir = seriesDirectory(studyUid, seriesUid);
        if (!FileOperations.createDirectory(dir)) {
            throw new IOException("Unable to create directory: " + dir.getAbsolutePath());
        }
        return dir;
    }

    public static boolean hasDefaultDirectory(String studyUid) {
        File baseDir = TempDirectoryManager.getInstance().getDicomDirectoryPath();
        if (baseDir == null) {
            return false;
        }
        // True only when base/studyUid exists as a directory. The series level is not checked.
        return resolveChild(baseDir, studyUid).isDirectory();
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    public static boolean hasDirectory(String studyUid, String seriesUid) {
        File baseDir = TempDirectoryManager.getInstance().getDicomDirectoryPath();
        if (baseDir == null) {
            return false;
        }
        // Checks the full base/studyUid/seriesUid path, which must be a directory, not just an
        // existing file.
        return resolveDirectory(baseDir, studyUid, seriesUid).isDirectory();
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    private boolean isExistingDirectory(String studyUid, String seriesUid) {
        File dir = seriesDirectory(studyUid, seriesUid);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return false;
    }

    private File seriesDirectory(String studyUid, String seriesUid) {
        return resolveDirectory(baseDirectory, studyUid, seriesUid);
    }

    private static File resolveChild(File parentDir, String childPath) {
        return new File(parentDir, childPath);
    }

    private static File resolveDirectory(File parentDir, String studyUid, String seriesUid) {
        return resolveChild(resolveChild(parentDir, studyUid), seriesUid);
    }

    public static File dicomFileFor(File seriesDir, String instanceUid) {
        // For example, instanceUid "5.6" gives seriesDir/5.6.dcm.
        return new File(seriesDir, instanceUid + DCM_EXTENSION);
    }

    private static File pendingDicomFileFor(File seriesDir, String instanceUid) {
        // The pending name for "5.6" is 5.6.dcm.new. installNewFiles strips the trailing .new to
        // find the target it replaces.
        return new File(seriesDir, instanceUid + DCM_EXTENSION + NEW_EXTENSION);
    }

    /**
     * Slow, blocking function.
     * <p/>
     * @param dLock             active lock
     * @param overwrite         if true, always uses new files regardless
     * @param objectCallback    callback for each new file
     * @return true if successful.
     */
    private static boolean installSucceeded(final DirectoryLock dLock, final boolean overwrite,
                                            final DicomObjectCallback objectCallback) {
        // Success means no error was collected, which includes a directory with no pending files
        // at all.
        return installNewFiles(dLock, overwrite, objectCallback).length == 0;
    }

    /**
     * Slow, blocking function. Moves files waiting for installation so they overwrite current files.
     *
     * @param dirLock        active lock
     * @param overwrite      if true, always uses new files regardless
     * @param objectCallback callback for each new file
     * @return Throwables for each file error.  Empty array indicates success.
     */
    public static Throwable[] installNewFiles(
            DirectoryLock dirLock,
            boolean overwrite,
            DicomObjectCallback objectCallback) {
        File dir = dirLock.getDirectory();
        // Only names ending in ".dcm.new" are picked up. Plain .dcm files already in place are
        // left alone.
        File[] fileList = dir.listFiles(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(DCM_EXTENSION + NEW_EXTENSION);
                    }
                });

        List<Throwable> badFiles = new ArrayList<>();

        for (int i = 0; i < fileList.length; i++) {
            File newFile = fileList[i];
            // "5.6.dcm.new" becomes "5.6.dcm", the name dicomFileFor would give.
            String filenameWithoutNew = StringStrip.trailing(newFile.getName(), NEW_EXTENSION);
            File targetFile = new File(dir, filenameWithoutNew);
            // When overwrite is false, an existing target wins and the pending file stays where it
            // is, under its .new name.
            if (targetFile.exists() && !overwrite) {
                // skip files that are already there if overwrite is false
                continue;
            }
            // A failed rename is recorded as an IOException, and that file is not read or stored.
            boolean renameSuccess = FileOperations.forceRename(newFile, targetFile);
            if (renameSuccess) {
                // A read, store or callback error after a successful rename is recorded, but the
                // file has already taken its final name.
                Throwable readError = processDicomFile(targetFile, objectCallback);
                if (readError != null) {
                    badFiles.add(readError);
                }
            } else {
                badFiles.add(new IOException("Unable to rename file " + newFile + " to " + targetFile));
            }
        }
        // The array has one entry per failed file, so an empty array means every pending file that
        // was handled succeeded.
        return badFiles.toArray(new Throwable[badFiles.size()]);
    }

    private static Throwable processDicomFile(File dicomFile, DicomObjectCallback objectCallback) {
        DicomObject dicomObject;
        // Reading and storing share one guard: any Throwable here is logged and returned, and the
        // callback is never reached for that file.
        try {
            dicomObject = JdtUtil.readDicomObject(dicomFile, false);
            DicomStore.getInstance().storeObject(dicomObject, dicomFile.getParentFile());
        } catch (Throwable t) {
            DebugManager.getDefault().printException("Failed to update database for dicom file: " + dicomFile, t);
            return t;
        }
        try {
            // If the read yields null, the callback is skipped and the file still counts as a
            // success.
            if (dicomObject != null) {
                objectCallback.onDicomObject(dicomObject);
            }
            return null;
        } catch (Throwable t) {
            DebugManager.getDefault().printException(
                    "Error processing dicom object for dicom file: " + dicomFile, t);
            return t;
        }
    }

    /**
     * Shared callback that ignores every object, for installs that only need files renamed and
     * stored.
     */
    public static final DicomObjectCallback noOpCallback = new DicomObjectCallback() {
        public void onDicomObject(DicomObject dicomObject) {
            // don't do anything
        }
    };

    private boolean installNewSeriesFiles(String studyUid, String seriesUid) throws IOException {
        File seriesDir = createSeriesDirectory(studyUid, seriesUid);
        // tryLock returns null when the lock cannot be taken, and the method then reports failure
        // without touching any file. Otherwise it installs with overwrite, and the finally block
        // releases the lock even if installation throws.
        DirectoryLock dLock = DirectoryLock.tryLock(seriesDir, "DicomFileOperations.installNewSeriesFiles");

        if (dLock != null) {
            try {
                return installSucceeded(dLock, true, noOpCallback);
            } finally {
                dLock.release();
            }
        } else {
            return false;
        }
    }
}
