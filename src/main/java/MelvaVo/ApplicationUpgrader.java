package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.ProgressMeter;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;
import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.StringJoin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class manages upgrades of the ICV application. The installers are downloaded to
 * temporary files and then installed by an upgrade script that is run as a separate process.
 */
public final class ApplicationUpgrader {

  /**
   * Section and key names in the control file. Per-OS keys are built as OS + "_" + key, e.g.
   * "WINDOWS_INSTALLER".
   */
  public static final String UPGRADE_KEY = "UPGRADE";
  public static final String UPGRADE_SCRIPT_KEY = "UPGRADE_SCRIPT";
  public static final String LATEST_VERSION_KEY = "LATEST_VERSION";
  public static final String MINIMUM_VERSION_KEY = "MINIMUM_VERSION";
  public static final String INSTALLER_KEY = "INSTALLER";
  public static final String RELEASE_NOTES_KEY = "RELEASE_NOTES";
  public static final String WINDOWS_OS = "WINDOWS";
  public static final String LINUX_OS = "LINUX";
  public static final String ZIP_EXTENSION = ".zip";
  
  /**
   * Interpreter for the upgrade script on every operating system other than Windows.
   */
  private static final String SHELL_PATH = "/bin/sh";
  
  private static final int BUFFER_SIZE = 8192;
  
  private final Debug debug;
  private final boolean windowsRequired;
  private ControlFile controlFile;
  /**
   * Base for resolving relative paths in the control file. It is set to whichever of the two URLs
   * the file was actually read from.
   */
  private URL upgradeUrl;
  private boolean interrupted = false;
  /**
   * Maps application name to installer URL. Insertion order is the order installers are passed to
   * the upgrade script, and re-adding an application replaces its URL without moving it.
   */
  private Map installerUrls = new LinkedHashMap();
  
  /**
   * Create a new {@code ApplicationUpgrader}. This allocates any resources and loads the
   * upgrade control file.
   * 
   * @param url the url of the upgrade control file
   * @param backupUrl the backup url if {@code url} is inaccessible
   * @throws ViewerException if {@code url} and {@code backupUrl} are inaccessible
   * @throws PreferenceException on a control file format error
   */
  public ApplicationUpgrader(final URL url, final URL backupUrl) throws ViewerException {
    this(url, backupUrl, true);
  }
  
  /**
   * Validation runs here, so a constructed instance always has a control file in which every
   * application has parseable versions and release notes.
   */
  private ApplicationUpgrader(final URL url, final URL backupUrl, final boolean requireWindows) 
      throws ViewerException {
    debug = DebugManager.getDefault();
    windowsRequired = requireWindows;
    readControlFile(url, backupUrl);
    validateControlFile();
    debug.print("TRACE", "Control file =\n" + controlFile.toString());
  }
  
  private URL getDefaultUpgradeScriptUrl() {
    return getUpgradeScriptUrl(getOperatingSystem());
  }
  
  private URL getUpgradeScriptUrl(final String os) {
    if (os == null) {
      return null;
    }
    // e.g. os "LINUX" reads key "LINUX_UPGRADE_SCRIPT" from the UPGRADE section.
    String key = os + "_" + UPGRADE_SCRIPT_KEY;
    return resolveUrl(controlFile.GetValue(UPGRADE_KEY, key));
  }
  
  /**
   * Return whether the given version is below the minimum version for the given application.
   * 
   * @param applicationName the application name
   * @param minimumVersion the minimum version specified by the application
   * @return {@code true} if {@code minimumVersion} is below the minimum version for
   *     {@code applicationName}
   * @throws ViewerException if the minimum version cannot be determined from the control file
   */
  public boolean isBelowMinimumVersion(final String applicationName, Version minimumVersion) 
      throws ViewerException {
    // True only when strictly lower; an equal version is not below the minimum.
    if (minimumVersion.compareTo(getMinimumVersion(applicationName)) < 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Return whether the given version is below the latest version for the given application.
   * 
   * @param applicationName the application name
   * @param latestVersion the latest version specified by the application
   * @return {@code true} if {@code latestVersion} is below the latest version for
   *     {@code applicationName}
   * @throws ViewerException if the latest version cannot be determined from the control file
   */
  public boolean isBelowLatestVersion(final String applicationName, Version latestVersion) 
      throws ViewerException {
    if (latestVersion.compareTo(getLatestVersion(applicationName)) < 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Return whether an upgrade script is specified in the control file for the current operating
   * system.
   * 
   * @return {@code true} iff a upgrade script is specified for the current operating system;
   *     this is guaranteed to be a valid Url
   */
  public boolean hasUpgradeScript() {
    // Null covers both a missing key and a path that cannot be resolved against the control file
    // URL.
    if (getDefaultUpgradeScriptUrl() != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Return the latest version of the specified application.
   * 
   * @param applicationName the application name
   * @return the latest version
   * @throws ViewerException on a parse failure or the application is not defined in the control
   *     file
   */
  public Version getLatestVersion(final String applicationName) throws ViewerException {
    try {
      return parseVersion(controlFile.GetValue(applicationName, LATEST_VERSION_KEY));
    }
    catch (PreferenceException e) {
      // Prefix the section name so the message shows which application failed, keeping the
      // original stack trace.
      PreferenceException x;
      x = new PreferenceException('[' + applicationName + "] " + e.getMessage());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }
   
  /**
   * Return the minimum version of the specified application.
   * 
   * @param applicationName the application name
   * @return the minimum version
   * @throws ViewerException on a parse failure or the application is not defined in the control
   *     file
   */
  private Version getMinimumVersion(final String applicationName) throws ViewerException {
    try {
      return parseVersion(controlFile.GetValue(applicationName, MINIMUM_VERSION_KEY));
    }
    catch (PreferenceException e) {
      PreferenceException x;
      x = new PreferenceException('[' + applicationName + "] " + e.getMessage());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }
  
  /**
   * Return the installer URL specified in the control file for the current operating system and
   * the given application.
   * 
   * @param applicationName the application name
   * @return the installer URL or {@code null}; this is guaranteed to be a valid URL but it may
   *     not point to an existing file
   */
  private URL getDefaultInstallerUrl(final String applicationName) {
    return getInstallerUrl(applicationName, getOperatingSystem());
  }
  
  /**
   * Return the installer Url specified in the control file for the given application and
   * operating system.
   * 
   * @param applicationName the application name
   * @param os the operating system
   * @return the installer Url or {@code null}; this is guaranteed to be a valid Url but it
   *     may not point to an existing file
   */
  private URL getInstallerUrl(final String applicationName, final String os) {
    if (os == null) {
      return null;
    }
    String key = os + "_" + INSTALLER_KEY;
    return resolveUrl(controlFile.GetValue(applicationName, key));
  }
  
  /**
   * Return the release notes URL for the specified application.
   * 
   * @param applicationName the application name
   * @return the release notes URL or {@code null}
   */
  public URL getReleaseNotesUrl(final String applicationName) {
    return resolveUrl(controlFile.GetValue(applicationName, RELEASE_NOTES_KEY));
  }
  
  /**
   * Clear all installer URL requests.
   */
  public void clearRequests() {
    installerUrls.clear();
  }
  
  /**
   * Add an installer for the specified application. Note all requests are queued and installed as a
   * single transaction with {@link #doUpgrade}.
   * 
   * @param applicationName the application name
   * @throws InstallerUrlException if the installer download URL for the specified application cannot
   *     be determined
   */
  public void addRequest(final String applicationName) throws ViewerException {
    // Fails at request time, so every queued application always has an installer URL when
    // doUpgrade runs.
    URL url = getDefaultInstallerUrl(applicationName);
    if (url == null) {
      throw new InstallerUrlException("Unable to get the installer url for application \"" +
                                 applicationName + '\"' +
                                 " (OS = " + getOperatingSystem() + ')');
    }
    installerUrls.put(applicationName, url);
  }
  
  /**
   * Download and install all queued requests. This will download all installers to temporary files
   * and launch the upgrade script.
   * 
   * @param progressPanel the panel to report progress to or {@code null} not to report progress
   * @throws ViewerException if there is an error downloading the installers or running the
   *     upgrade script
   */
  public void doUpgrade(final DownloadProgressPanel progressPanel) throws ViewerException {
    // Set only after the script has been launched; until then the finally block deletes everything
    // downloaded.
    boolean downloadOk = false;
    Set applications = installerUrls.keySet();
    // With nothing queued, no upgrade script is downloaded or run.
    if (applications.size() == 0) {
      debug.print("TRACE", "doUpgrade called without any upgrade requests");
      return;
    }
    
    File upgradeScript = null;
    List installers = new ArrayList();
    
    try {
      // The script is fetched before any installer, so a script failure leaves no installers to
      // clean up.
      upgradeScript = downloadRegularFile("ICVUpgrade", getDefaultUpgradeScriptUrl(), null);
      
      for (Iterator itr = installerUrls.keySet().iterator(); itr.hasNext();) {
        final String applicationName = (String) itr.next();
        
        URL url = (URL) installerUrls.get(applicationName);
        ProgressMeter progressMeter = null;
        
        // Set up progress monitoring if necessary
        if (progressPanel != null) {
          progressMeter = progressPanel.getProgressMeter(url);
        }
        // Each installer becomes a temp file, or a temp directory for a zip URL, named after the
        // application.
        File installer = downloadFile(applicationName, url, progressMeter);
        debug.print("TRACE", "Downloaded file " + installer);
        installers.add(installer);
      }
      
      // exec starts the script without waiting for it to finish; the application is asked to exit
      // next.
      runCommand(buildUpgradeCommand(upgradeScript, installers));
      ExitAction.exitApplication();
      downloadOk = true;
    }
    finally {
      // On failure, remove everything downloaded so far.
      if (!downloadOk) {
        deleteQuietly(upgradeScript);
        
        // Installers may be a mix of files and unpacked directories, and deleteQuietly handles
        // both.
        for (int i = 0; i < installers.size(); i++) {
          final File file = (File) installers.get(i);
          deleteQuietly(file);
        }
      }
    }
  }
    
  /**
   * Interrupt an upgrade. This can be called by another thread to interrupt an ongoing upgrade.
   */
  public synchronized void interrupt() {
    interrupted = true;
  }
  
  private synchronized boolean isInterrupted() {
    return interrupted;
  }
  
  /**
   * Ignores null and missing paths; directories are removed with their contents.
   */
  private static void deleteQuietly(final File file) {
    if (file == null) {
      return;
    }
    if (!file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      FileOperations.removeDirectory(file);
    }
    else {
      file.delete();
    }
  }
  
  private File downloadFile(final String applicationName, final URL sourceUrl, 
                            final ProgressMeter progressMeter) throws ViewerException {
    // Only a URL file part ending in lower-case ".zip" is unpacked; ".ZIP" is saved as a regular
    // file.
    if (sourceUrl.getFile().endsWith(ZIP_EXTENSION)) {
      debug.print("TRACE", "Getting zip file");
      return downloadZipFile(applicationName, sourceUrl, progressMeter);
    }
    else {
      debug.print("TRACE", "Getting regular file");
      return downloadRegularFile(applicationName, sourceUrl, progressMeter);
    }
  }
    
  private File downloadRegularFile(final String applicationName, final URL sourceUrl, 
                                   final ProgressMeter progressMeter) throws ViewerException {
    File installerFile = null;
    try {
      URLConnection connection = sourceUrl.openConnection();
      // -1 when the server sends no length; it is passed on to the progress stream as is.
      int totalSize = connection.getContentLength();
      InputStream source = new ProgressInputStream(connection.getInputStream(),
                                                   progressMeter, totalSize);
      // The temp name keeps the URL's extension, e.g. ".../setup.exe" ends in ".exe".
      // createTempFile rejects prefixes shorter than three characters, and that error surfaces as
      // a download error.
      installerFile = File.createTempFile(applicationName, getExtension(sourceUrl.getFile()));
      copyStream(installerFile, source);
      source.close();
      return installerFile;
    }
    catch (ViewerException e) {
      deleteQuietly(installerFile);
      throw e;
    }
    catch (Exception e) {
      deleteQuietly(installerFile);
      ViewerException x;
      x = new ViewerException("Error downloading " + sourceUrl + ": " + e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }
  
  private File downloadZipFile(final String applicationName, final URL sourceUrl, 
                               final ProgressMeter progressMeter) throws ViewerException {
    File installerFile = null;
    try {
      URLConnection connection = sourceUrl.openConnection();
      int totalSize = connection.getContentLength();
      // Progress counts compressed bytes read from the connection, matching the content length.
      ZipInputStream source = new ZipInputStream(new BufferedInputStream(
          new ProgressInputStream(connection.getInputStream(), progressMeter, totalSize)));
      // The installer become a directory, not a file as per the others.
      installerFile = createTempDirectory(applicationName, "");
      ZipEntry entry;
      while ((entry = source.getNextEntry()) != null) {
        // Every entry name is checked against the target directory before anything is written.
        File file = resolveZipEntry(installerFile, entry.getName());
        if (entry.isDirectory()) {
          FileOperations.createDirectory(file.toString());
        }
        else {
          // ZipInputStream reports end of stream at the end of each entry, so only this entry's
          // bytes are copied.
          copyStream(file, source);
        }
      }
      source.close();
      return installerFile;
    }
    catch (ViewerException e) {
      deleteQuietly(installerFile);
      throw e;
    }
    catch (Exception e) {
      deleteQuietly(installerFile);
      ViewerException x;
      x = new ViewerException("Error downloading " + sourceUrl + ": " + e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }
  
  /**
   * Canonical paths resolve ".." and links, so a name such as "../x" that escapes the directory is
   * rejected. The separator suffix stops a sibling such as "dir2" from matching base "dir".
   */
  private static File resolveZipEntry(final File directory, final String name) 
      throws IOException {
    File file = new File(directory, name);
    String basePath = directory.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
      throw new IOException("Zip entry is outside of the target directory: " + name);
    }
    return file;
  }

  /**
   * Reserves a unique name by creating a temp file, then replaces it with a directory of the same
   * name.
   */
  private static File createTempDirectory(final String prefix, final String suffix) 
      throws IOException {
    File temp = File.createTempFile(prefix, suffix);
    temp.delete();
    temp.mkdir();
    return temp;
  }

  private void copyStream(final File destFile, final InputStream source) 
      throws IOException, ViewerException {
    OutputStream sink = new FileOutputStream(destFile);
    try {
      byte[] buf = new byte[BUFFER_SIZE];
      int len;
      // The flag is tested before every read, so an interrupt takes effect within one 8192-byte
      // buffer.
      while (!interrupted && (len = source.read(buf)) >= 0) {
        sink.write(buf, 0, len);
      }
    }
    finally {
      sink.close();
    }
    // The partly written file is left for the caller to delete.
    if (interrupted) {
      throw new ToolException("User interrupted download");
    }
  }

  /**
   * Windows gives script, installer1, installer2...; elsewhere /bin/sh, script, installer1....
   * E.g. two installers on Linux give a 4-element array.
   */
  private static String[] buildUpgradeCommand(final File upgradeScript,
                                              final List installers) {
    String[] command = new String[installers.size() + 
                                  (getOperatingSystem().equals(WINDOWS_OS) ? 1 : 2)];
    int pos = 0;
    String interpreter;
    
    if (getOperatingSystem().equals(WINDOWS_OS)) {
      interpreter = upgradeScript.getPath();
    } 
    else {
      interpreter = SHELL_PATH;
    }
    
    command[pos++] = interpreter;
    if (!getOperatingSystem().equals(WINDOWS_OS)) {
      command[pos++] = upgradeScript.getPath();
    }
    
    for (int i = 0; i < installers.size(); i++) {
      File installer = (File) installers.get(i);
      command[pos++] = installer.getPath();
    }
    
    return command; 
  }
  
  private void runCommand(final String[] command) throws ViewerException {
    // The joined string is used only for logging; exec receives the separate arguments.
    String commandString = StringJoin.commandLineJoin(command);
    debug.print("TRACE", "Upgrade command: " + commandString);
    try {
      Runtime.getRuntime().exec(command);
    }
    catch (IOException e) {
      ViewerException x;
      x = new ViewerException("Error running upgrade script " + commandString + ": " + 
                              e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }

  /**
   * Includes the dot, e.g. "setup.msi" gives ".msi", and no dot gives "". The whole path is
   * searched, so a dot in a directory name counts too.
   */
  private static String getExtension(final String name) {
    String ext = "";
    int i = name.lastIndexOf('.');
    if (i >= 0) {
      ext = name.substring(i);
    }
    return ext;
  }
  
  /**
   * Relative paths resolve against the URL the control file came from, and absolute URLs are used
   * as given. Null or malformed paths give null.
   */
  private URL resolveUrl(final String path) {
    if (path == null) {
      return null;
    }
    try {
      return new URL(upgradeUrl, path);
    }
    catch (MalformedURLException e) {
      return null;
    }
  }
  
  private static Version parseVersion(final String text) throws ViewerException {
    try {
      return new ProjectVersion(text);
    }
    catch (VersionException e) {
      PreferenceException x;
      x = new PreferenceException("Unable to get version from update file: " + e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }
     
  /**
   * A failure on the primary URL falls back to the backup URL. If that also fails, its error
   * propagates and upgradeUrl stays unset.
   */
  private void readControlFile(final URL url, final URL backupUrl) throws ViewerException {
    try {
      debug.printTrace("Reading upgrade file using URL " + url);
      controlFile = loadControlFile(url);
      upgradeUrl = url;
    }
    catch (ViewerException e) {
      debug.printWarning("Upgrade URL failed: " + e);
      debug.printWarning("Reading upgrade file using fallback URL " + backupUrl);
      controlFile = loadControlFile(backupUrl);
      upgradeUrl = backupUrl;
    }
  }    

  private static ControlFile loadControlFile(final URL url) throws ViewerException {
    try {
      URLConnection connection = url.openConnection();
      ControlFile file = new ControlFile(connection.getInputStream(), url.toExternalForm());
      file.Read();
      return file;
    }
    catch (IOException e) {
      // Read failures and format errors map to distinct exception types.
      ControlFileReadException x;
      x = new ControlFileReadException(e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
    catch (ControlFileException e) {
      PreferenceException x;
      x = new PreferenceException(e.toString());
      x.setStackTrace(e.getStackTrace());
      throw x;
    }
  }

  private void validateControlFile() throws ViewerException {
    // The public constructor always requires Windows, so the Windows script and installers must
    // exist even when running on another OS.
    if (windowsRequired && getUpgradeScriptUrl(WINDOWS_OS) == null) {
      throw new PreferenceException("Upgrade file missing Windows upgrade script URL");
    }

    // Installers for the current OS are required only when that OS has an upgrade script.
    boolean hasScript = hasUpgradeScript();
    
    // Every section except UPGRADE is treated as an application.
    for (Iterator itr = controlFile.GetSectionsStartingWith("").iterator(); itr.hasNext();) {
      // Verify all sections (applications) are good
      String application = (String) itr.next();
      if (application.equals(UPGRADE_KEY)) {
        continue;
      }
      // Called only for their exceptions, which are thrown if either version is missing or
      // unparseable.
      getLatestVersion(application);
      getMinimumVersion(application);
      if (getReleaseNotesUrl(application) == null) {
        throw new PreferenceException("Upgrade file missing release notes");
      }
      if (hasScript) {
        if (getDefaultInstallerUrl(application) == null) {
          throw new PreferenceException("Upgrade file missing " + getOperatingSystem() + 
                             " installer URL for " + application);
        }
      }
      if (windowsRequired && getInstallerUrl(application, WINDOWS_OS) == null) {
        throw new PreferenceException("Upgrade file missing Windows installer URL for " + 
                           application);
      }
    }
  }

  /**
   * Any name starting with WINDOWS, e.g. "Windows 10", maps to WINDOWS. Others keep their
   * upper-cased name, e.g. "LINUX", which selects the LINUX_ keys.
   */
  private static String getOperatingSystem() {
    String os = System.getProperty("os.name").toUpperCase();
    if (os == null) {
      return null;
    }
    if (os.startsWith(WINDOWS_OS)) {
      os = WINDOWS_OS;
    }
    
    return os;
  }
  
  /**
   * e.g. "INSTALLER" gives "WINDOWS_INSTALLER".
   */
  public static String windowsKey(final String key) {
    return WINDOWS_OS + "_" + key;
  }  
}
