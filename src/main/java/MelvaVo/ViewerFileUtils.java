/*
 * Static helpers that locate the viewer installation from system properties, write histogram
 * percentile pairs as private elements into a DICOM object, and delete a stored series directory.
 * Deletion runs under a directory lock: removeSeries resolves the directory and
 * removeSeriesDirectory locks it. It refuses series still scheduled for remote storage, optionally
 * updates the DicomStore repository, removes everything but the lock file, releases the lock, then
 * deletes the lock file and the directory. Failures surface as IOException with the underlying
 * exception attached as cause.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

public final class ViewerFileUtils
{
    public static final int MAX_LIMIT = 6;
    /**
     * Starts true and is cleared on the first fallback, so the missing-directory warning is
     * printed at most once.
     */
    private static boolean warnOnMissingDir;
    
    /**
     * Uses the parent of the java.home directory when it contains a CViewer subdirectory;
     * otherwise falls back to the working directory from user.dir.
     */
    public static File getInstallDir() {
        final File parentFile = new File(System.getProperty("java.home")).getParentFile();
        if (!new File(parentFile, "CViewer").isDirectory()) {
            if (ViewerFileUtils.warnOnMissingDir) {
                DebugManager.getGlobalDefault().printWarning(new StringBuffer().append("Unable to find CViewer directory under ").append(parentFile.getAbsolutePath()).append(" fallback using ").append(System.getProperty("user.dir")).append(" as Viewer installation directory").toString());
            }
            ViewerFileUtils.warnOnMissingDir = false;
            return new File(System.getProperty("user.dir"));
        }
        return parentFile;
    }
    
    /**
     * Returns the CViewer subdirectory when present, otherwise the install directory itself; after
     * a fallback this is the working directory unless it has its own CViewer folder.
     */
    public static File getViewerDir() {
        final File installDir = getInstallDir();
        final File file = new File(installDir, "CViewer");
        return file.isDirectory() ? file : installDir;
    }
    
    /**
     * Both lists must be non-null and equal in size, with labels holding Integer and values
     * holding Double elements, or a ClassCastException is thrown. Existing percentile elements are
     * deleted first, so empty lists just clear them; each label and value pair is written under
     * the same index.
     */
    public static void writePercentiles(final DicomObject dicomObject, final List values, final List labels) throws DicomException {
        if (values == null || labels == null) {
            throw new IllegalArgumentException("percentiles values or labels cannot be null");
        }
        if (values.size() != labels.size()) {
            throw new IllegalArgumentException(new StringBuffer().append("percentileValues size ").append(values.size()).append(" is different that percentilesLabels size ").append(labels.size()).toString());
        }
        PrivateElement.deleteImsHistogramPercentiles(dicomObject);
        PrivateElement.deleteImsHistogramPercentileValues(dicomObject);
        final PrivateElement privateElement = new PrivateElement(JdtUtil.getTransferSyntax(dicomObject), values.size());
        for (int i = 0; i < values.size(); ++i) {
            privateElement.setImsHistogramPercentiles(dicomObject, (Integer)labels.get(i), i);
            privateElement.setImsHistogramPercentileValues(dicomObject, (Double)values.get(i), i);
        }
    }
    
    /**
     * Copies five string attributes of the DICOM object into a new event carrying the given id.
     */
    private static StoredInstanceEvent readSeriesMetadata(final DicomObject dicomObject, final String id) throws DicomException {
        final StoredInstanceEvent storedInstanceEvent = new StoredInstanceEvent(id);
        storedInstanceEvent.name = dicomObject.getS(63);
        storedInstanceEvent.seriesUid = dicomObject.getS(426);
        storedInstanceEvent.studyUid = dicomObject.getS(425);
        storedInstanceEvent.patientId = dicomObject.getS(148);
        storedInstanceEvent.description = dicomObject.getS(77);
        return storedInstanceEvent;
    }
    
    /**
     * Any failure to resolve the directory is rethrown as IOException. The repository is updated
     * only when a data directory config exists. After a removal the parent directory is deleted
     * too, which File.delete only does when it is empty.
     */
    public static boolean removeSeries(final String studyUid, final String seriesUid) throws IOException {
        File seriesDirectory = null;
        try {
            seriesDirectory = new DicomFileStore().createSeriesDirectory(studyUid, seriesUid);
        }
        catch (IOException ex) {
            throwWithCause("Could get/create the series directory", ex);
        }
        final boolean removed = removeSeriesDirectory(seriesDirectory, DataDirConfig.configExists());
        if (removed) {
            seriesDirectory.getParentFile().delete();
        }
        return removed;
    }
    
    public static boolean removeSeriesDirectory(final File file, final boolean updateRepository) throws IOException {
        DirectoryLock tryLock = null;
        try {
            try {
                tryLock = DirectoryLock.tryLock(file, "DiskCleanThread.removeSeriesDirectory()");
            }
            catch (IOException ex) {
                throwWithCause("Could not lock series directory", ex);
            }
            // A null lock means the directory could not be locked; the method then returns false
            // without touching anything.
            if (tryLock == null) {
                return false;
            }
            // Series still queued for remote storage are kept; the finally block still releases
            // the lock.
            if (isScheduledForRemoteStorage(file)) {
                DebugManager.getDefault().printTrace(new StringBuffer().append("Not deleting directory ").append(file).append(", as it belongs to a series").append(" scheduled for remote storage.").toString());
                return false;
            }
            final File lockFile = tryLock.getLockFile();
            // Keeps the lock file until the lock has been released.
            final FileFilter fileFilter = new FileFilter() {
                public final boolean accept(final File candidate) {
                    return !candidate.equals(lockFile);
                }
            };
            // The repository entry, keyed by the directory name, is removed before the files are.
            if (updateRepository) {
                try {
                    DicomStore.getInstance().removeSeries(file.getName());
                }
                catch (Exception ex) {
                    throwWithCause("Cannot update dicom storage repository", ex);
                }
            }
            // A partial delete raises IOException; finally still releases the lock, but the lock
            // file and the directory are left in place.
            if (!FileOperations.removeDirectoryContents(file, fileFilter)) {
                throwWithCause("Could not delete all files.", null);
            }
        }
        finally {
            if (tryLock != null) {
                tryLock.release();
            }
        }
        // The lock file and the now-empty directory are deleted only after the lock has been
        // released.
        if (tryLock != null) {
            tryLock.getLockFile().delete();
        }
        file.delete();
        return true;
    }
    
    /**
     * A database error is logged and treated as not scheduled, so deletion proceeds.
     */
    private static boolean isScheduledForRemoteStorage(final File file) {
        final String name = file.getName();
        try {
            return new OutgoingSeriesStore().hasUnsentSeries(name);
        }
        catch (LocalDatabaseException localDatabaseException) {
            DebugManager.getDefault().printException(new StringBuffer().append("Cannot determine whether series ").append(name).append(" is scheduled for remote storage, assuming NOT.").toString(), localDatabaseException);
            return false;
        }
    }
    
    /**
     * Always throws, so callers never continue past it; the cause is attached only when one is
     * given.
     */
    private static void throwWithCause(final String message, final Exception cause) throws IOException {
        final IOException ex = new IOException(message);
        if (cause != null) {
            ex.initCause(cause);
        }
        throw ex;
    }
    
    static {
        ViewerFileUtils.warnOnMissingDir = true;
    }
}
