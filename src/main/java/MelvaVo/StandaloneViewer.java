/*
 * Sets up a viewer session that runs without a server login. The configure steps fill the user
 * name, a configuration URL built from the launch base URL, an upgrade URL and, if absent, a
 * standalone search session. The user is then given all privileges. configureWith ensures the
 * workstation has a default URL and a DICOM AE title: it asks the user first and falls back to the
 * local host name, then saves. The other members choose the searcher, create the color scheme and
 * build the viewer jar URL.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SoldeRo.Gui.StandaloneSearchSession;

import StringUtilities.StringCheck;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class StandaloneViewer extends ViewerMode {
   /**
    * Also used as the user name when the session has none.
    */
   public static final String STANDALONE_MODE = "standalone";
   /** Base address of the standalone upgrade file. */
   public static final String UPGRADE_HOST = "https://updates.example";
   /**
    * Resolved against the launch base URL inside CONFIG_DIRECTORY by buildConfigUrl.
    */
   private static final String CONFIG_FILE_NAME = "MelvaVoStandalone.cfg";
   private static final String CONFIG_DIRECTORY = "Configuration/";

   public StandaloneViewer(final ArgumentParser args) { super(args); }

   public final void configureWith(ViewerSession settings, UrlEntry parent) { applyStandaloneSession(settings); }

   public final void configure(ViewerSession settings, boolean sessionEnabled) {
      settings.username = context.userName;
      // May be null when no base URL was given; it is then stored as the session's desktop URL as
      // is.
      final URL configurationUrl = buildConfigUrl(context);
      setLocalHostName(settings, STANDALONE_MODE, configurationUrl);
      final URL upgradeUrl = buildUpgradeUrl();
      // Must follow setLocalHostName, which clears loginUrl; the upgrade URL, possibly null, is
      // then used as the login URL and for the help base URL.
      settings.loginUrl = upgradeUrl;
      settings.helpBaseUrl = ServerConfigurer.buildHelpBaseUrl(upgradeUrl);
      // An existing search session is kept; only a missing one is replaced by a standalone one,
      // with an empty list.
      if (settings.searchSession == null) {
         settings.setSearchSession(new StandaloneSearchSession(settings.username), Collections.EMPTY_LIST);
      }
      settings.applyUser(UserLoader.createUserWithAllPrivileges(settings.username));
   }

   /**
    * Uses standard URL resolution: with a base path ending in a slash, the result is that path
    * plus Configuration/MelvaVoStandalone.cfg. Without the slash, the last path segment is
    * replaced. A null base gives null.
    */
   public static URL buildConfigUrl(ArgumentParser args) {
      final URL baseUrl = args.baseUrl;
      if (baseUrl == null)
         return null;
      try {
         URL x = new URL(baseUrl, CONFIG_DIRECTORY);
         return new URL(x, CONFIG_FILE_NAME);
      }
      catch (MalformedURLException e) {
         throw new IllegalStateException("Can't create a URL: " + e);
      }
   }

   private static URL buildUpgradeUrl() {
      try {
         final URL base = new URL(UPGRADE_HOST);
         // The leading slash makes the path absolute, so any path in the base is replaced and only
         // scheme, host and port are kept.
         return new URL(base, "/MelvaVo/MelvaVo.upgrade");
      } catch (MalformedURLException e) {
         DebugLog.exception("Invalid standalone upgrade URL", e);
         return null;
      }
   }

   /**
    * Resets the session's token, id, login URL and user loading for standalone use; a blank user
    * name falls back to defaultServer.
    */
   public static void setLocalHostName(ViewerSession settings, final String defaultServer, final URL configUrl) {
      if (StringCheck.isStringBlank(settings.username))
         settings.username = defaultServer;

      settings.sessionId = "";
      settings.sessionToken = "none";
      settings.loginUrl = null;
      settings.loadUserEnabled = false;
      settings.desktopUrl = configUrl;
   }

   private static void applyStandaloneSession(final ViewerSession settings) {

      WorkstationConfig t = WorkstationConfig.getInstance();

      // With no AE title, the DICOM dialog is shown and the built-in default URL is then always
      // set. With an AE title, the built-in URL only fills a blank default URL.
      if (!hasConfiguredServer()) {
         showDicomConfigDialog(settings);
         t.setDefaultUrl("https://203.0.113.10:24187");
      }
      else if (StringCheck.isStringBlank(t.getDefaultUrl()))
         t.setDefaultUrl("https://203.0.113.10:24187");

      // Checked again because the dialog may have supplied an AE title; if not, the local host
      // name is used.
      if (!hasConfiguredServer()) {
         setLocalHostName(t);
      }
      // Saved in every case, including after the local host name fallback.
      saveSettings(t);
      ViewerPreferences.getInstance().launcherSettings.setLastUsername(settings.username);
   }

   private static boolean hasConfiguredServer() {
      return !StringCheck.isStringBlank(WorkstationConfig.getInstance().getAeTitle());
   }

   private static void showDicomConfigDialog(final ViewerSession settings) {
      // Builds the prompt and DICOM panel on the Swing thread. After the modal message closes, the
      // settings dialog is hidden, shown and brought to the front.
      final Runnable p = new Runnable() {
         public final void run() {
            final JPanel thePanel = new JPanel(new BorderLayout(5, 5) );
            final DicomSettingsPanel dicomPanel = new DicomSettingsPanel(settings, settings.preferenceStore);
            dicomPanel.showPanel();
            final JPanel prompt = new JPanel(new BorderLayout(5, 5));
            prompt.add(new JLabel("Enter required information to search a remote Dicom Server:"), BorderLayout.SOUTH);
            thePanel.add(prompt, BorderLayout.NORTH);
            thePanel.add(dicomPanel, BorderLayout.CENTER);
            MultiMonitorOptionDialog.showMessageDialog( settings.getMainWindow(),
                                                        thePanel, "Configure DICOM Entities",
                                                        JOptionPane.WARNING_MESSAGE);
            dicomPanel.hidePanel();
            settings.getSettingsDialog().setVisible(false);
            settings.getSettingsDialog().setVisible(true);
            settings.getSettingsDialog().toFront();
         }
      };

      try {
         // Blocks until the dialog is closed. invokeAndWait throws an Error if called on the event
         // dispatch thread, so this must run off it.
         SwingUtilities.invokeAndWait(p);
      }
      catch( final InterruptedException ie ) {
         DebugLog.exception("Cannot configure Dicom query parameters", ie);
      }
      catch( final InvocationTargetException e ) {
         DebugLog.exception("Cannot configure Dicom query parameters", e);
      }
   }

   private static void setLocalHostName(WorkstationConfig t) {
      try {
         final String host = InetAddress.getLocalHost().getHostName();
         t.setAeTitle(host);
      }
      catch (final UnknownHostException e) {
         // the AE title stays unset
      }
   }

   private static void saveSettings(WorkstationConfig t) {
      try {
         t.save();
      }
      catch(Exception e) {
         // saving is best effort
      }
   }

   public final DataSource getDataSource(final ViewerSession settings) { return null; }
   public final boolean requiresLogin() { return true; }

   /**
    * A PatientLoadRequest when isServerSet holds for the arguments, otherwise a
    * PatientSearchLoadListener.
    */
   public final ConfigApplier createSearcher(final ArgumentParser args) {
      if (isServerSet(args))
         return new PatientLoadRequest(args);
      return new PatientSearchLoadListener(args);
   }

   public final ColorScheme createSession() {
      return new ColorScheme(context.baseUrl, context.userName, true, false);
   }

   public static URL buildJarUrl() {
      URL url = null;
      URL jarUrl = null;
      String file = "Viewer.jar";
      String jarFilePath = "jar:";
      try {
         url = ViewerFileUtils.getViewerDir().toURL();
         // The directory URL and the jar name are joined as plain text, so the directory URL must
         // end in a slash; the "!/" suffix points at the jar's root.
         jarFilePath = new StringBuffer().append(jarFilePath).append(url).append(file).append("!/").toString();
         jarUrl = new URL(jarFilePath);
      } catch (MalformedURLException e) {
         DebugLog.exception("Cannot create url for standalone", e);
      }
      // Null when the URL could not be formed.
      return jarUrl;
   }
}
