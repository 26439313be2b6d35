/*
 * Drives viewer startup: a license check, then a login flow whose canLogin step prepares local
 * settings, caches, native libraries and the server session before it builds the main window.
 * start hands off to startApplication, which checks the license, constructs this flow and calls
 * login. canLogin runs in stages and returns false to abort when user info, server configuration
 * or the auto-login privilege check fails. After login, or after an error, openStartPage queues an
 * upgrade check on the event thread. All steps share the session field from the parent flow, and
 * the public canLogin, handleFailedLogin and onLoginCancelled methods work on that same session.
 */
package Viewer.Gui.Mainframe;

import DataModels.UserModels.PrivilegeSet;

import FileUtilities.FileOperations;
import FileUtilities.PropertiesFile;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;

import MelvaVo.WaveletRegistry;
import MelvaVo.DebugLog;
import MelvaVo.ModalityToolConfig;
import MelvaVo.DicomScpListener;
import MelvaVo.ViewerRegistry;
import MelvaVo.TempDirectoryManager;
import MelvaVo.LoginFlow;
import MelvaVo.MemoryCleaner;
import MelvaVo.TaskManagerFacade;
import MelvaVo.ViewerWindow;
import MelvaVo.UrlFetchException;
import MelvaVo.ExitAction;
import MelvaVo.ExceptionReportingEventQueue;
import MelvaVo.ViewerDataModel;
import MelvaVo.LicenseManager;
import MelvaVo.ArgumentParser;
import MelvaVo.UpgradeDialog;
import MelvaVo.ImagePresenterFactory;
import MelvaVo.ViewerPreferences;

import Notification.NotificationType;

import Viewer.Imaging.Dataset.PixelArray;

import CaltaLor.KduDebugMessage;

import com.archimed.dicom.Jdt;
import com.syrobex.lib.process.UrlLauncher;
import com.syrobex.systemutilities.lib.SystemUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.TileCache;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.ToolTipManager;

import vtk.vtkFileOutputWindow;
import vtk.vtkVersion;

public final class ViewerStartup extends LoginFlow {

	/**
	 * Construct an instance using the provided argument parser.
	 *
	 * @param parser the argument parser
	 */
	private ViewerStartup(ArgumentParser parser) {
		super(parser);
	}

	/**
	 * Check for a valid license and attempt to launch the application.
	 *
	 * @param parser the arguments parser
	 */
	private static void startApplication(ArgumentParser parser) {
		// Stays true unless login returns normally; it becomes the suppressed flag of the upgrade
		// check, so a failed startup runs that check with true.
		boolean manual = true; 
		ViewerStartup flow = null;

		try {
			LicenseManager.updateLicenseSource();
			LicenseManager manager = new LicenseManager();
			boolean isLicensed = manager.checkLicense();

			// A locally licensed DICOM feature is enabled here; performLogin can still enable it
			// later through a site license.
			if (isLicensed) {
				CViewer.enableDicomFeature();
			}

			// The flow is assigned before login so the finally block can open the start page even
			// when login throws.
			flow = new ViewerStartup(parser);
			flow.login();
			manual = false;

		} catch (Throwable error) {
			// Any Throwable, errors included, is passed on here, and the finally block still runs.
			CViewer.handleStartupError(error);
		} finally {
			if (flow != null) {
				flow.openStartPage(manual);
			}
		}

	}
	private void openStartPage(boolean manual) {
		// The session is null when login failed before createSession ran, and then there is no
		// server to check.
		if (session == null) {
			return;
		}

		final URL serverUrl = session.serverUrl;

		// The URL and flag are captured into the runnable, and the upgrade check runs on the Swing
		// event thread after pending events.
		EventQueue.invokeLater(new Runnable() {
			private final URL url;
			private final boolean suppressed;
			private ViewerStartup startup;

			{
				this.url = serverUrl;
				this.suppressed = manual;
			}

			public void run() {
				UpgradeDialog.checkForUpgrade(url, suppressed);
			}
		});
	}

	public boolean canLogin() {
		showStatusCode(7);

		ViewerPreferences viewerPrefs = ViewerPreferences.getInstance();
		TempDirectoryManager tempDirMgr = TempDirectoryManager.getInstance();
		// Missing or unreadable settings are only logged, so the getters below return whatever the
		// preferences already hold.
		try {
			viewerPrefs.loadSettingsFile();
		} catch (IOException e) {
			DebugLog.exception("Unable to load DataDirConfig", e);
		} catch (PropertiesFile.MissingPropertiesException e) {
			DebugLog.exception("Missing properties in DataDirConfig file", e);
		}

		tempDirMgr.setBaseDataDir(viewerPrefs.getDataDirectory());
		tempDirMgr.grantAccess = viewerPrefs.isLongTermCachingEnabled();
		// Set the disk watermarks
		CViewer.getCacheManager().setWatermarks(viewerPrefs.getDiskLowWatermarkFraction(), viewerPrefs
				.getDiskHighWatermarkFraction());

		// This will ensure the memory cleaner is running.
		new MemoryCleaner(CViewer.getCacheManager()).start();

		ImagePresenterFactory.setSuppressed(false);
		// Prepare to listen for DICOM messages
		DicomScpListener.initialize();
		
		// createSession has to run before the SSL step, which reads session.serverUrl.
		createSession();
		ExceptionReportingEventQueue.install();

		/*
		 * Part One: Ensures basics initialized
		 */

		showStatusMessage("Setup SSL");
		ViewerRegistry.getInstance().enableLenientSsl(session.serverUrl);

		// On any library failure initLibraries ends the process, so later steps never run without
		// the native libraries.
		initLibraries();

		/*
		 * Part Two: Minimum set of operations needed for basic notifications
		 */

		showStatusMessage("Loading user information");
		// A false result from handleLoginStatus aborts login with no further setup.
		if (!handleLoginStatus(session.loadUserInfo())) {
			return false;
		}
		// Setup session 存储登录信息

		ViewerPreferences.getInstance().launcherSettings.setLastUsername(session.username);

		/*
		 * Part Three: Operations that require user preferences
		 */

		showStatusMessage("Connecting to " + session.getHost());
		try {
			// A UrlFetchException here means the server returned an unexpected page; the user may
			// open it in a browser, and login is aborted.
			closeSession();
		} catch (UrlFetchException e) {
			DebugLog.exception("Error loading config file", e);
			showLoginError(loginView.getComponent(), e);
			return false;
		}
		// A null control file means the server configuration was not obtained, so login stops with
		// a connection error.
		if (session.controlFile == null) {
			showConnectionError(session, "Application initialization error");
			return false;
		}

		showStatusMessage("Loading user preferences");
		session.initPreferences(getSessionData());
		showSessionWarning();
		session.loadSearchSiteConfiguration();
		// When credentials are saved locally but the server privileges lack AUTOMATIC_LOGIN, the
		// stored auto-login is cleared, the viewer is unregistered and login aborts; for example
		// savedCredentials set and serverAuto false gives false, while no saved credentials
		// continues whatever serverAuto is.
		boolean serverAuto = session.user.getPrivileges().getPrivilegeList().contains(
				PrivilegeSet.AUTOMATIC_LOGIN);
		boolean localAuto = savedCredentials != null;
		if (localAuto && !serverAuto) {
			ViewerPreferences.getInstance().launcherSettings.clearAutoLogin();
			ViewerRegistry.getInstance().removeViewer(session);
			return false;
		}

		// Runs after preferences load because it needs the session's base URL and username.
		performLogin();

		/*
		 * Part Four: Operations that deal with Viewer only
		 */

		loadSearchSettings();
		showStatusMessage("Initializing features");
		loadUserPrivileges();

		// The task manager is built from the preference store that initPreferences filled above.
		TaskManagerFacade.initialize(session.preferenceStore);

		configureMonitors();

		showStatusMessage("Setup JAI");
		configureTileCache();
		configureGraphics();

		/*
		 * Part Six: Operations that deal with UI
		 */

		showStatusMessage("Initializing user interface");

		session.startWorkspace();

		// The one-element array lets the event-thread runnable hand the created window back to
		// this thread.
		final ViewerWindow windows[] = new ViewerWindow[1];

		Runnable createFrame = new Runnable() {

			private final ViewerStartup outer = ViewerStartup.this;

			public void run() {

				windows[0] = outer.session.getLayoutManager()
						.createDefault();

			}

		};
		try {
			// invokeAndWait blocks until the default layout is built; a failure is only logged and
			// login still completes.
			EventQueue.invokeAndWait(createFrame);
		} catch (Exception e) {
			DebugLog.exception("Caught exception " + e
					+ " in MainViewFrameManger.createViewingFrame()", e);
		}

		recordSession();
		// The login view is disposed only after the main window exists.
		disposeLoginView();

		initWaveletProxy();

		// Queued after window creation so any relaunch sees the finished workspace.
		EventQueue
				.invokeLater(new Runnable() {
					ViewerStartup outer;
					{
						outer = ViewerStartup.this;
					}
					public void run() {
						outer.session.relaunchIfNeeded();
					}
				});
		return true;


	}

	/**
	 * Calls using the site-level license
	 * 
	 */
	private void performLogin() {
		boolean dicomSuccess = false;
		// A site license is requested only while DICOM is not already enabled; updateDicomState
		// runs in both cases.
		if (!ViewerDataModel.getInstance().enabled) {
			try {
				// Any Throwable leaves dicomSuccess false, so the failure is also reported by the
				// error branch below.
				dicomSuccess = CViewer.obtainDicomSiteLicense(session);
			} catch (Throwable e) {
				DebugLog.exception(
						"Unexpected error. Unable to obtain a DICOM site license",
						e);
			}
			if (dicomSuccess) {
				DebugLog
						.trace("Received DICOM site license, enabling DICOM feature...");
				CViewer.enableDicomFeature();
			} else {
				DebugLog.error("Unable to obtain a DICOM site license from "
						+ "base URL: " + session.getBaseUrl() + " for UserName = "
						+ session.username);
			}
		}
		CViewer.updateDicomState();
	}

	private static void showLoginError(Component parent, UrlFetchException e) {
		String msg = "Received unexpected web page.\n\n"
				+ "This might indicate a firewall or VPN problem.  "
				+ "You should view the web page\n"
				+ "in your browser to try to address the problem, and then login again.\n\n"
				+ "Or you can ignore the error and contact your PACS "
				+ "administrator for help.";
		String[] buttons = new String[] { "Ignore Error", "View Web Page" };
		int result = MultiMonitorOptionDialog.showOptionDialog(parent,
				msg,
				"Login Error",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				buttons,
				buttons[1]);
		// Index 1 is "View Web Page"; any other result leaves the browser closed.
		if (result == 1) {
			try {
				UrlLauncher launcher = new UrlLauncher(e.url,
						"iv-content-error", true);
				launcher.launch();
			} catch (IOException ex) {
				DebugLog.exception("Error launching web browser on " + e.url,
						ex);
			}
		}
	}

	private static void initWaveletProxy() {
		try {
			WaveletRegistry.initializeProxy();
		} catch (Throwable e) {
			DebugLog
					.exception("Error initializing the WaveletProxyManager: "
							+ e, e);
		}
	}

	private void initLibraries() {
		try {
			SystemUtilities.initialize();
			DebugLog.trace("Loaded --> "
					+ SystemUtilities.class.getName());
			PixelArray.initialize();
			DebugLog.trace("Loaded --> "
					+ PixelArray.class.getName());
			// Native codec messages are routed into the application's debug log.
			KduDebugMessage.initializeErrorHandling(DebugLog.getDebug());
			DebugLog.trace("Loaded --> Kdu");
			DebugLog.trace("Loaded --> JDT version " + Jdt.getVersion());
			Jdt.setDSAsString(false);
		} catch (Throwable e) {
			DebugLog.exception("Cannot initialise library: " + e, e);
			session.notifier.notifyCritical(
					"Cannot initialise library: " + e,
					NotificationType.CLIENT_CONFIGURATION,
					"IV_16");
			MultiMonitorOptionDialog
					.showMessageDialog(
							null,
							"An unrecoverable error has occurred while attempting to start MelvaVo.\n"
									+ "This installation of MelvaVo is corrupt. Please uninstall and then reinstall MelvaVo.\n"
									+ "If needed, please contact your PACS administrator for assistance.",
							"Application initialization error",
							JOptionPane.ERROR_MESSAGE);
			// The process ends with status 1 once the user has been told the installation is
			// corrupt.
			System.exit(1);
			throw new RuntimeException("Could not load an external library", e);
		}
	}

	/**
	 * A failed login unregisters this session's viewer.
	 */
	public void handleFailedLogin() {
		ViewerRegistry.getInstance().removeViewer(session);
	}

	private void configureMonitors() {
		ModalityToolConfig prefs = session.preferenceStore;

		// The preference gives the requested count; GuiUtilities decides the effective count,
		// which is logged below next to the device count the JVM reports.
		GuiUtilities.setNumberOfMonitors(prefs.getNumberOfMonitors());
		Dimension screenSize = GuiUtilities.getScreenSize();
		DebugLog.trace("Screen size = " + screenSize);
		DebugLog.trace(prefs.getNumberOfMonitors()
				+ " monitors setting in userPref");
		DebugLog.trace(GuiUtilities.getNumberOfDevices()
				+ " monitor devices reported by JVM");
		DebugLog.trace("Viewer will use "
				+ GuiUtilities.getNumberOfMonitors()
				+ " as the number of monitors");

		List screens = GuiUtilities.getMonitorLayout();

		for (int i = 0; i < screens.size(); i++) {
			DebugLog.trace("Bounds of screen " + i + " = "
					+ screens.get(i));
		}

		Dimension maxDim = GuiUtilities.getMaximumDimensionAcrossScreens();
		DebugLog.trace("Setting the double buffer maximum size to the size of the largest screen found: "
				+ maxDim);
		// The double buffer is allowed to grow to the largest screen, so a full repaint of any
		// single screen fits in it.
		RepaintManager.currentManager(new JPanel())
				.setDoubleBufferMaximumSize(maxDim);
	}

	private static void configureTileCache() {
		// Half the maximum heap, clamped to 64–128 MB; for example a 512 MB heap gives 256 MB,
		// capped to 128 MB, and a 100 MB heap gives 50 MB, raised to 64 MB.
		long maxMemory = Runtime.getRuntime().maxMemory();
		long calculatedCache = maxMemory / 2;
		long cacheSize = Math.min(calculatedCache, 128 * 1024 * 1024);
		cacheSize = Math.max(cacheSize, 64 * 1024 * 1024);

		DebugLog
				.trace("Using JAI version: " + JAI.getBuildVersion());

		DebugLog.trace("Setting up JAI tile cache");
		TileCache cache = JAI.getDefaultInstance().getTileCache();
		DebugLog.trace("Tile cache size = "
				+ cache.getMemoryCapacity());
		DebugLog.trace("Setting tile cache size to " + cacheSize);
		cache.setMemoryCapacity(cacheSize);
		// Enables reuse of cached tile memory instead of allocating new tiles.
		JAI.getDefaultInstance().setRenderingHint(
				JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);
	}

	private static void configureGraphics() {
		CViewer.initializeGraphics();
		// Heavyweight popups and tooltips can show above heavyweight components, which lightweight
		// popups would be drawn beneath.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		if (SystemUtilities.isWindows()) {
			// On Windows, VTK messages go to a log file in the system temp directory; AppendOff
			// makes each start overwrite it, and SetInstance installs it as VTK's global output
			// window.
			vtkFileOutputWindow vtkMessages = new vtkFileOutputWindow();
			vtkMessages.AppendOff();
			vtkMessages.SetFileName(new File(FileOperations
					.getSystemTempDir(), "CViewerVtk.log")
					.getAbsolutePath());
			vtkMessages.SetInstance(vtkMessages);
		}

		vtkVersion version = new vtkVersion();
		DebugLog.trace("Loaded VTK version "
				+ version.GetVTKVersion());
		DebugLog.trace("  Source version: "
				+ version.GetVTKSourceVersion());
	}

	

	/**
	 * Cancelling login exits the whole application.
	 */
	public void onLoginCancelled() {
		ExitAction.exitApplication();
	}

	/**
	 * Public entry point; the license check and login all run through startApplication.
	 */
	public static void start(ArgumentParser parser) {
		startApplication(parser);
	}
}
