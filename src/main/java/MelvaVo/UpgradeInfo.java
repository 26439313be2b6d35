package MelvaVo;

import LandeNor.DebugManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class interfaces the ClinicalViewer with the tracking system.
 */
public final class UpgradeInfo {
    /**
     * Non-stable tracks read their upgrade file at TRACKS_PATH/<track>/UPGRADE_FILE_NAME, resolved
     * against the root URL.
     */
    private static final String TRACKS_PATH = "/MelvaVo-tracks";
    private static final String UPGRADE_FILE_NAME = "MelvaVo.upgrade";
    public static final String UPGRADE_URL_PATH = "/MelvaVo/" + UPGRADE_FILE_NAME;

    public static final String JAVA_TRACK_NAME = "Java";
    public static final String LIBRARY_TRACK_NAME = "ClinicalViewerLibrary";
    public static final String VIEWER_TRACK_NAME = "ClinicalViewer";

    private ApplicationUpgrader trackManager;
    private Version javaVersion, libraryVersion, viewerVersion;

    /**
     * Creates the upgrade info for a track.
     * @param rootUrl the root of the track system; all other URLs are derived from it.
     *        This is specialized with respect to the track
     * @param track the track to operate on
     * @throws ViewerException thrown if the tracking system could not be initialized.
     */
    public UpgradeInfo(URL rootUrl, String track) throws ViewerException {
        // Versions are read and tracks loaded during construction, so any failure surfaces here as
        // a ViewerException.
        this.trackManager = new ApplicationUpgrader(buildTrackUrl(rootUrl, track), rootUrl);
        initVersions();
        loadTracks();
    }

    /**
     * @return boolean true if the upgrade file contains any track data.
     */
    public boolean hasTrackData() {
        return this.trackManager.hasUpgradeScript();
    }

    /**
     * @return Version the release version that corresponds to the latest version of the viewer.
     * @throws ViewerException thrown if the latest viewer version could not be retrieved.
     */
    public Version getViewerTrack() throws ViewerException {
        return this.trackManager.getLatestVersion(VIEWER_TRACK_NAME);
    }

    /**
     * @return boolean true if any of Java, Viewer and Library is below its track's latest version.
     */
    public boolean isUpdateInstalled() throws ViewerException {
        // Evaluation short-circuits: once Java is behind, the library and viewer tracks are not
        // queried.
        return this.isJavaUpdateInstalled() || this.isLibraryUpdateInstalled() || this.isViewerUpdateInstalled();
    }

    /**
     * @return boolean true if any of Java, Viewer and Library is below its track's minimum version.
     */
    public boolean isUpdateAvailable() throws ViewerException {
        return this.isJavaUpdateAvailable() || this.isLibraryUpdateAvailable() || this.isViewerUpdateAvailable();
    }

    /**
     * @return boolean true if the Java version currently in use by the viewer is below the track's minimum version.
     * @throws ViewerException thrown if the track's minimum version could not be retrieved.
     */
    private boolean isJavaUpdateAvailable() throws ViewerException {
        return this.trackManager.isBelowMinimumVersion(JAVA_TRACK_NAME, this.javaVersion);
    }

    /**
     * @return boolean true if the Library version currently in use by the viewer is below the track's minimum version.
     * @throws ViewerException thrown if the track's minimum version could not be retrieved.
     */
    private boolean isLibraryUpdateAvailable() throws ViewerException {
        return this.trackManager.isBelowMinimumVersion(LIBRARY_TRACK_NAME, this.libraryVersion);
    }

    /**
     * @return boolean true if the Viewer version currently in use is below the track's minimum version.
     * @throws ViewerException thrown if the track's minimum version could not be retrieved.
     */
    private boolean isViewerUpdateAvailable() throws ViewerException {
        // Development builds never report a viewer update.
        return this.viewerVersion.isDevelopment() ? false :
            this.trackManager.isBelowMinimumVersion(VIEWER_TRACK_NAME, this.viewerVersion);
    }

    /**
     * @return boolean true if the Java version currently in use by the viewer is below the track's latest version.
     * @throws ViewerException thrown if the track's latest version could not be retrieved.
     */
    public boolean isJavaUpdateInstalled() throws ViewerException {
        return this.trackManager.isBelowLatestVersion(JAVA_TRACK_NAME, this.javaVersion);
    }

    /**
     * @return boolean true if the Library version currently in use by the viewer is below the track's latest version.
     * @throws ViewerException thrown if the track's latest version could not be retrieved.
     */
    public boolean isLibraryUpdateInstalled() throws ViewerException {
        return this.trackManager.isBelowLatestVersion(LIBRARY_TRACK_NAME, this.libraryVersion);
    }

    /**
     * @return boolean true if the Viewer version currently in use is below the track's latest version.
     * @throws ViewerException thrown if the track's latest version could not be retrieved.
     */
    public boolean isViewerUpdateInstalled() throws ViewerException {
        return this.viewerVersion.isDevelopment() ? false :
            this.trackManager.isBelowLatestVersion(VIEWER_TRACK_NAME, this.viewerVersion);
    }

    /**
     * @return the url of the release notes corresponding to the latest version of the Viewer.
     */
    public URL getViewerUpgradeUrl() {
        return this.trackManager.getReleaseNotesUrl(VIEWER_TRACK_NAME);
    }

    /**
     * Queues the needed track upgrades and runs the upgrade.
     */
    public void prepareUpgrade(DownloadProgressPanel listener) throws ViewerException {
        // Old requests are cleared so repeated calls do not queue twice. If Java is behind, only
        // Java is requested, and library and viewer upgrades wait for a later run.
        this.trackManager.clearRequests();
        if (isJavaUpdateInstalled()) {
            this.trackManager.addRequest(JAVA_TRACK_NAME);
        } else {
            if (isLibraryUpdateInstalled()) {
                this.trackManager.addRequest(LIBRARY_TRACK_NAME);
            }
            if (isViewerUpdateInstalled()) {
                this.trackManager.addRequest(VIEWER_TRACK_NAME);
            }
        }
        this.trackManager.doUpgrade(listener);
    }

    /**
     * Interrupts the track manager.
     */
    public void reset(){
         this.trackManager.interrupt();
    }

    /**
     * Reads the versions of the Java environment, the ClinicalViewer and its libraries.
     * @throws UpgradeException thrown if any version could not be retrieved.
     */
    private void initVersions() throws ViewerException {
        try {
            javaVersion = new JavaVersion();
        } catch (VersionException e) {
            // The VersionException's stack trace is kept so the original failure point stays
            // visible.
            UpgradeException exception = new UpgradeException("Unable to get current java version: " + e.toString());
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }

        try {
            // A failure reading either the viewer or the library version produces the same
            // message.
            viewerVersion = new ViewerVersion();
            libraryVersion = new LibraryVersion();
        } catch (VersionException e) {
            UpgradeException exception = new UpgradeException("Unable to get current viewer version: " + e.toString());
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    /**
     * Loads the viewer, library and Java tracks.
     */
    private void loadTracks() throws ViewerException {
        // Return values are discarded. These calls exist so that construction fails early if any
        // track cannot be read.
        this.trackManager.getLatestVersion(VIEWER_TRACK_NAME);
        this.trackManager.getLatestVersion(LIBRARY_TRACK_NAME);
        this.trackManager.getLatestVersion(JAVA_TRACK_NAME);
    }

    /**
     * Builds the upgrade file's url for track track.
     */
    private static URL buildTrackUrl(URL rootUrl, String track) {
        // The stable track uses the root URL itself as its upgrade file.
        if ("stable".equals(track)) {
            return rootUrl;
        } else {
            URL trackUrl = rootUrl;
            try {
                // Because TRACKS_PATH starts with "/", the root's scheme and host are kept but its
                // path is replaced entirely.
                trackUrl = new URL(rootUrl, TRACKS_PATH + "/" + track + "/" + UPGRADE_FILE_NAME);
            } catch (MalformedURLException e) {
                // On failure the root URL is returned, so the track falls back to the stable
                // upgrade file.
                DebugManager.getDefault().printError("Cannot derive track upgrade URL: " + e);
            }
            return trackUrl;
        }
    }
}
