package MelvaVo;

import FileUtilities.FileOperations;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.syrobex.systemutilities.lib.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages temporary directories for a Viewer session.
 */

public class TempDirectoryManager {
  public static final String TEMP_DIR_PREFIX = "MelvaVoTemp";
  public static final String DICOM_DIR_NAME = "MelvaVoDicom";
  public static final String DICOM_SPOOL_DIR_NAME = "MelvaVoDicomSpool";

  /**
   * One instance per process. The constructor is private.
   */
  private static TempDirectoryManager INSTANCE = new TempDirectoryManager();

  private File customBaseDir = null;

  public boolean grantAccess = false;

  private TempDirectoryState state = TempDirectoryState.DEFAULT;

  // Name of the temporary directory, if any, that this instance controls.
  private File tempDirectory = null;

  /**
   * Directories replaced by setBaseDirectory. They are removed only on the next destroy.
   */
  private Set pendingDeletions = new HashSet();

  public static TempDirectoryManager getInstance() {
    return INSTANCE;
  }

  private TempDirectoryManager() {
  }

  public final boolean isGrantAccess() {
    return grantAccess;
  }

  public final void setGrantAccess(boolean grantAccess) {
    this.grantAccess = grantAccess;
  }

  /**
   * Full access is granted only when a data-directory config exists and the base is not the system
   * temp directory.
   */
  public final void ensureAccess() {
    boolean validConfig = DataDirConfig.configExists();
    boolean systemTemp = isUsingSystemTemp();
    if (validConfig && !systemTemp) {
      File path = getBaseDirectory();
      SystemUtilities.grantFullAccess(path);
    }
  }

  /**
   * Returns this manager's temporary directory, creating it on first use.
   */
  public final synchronized File getTempDirectory() throws IOException {
    // DEFAULT creates the directory on first call and moves to CREATED. CREATED returns the same
    // directory each time. DESTROYED throws.
    if (state == TempDirectoryState.CREATED) {
      return tempDirectory;
    } else if (state == TempDirectoryState.DESTROYED) {
      throw new IllegalStateException("Temporary directory has been destroyed.");
    } else {
      assert state == TempDirectoryState.DEFAULT;
      tempDirectory = createNamedTempDirectory(getDefaultTempName());
      state = TempDirectoryState.CREATED;
      return tempDirectory;
    }
  }

  /**
   * Gets the DICOM storage directory, creating it if it does not exist.
   *
   * @return the DICOM storage directory.
   * @throws IOException
   *           if DICOM directory cannot be created.
   */
  public final synchronized File getDicomDirectory() throws IOException {
    File path = getDicomDirectoryPath();
    // An existing directory is reused. mkdirs also creates missing parents.
    if (!path.isDirectory() && !path.mkdirs()) {
      throw new IOException("Cannot create DICOM directory \"" + path + "\"");
    }
    return path;
  }

  /**
   * Builds the path only. Unlike getDicomDirectory, it does not create it.
   */
  public final synchronized File getDicomDirectoryPath() {
    File baseDirectory = getBaseDirectory();
    return new File(baseDirectory, DICOM_DIR_NAME);
  }

  /**
   * Gets the DICOM spool directory, creating it if it does not exist.
   *
   * @return the DICOM spool directory.
   * @throws IOException
   *           if DICOM spool directory cannot be created.
   */
  public final synchronized File getSpoolDirectory() throws IOException {
    File path = getSpoolDirectoryPath();
    if (!path.isDirectory() && !path.mkdirs()) {
      throw new IOException("Cannot create DICOM spool directory \"" + path + "\"");
    }
    return path;
  }

  private File getSpoolDirectoryPath() {
    File baseDirectory = getBaseDirectory();
    return new File(baseDirectory, DICOM_SPOOL_DIR_NAME);
  }

  /**
   * Creates a subdirectory with specified name in this manager's temporary directory.
   *
   * @param name
   *           the name of the subdirectory.
   */
  public final File createTempSubdirectory(String name) throws IOException {
    File directory = new File(getTempDirectory(), name);
    if (!directory.isDirectory()) {
      boolean success = directory.mkdirs();
      if (!success) {
        throw new IOException("Cannot create temporary directory \"" + directory + "\"");
      }
    }
    return directory;
  }

  /**
   * Creates a temporary subdirectory with a specified parent directory and file name component. The directory is destroyed and recreated if it already exists.
   *
   * @param parentDir
   *           the parent directory of the new temporary directory.
   * @param name
   *           the name of the new temporary subdirectory.
   * @return the new temporary subdirectory.
   * @throws IOException
   *           if requested directory cannot be created.
   */
  public static File createTempDirectory(String parentDir, String name) throws IOException {
    // parentDir is kept under the temp directory, while name below it is always recreated empty.
    // For example ("export", "a") yields <temp>/export/a.
    File dir = getInstance().createTempSubdirectory(parentDir);
    dir = new File(dir, name);
    if (dir.isDirectory()) {
      if (!FileOperations.removeDirectory(dir)) {
        throw new IOException("Failed to remove temp directory " + dir);
      }
    }
    if (!dir.mkdirs()) {
      throw new IOException("Failed to create temp directory " + dir);
    }
    return dir;
  }

  /**
   * Removes the temporary directory for this manager's Viewer session.
   *
   * @param permanently
   *           <code>true</code> to forbid any further use of the temporary directory; <code>false</code> to allow it to be created again on demand.
   */
  public final void destroy(boolean permanently) {
    // Directories are collected under the lock and deleted outside it, so slow deletes don't block
    // other callers.
    Set deleteJobs;

    synchronized (this) {
      if (state == TempDirectoryState.DESTROYED) {
        return;
      }

      // Ensure that the temporary directory has been created.
      if (state == TempDirectoryState.DEFAULT) {
        try {
          // Creating it first puts the per-user directory, including one left from an earlier run,
          // into tempDirectory so it gets deleted too.
          getTempDirectory();
        } catch (IOException e) {
          // The temporary directory didn't exist. Don't do anything.
        }
      }

      // A non-permanent destroy returns to DEFAULT, so the next getTempDirectory creates the
      // directory again.
      state = permanently ? TempDirectoryState.DESTROYED : TempDirectoryState.DEFAULT;
      deleteJobs = pendingDeletions;

      if (tempDirectory != null) {
        deleteJobs.add(tempDirectory);
      }

      tempDirectory = null;
      // A fresh set keeps deletions queued after the lock is released out of this batch.
      pendingDeletions = new HashSet();
    }

    File[] directories = (File[]) deleteJobs.toArray(new File[0]);
    FileOperations.removeDirectories(directories);
  }

  // Indicates whether the given path exists, is a directory, and is writable.
  public static boolean isWritableDirectory(File path) {
    return path.exists() && path.isDirectory() && path.canRead() && FileOperations.canWriteDirectoryOSSpecific(path);
  }

  /**
   * null selects the system temp directory. Validation comes before any state change, so a
   * rejected directory leaves the current one in use.
   */
  public final synchronized void setBaseDirectory(File directory) throws IOException {
    if (directory != null) {
      if (!directory.isDirectory()) {
        throw new IOException(directory + " is not a directory");
      } else if (!FileOperations.canWriteDirectoryOSSpecific(directory)) {
        throw new IOException("Cannot write to " + directory);
      }
    }

    // Cleanup the existing temporary directory, if created.
    if (state == TempDirectoryState.CREATED && tempDirectory != null) {
      // The old directory is only queued here and is deleted on destroy.
      pendingDeletions.add(tempDirectory);
    }

    // Reset the temporary directory name so that the desired location will be used.
    tempDirectory = null;
    state = TempDirectoryState.DEFAULT;
    this.customBaseDir = directory;
  }

  /**
   * Set the base data directory for all directories managed by the TempDirectoryManager.
   */
  public final void setBaseDataDir(String baseDataDir) {
    // A blank, missing or unwritable path becomes null, meaning system temp. If setting still
    // fails, null is tried again.
    File dataDir = null;
    if (!StringCheck.isStringBlank(baseDataDir)) {
      dataDir = new File(baseDataDir);

      if (!isWritableDirectory(dataDir)) {
        dataDir = null;
      }
    }

    try {
      setBaseDirectory(dataDir);
    } catch (IOException e) {
      DebugManager.getDefault().printException("Failed to set base viewer DataDir to [" + baseDataDir + "]: " + e, e);

      try {
        setBaseDirectory(null);
      } catch (IOException e1) {
        DebugManager.getDefault().printException("Failed to set base viewer DataDir to system temp dir: " + e, e);
      }
    }
  }

  public final boolean isUsingSystemTemp() {
    // File.equals compares path names, not resolved locations.
    return getBaseDirectory().equals(FileOperations.getSystemTempDir());
  }

  public final synchronized File getBaseDirectory() {
    return customBaseDir == null ? FileOperations.getSystemTempDir() : customBaseDir;
  }

  private static String getDefaultTempName() {
    // One directory per user: user.name "viewer" gives "MelvaVoTemp-viewer". A blank name gives
    // the bare prefix.
    String username = System.getProperty("user.name");
    if (StringCheck.isStringBlank(username)) {
      return TEMP_DIR_PREFIX;
    }
    return TEMP_DIR_PREFIX + "-" + username;
  }

  private File createNamedTempDirectory(String tempName) throws IOException {
    try {
      File parent = getBaseDirectory();
      File directory = new File(parent, tempName);

      // Create the temporary directory if it does not exist already.
      if (!directory.isDirectory()) {
        boolean success = directory.mkdirs();
        if (!success) {
          throw new IOException("Cannot create temporary directory \"" + directory + "\"");
        }
      }
      return directory;
    } catch (SecurityException e) {
      // A SecurityException from the file checks is rethrown as IOException with the same stack
      // trace, so callers handle a single type.
      IOException cause = new IOException("Cannot generate a temporary directory name.");
      cause.setStackTrace(e.getStackTrace());
      throw cause;
    }
  }
}
