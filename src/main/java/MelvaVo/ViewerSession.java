/*
 * Holds the state of one logged-in viewer client and links its parts: user, session ID and token,
 * server URLs, control file, preference store, search session, retriever, windows, dialogs and
 * plugin results. The constructor wires an event dispatcher to the exception handler and the
 * window registry, then starts the task runner. The user, wavelet ports, dialogs, managers and
 * audit sender are loaded or made on first request and cached in fields. applyUser and
 * startRetriever need the search session set first, and the site, port and preference lookups read
 * the control file. shutdown stops tasks, saves and closes preferences, closes the notifier,
 * windows and report session, and drops the session from the stored session list.
 */
package MelvaVo;

import Auditing.RemoteAuditSender;

import DataModels.UserModels.PrivilegeSet;
import DataModels.UserModels.SessionIdProvider;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.Event.RebroadcastDispatcher;
import GuiUtilities.Util.GuiUtilities;

import ObdaTra.UriBuilder;

import Notification.Notifier;

import SoldeRo.Gui.ErrorDisplayer;
import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Gui.SearchSession;
import SoldeRo.Retrieve.Retriever;

import LandeNor.ControlFile;

import StringUtilities.StringCheck;

import UserXml.XmlUser;

import Viewer.Gui.Mainframe.CViewer;

import CaltaLor.WaveletConnectionParameters;

import com.syrobex.roamingprofiles.melvavo.MelvaVoGeneralSiteDefaultConverter;
import com.syrobex.roamingprofiles.melvavo.MelvaVoLayoutSiteDefaultConverter;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public class ViewerSession
{
   /**
    * loadUserInfo and buildReportViewerUrl spell this path out again as a literal, so changing it
    * means editing those places too.
    */
   public static final String xmlDataServletPath = "/XmlDataServlet/XmlDataServlet.Execute";
   /**
    * Assigned once in the static initializer and sent as the clientId when loading the user and in
    * report viewer URLs.
    */
   public static final String clientId;
   /**
    * This key and the next few name values in the site preference section of the control file; the
    * reading methods repeat them as literals.
    */
   public static final String waveletPortKey = "WAVELET_SERVER_PORT";
   public static final String waveletSslPortKey = "WAVELET_SERVER_SSL_PORT";
   public static final String organizationCodeKey = "ORGANIZATION_CODE";
   public static final String siteInfoKey = "SITE_INFO";
   public static final String loadUserEnabledKey = "Load_User_Enabled";
   public static final String defaultServerUrl = "https://203.0.113.10:24187";
   /**
    * Section of the control file read for site configuration, site info, organization code,
    * wavelet ports, the load-user flag and the site preference map.
    */
   public static final String sitePreferencesSection = "CLINICAL_VIEWER_SITE_PREFERENCES";
   public String username;
   /**
    * Starts as a default user so privilege and group lookups have an object before loadUserInfo or
    * applyUser replaces it; a failed loadUserInfo leaves it null.
    */
   public XmlUser user = UserLoader.createDefaultUser();
   public String sessionId;
   public String sessionToken;
   public ModalityToolConfig preferenceStore;
   public ControlFile controlFile;
   /**
    * Carries SSL, database, credentials and the proxy flag; setWaveletConnection replaces it but
    * keeps the earlier proxy flag, and createWaveletParameters copies it for each destination.
    */
   private WaveletConnectionParameters waveletParameters = new WaveletConnectionParameters();
   /**
    * When true, createWaveletParameters turns on the proxy without asking the wavelet registry; it
    * takes the isVersionAccepted argument of setWaveletConnection.
    */
   private boolean proxyOverride = false;
   public URL serverUrl;
   public URL loginUrl;
   public ViewerFeatures siteConfiguration;
   private ViewerWindowManager reportSessionHolder;
   /**
    * Gates user loading, the report session, removal from the session list, and the site info and
    * organization code lookups.
    */
   public boolean loadUserEnabled = true;
   public SeriesSet stateTracker = new SeriesSet();
   public TaskRunner taskRunner;
   /**
    * Maps each ViewAction of the site configuration to the BasePreference its createMenu returned;
    * actions that returned null get no entry.
    */
   private Map pluginResults = new HashMap();
   public SearchSession searchSession;
   public Retriever retriever;
   public WorkspaceFrame workspace;
   private final WindowRegistry windowRegistry;
   /**
    * Made on first getWindowAccess call; getLayoutIndex reads the field directly, so it relies on
    * an earlier getWindowAccess or getLayoutManager call.
    */
   private ViewingFrameManager layoutManager = null;
   /**
    * Made on first getErrorMessagesWindow call and reused afterwards.
    */
   private ErrorDialog errorMessagesWindow = null;
   private UserPreferencesDialog reportDialog;
   private ProfileManagerDialog settingsDialog;
   public String[] startupArguments;
   public final Notifier notifier;
   private RemoteAuditSender auditSender;
   /**
    * Field initializers run before the constructor body, so this handler already exists when the
    * constructor hands it to the dispatcher.
    */
   public ExceptionHandler exceptionHandler = new ExceptionReporter(this);
   private RebroadcastDispatcher eventDispatcher = new RebroadcastDispatcher();
   private ReportSession reportSession;
   public boolean pendingLaunch = false;
   public URL desktopUrl = null;
   /**
    * Starts as the shared immutable empty list; setAccessibleSites replaces the reference rather
    * than adding to it.
    */
   public List accessibleSites = Collections.EMPTY_LIST;
   public URL helpBaseUrl;
   public DataSource activeContext;
   /**
    * Reads the sessionId field on every call, so anyone holding this provider sees later changes
    * from setSessionId or loadUserInfo.
    */
   public final SessionIdProvider sessionIdProvider = new SessionIdProvider() {
      public final String getSessionId() {
         return sessionId;
      }

   };
   /**
    * -1 marks the ports as not yet read; loadWaveletPorts fills this and the SSL port together on
    * first use.
    */
   private int waveletPort = -1;
   private int waveletSslPort = -1;

   static {
      clientId = "MelvaVo_" + ProductInfo.getVersion();
   }

   public ViewerSession(URL serverUrl) {
      // The notifier is built from the URL before delegating, so a null URL throws
      // IllegalStateException; the serverUrl field is set only after the other constructor has
      // finished.
      this(createNotifier(serverUrl));
      this.serverUrl = serverUrl;
   }

   public ViewerSession(Notifier notifier) {
      this.notifier = notifier;
      // Done before the registry and task runner are made, so exceptions from listeners fired
      // during their setup reach the session's handler.
      this.eventDispatcher.setExceptionHandler(this.exceptionHandler);
      this.windowRegistry = new WindowRegistry(this.eventDispatcher);
      this.taskRunner = new TaskRunner(this);
      // The runner starts at once; shutdown stops it first so no task runs while windows and
      // preferences are torn down.
      this.taskRunner.start();
      // Registering for EventObject routes every event type to the shared ExceptionDispatcher;
      // shutdown removes it again.
      this.eventDispatcher.addListener(EventObject.class, ExceptionDispatcher.getInstance());
   }

   /**
    * Unlike the plain constructors, this also adds the session to the global ViewerRegistry.
    */
   public static ViewerSession create(Notifier notifier) {
      ViewerSession session = new ViewerSession(notifier);
      ViewerRegistry.getInstance().addViewer(session);
      return session;
   }

   public String toString() {
      // The host part is an empty string when no server URL is set.
      return super.toString() + ": " + this.username + "@" + this.getHost();
   }

   public final void shutdown() {
      this.taskRunner.stop();
      if(this.preferenceStore != null) {
         try {
            // Saving comes before closing windows because savePreferences reads the current
            // window's bounds; a failure is logged and the store is still closed.
            this.savePreferences();
         } catch (Exception e) {
            DebugLog.exception("Error saving user preferences on remote backing store", e);
         }

         ModalityToolConfig.closePreferences(this.preferenceStore);
      }

      if(this.notifier != null) {
         this.notifier.close();
      }

      // The current window is cleared and windows disposed before the report session closes and
      // the session list entry is removed.
      this.closeAllWindows();
      this.closeReportSession();
      this.removeFromSessionList();
      this.eventDispatcher.removeListener(EventObject.class, ExceptionDispatcher.getInstance());
   }

   private void closeReportSession() {
      if(this.reportSession != null) {
         this.reportSession.close();
      }

      // Cleared even when no session existed, so a later startReportSession can make a fresh one.
      this.reportSession = null;
   }

   public final SeriesSet getStateTracker() {
      return this.stateTracker;
   }

   public final TaskRunner getTaskRunner() {
      return this.taskRunner;
   }

   public final void setUsername(String username) {
      this.username = username;
   }

   public final String getUsername() {
      return this.username;
   }

   public final void setSessionId(String uid) {
      this.sessionId = uid;
   }

   public final void setSessionToken(String token) {
      this.sessionToken = token;
   }

   public final String getSessionId() {
      return this.sessionId;
   }

   public final String getSessionToken() {
      return this.sessionToken;
   }

   public final XmlUser getUser() {
      return this.user;
   }

   private void startRetriever() {
      // A retriever that already exists is reset and reused rather than replaced.
      if(this.retriever != null) {
         this.retriever.reset();
      } else {
         // Routes the retriever's error messages into ErrorNotifier, tagged with this session.
         ErrorDisplayer displayer = new ErrorDisplayer() {
            public final void showError(String message) {
               ErrorNotifier.getInstance().recordError(ViewerSession.this, message);
            }

         };

         // The retriever is built on the search session, which setSearchSession must have set; the
         // assert only fires when assertions are enabled.
         assert this.searchSession != null;

         this.retriever = new Retriever(this.searchSession, displayer);
         this.retriever.start();
      }
   }

   /**
    * Returns the loader's status when no user came back, leaving user null and skipping applyUser;
    * otherwise OK, or OLD_SID when no session ID was set and the returned one is not a unified
    * session ID, in which case applyUser still runs. With loading disabled the current user is
    * applied unchanged.
    */
   public final ResponseCode loadUserInfo() {
      DebugLog.trace("Loading user information is enabled, loading user...");
      if(this.loadUserEnabled) {
         UserLoader loader = new UserLoader();
         this.user = loader.loadUser(this.serverUrl, "/XmlDataServlet/XmlDataServlet.Execute", this.username, this.sessionId, this.sessionToken, clientId);
         if(this.user == null) {
            return loader.loadStatus;
         }

         // Stores the loaded privilege list in the shared viewer preferences for use as offline
         // features.
         ViewerPreferences.getInstance().saveOfflineFeatures(this.user.getPrivileges().getPrivilegeList());
      }

      ResponseCode result = ResponseCode.OK;
      // A session ID set earlier is kept; the user's session ID is taken only when none was given.
      if(this.sessionId == null) {
         if(this.user.getSessionId().isUnifiedSessionManagement()) {
            this.setSessionIdInternal(this.user.getSessionId().getValue());
         } else {
            DebugLog.error("Server returned user information, but session ID returned is not valid. MelvaVo cannot be launched from the desktop on this server. This is due to an older XmlDataServlet version.");
            result = ResponseCode.OLD_SID;
         }
      }

      this.applyUser(this.user);
      return result;
   }

   /**
    * Needs a non-null searchSession: it overrides site codes only when the user reports all
    * accessible sites, then always sets both preferred query keys and the patient-name search
    * flag.
    */
   public final void applyUser(XmlUser xmluser) {
      this.user = xmluser;
      this.setUsernameInternal(this.user.getUsername());
      if(this.user.getSites().isAllAccessibleSites()) {
         DebugLog.trace("Detected newer XmlDataServlet version. Overriding list of user-accessible site codes.");
         this.searchSession.setSiteCodes(new ArrayList(this.user.getSites().getSiteList()));
      }

      this.searchSession.setPreferredSearchFieldKey1(this.user.getPreferences().getQuery1());
      this.searchSession.setPreferredSearchFieldKey2(this.user.getPreferences().getQuery2());
      List privilegeList;
      // Both privileges are required: a user with SEARCH_BY_PATIENT_NAME but without
      // VIEW_PATIENT_NAME gets false.
      boolean searchByPatientName = (privilegeList = this.user.getPrivileges().getPrivilegeList()).contains(PrivilegeSet.SEARCH_BY_PATIENT_NAME) && privilegeList.contains(PrivilegeSet.VIEW_PATIENT_NAME);
      this.searchSession.setSearchByPatientNameAllowed(searchByPatientName);
   }

   private void setSessionIdInternal(String uid) {
      this.sessionId = uid;
   }

   /**
    * Also pushes the name into the search session, but only when it is a PacsSearchSession.
    */
   private void setUsernameInternal(String name) {
      this.username = name;
      if(this.searchSession instanceof PacsSearchSession) {
         ((PacsSearchSession)this.searchSession).setUsername(this.username);
      }

   }

   /**
    * Needs the control file set; builds the feature set from the site section and the given flags,
    * logs it, then fills the plugin results map from its features.
    */
   public final void initSiteConfiguration(boolean streamingEnabled, boolean waveletAutoLoadPrefetch, boolean sameWaveletHostForStreaming, Collection waveletViewers) {
      Hashtable hashtable = this.controlFile.GetSection("CLINICAL_VIEWER_SITE_PREFERENCES");
      this.siteConfiguration = new ViewerFeatures(hashtable, this.loadUserEnabled, sameWaveletHostForStreaming, streamingEnabled, waveletAutoLoadPrefetch, waveletViewers);
      this.siteConfiguration.logEnabledFeatures(this.username);
      // Uses put, so calling this again replaces results for actions present in both
      // configurations.
      this.applyPreferencesToResults();
   }

   public final void setControlFile(ControlFile controlFile) {
      this.controlFile = controlFile;
   }

   public final ControlFile getControlFile() {
      return this.controlFile;
   }

   public final String getSiteInfo() {
      // Null when no control file is set or user loading is disabled.
      return this.controlFile != null && this.loadUserEnabled?this.controlFile.GetValue("CLINICAL_VIEWER_SITE_PREFERENCES", "SITE_INFO"):null;
   }

   public final String getOrganizationCode() {
      return this.controlFile != null && this.loadUserEnabled?this.controlFile.GetValue("CLINICAL_VIEWER_SITE_PREFERENCES", "ORGANIZATION_CODE"):null;
   }

   /**
    * For type "Viewer", display name "Site A" and username "user1" this gives "Viewer - Site A -
    * user1 - " plus the application title; a blank type drops the first part and a null display
    * name drops the second.
    */
   public final String buildTitle(String type) {
      String title = "";
      title = title + (StringCheck.isStringBlank(type)?"":type + " - ");
      String name;
      if((name = this.getDisplayName()) != null) {
         title = title + name + " - ";
      }

      title = title + this.username + " - ";
      title = title + CViewer.getApplicationTitle();
      return title;
   }

   public final String getDisplayName() {
      // Tries the matching bookmark name, then the site info, then the server host, which is empty
      // when no server URL is set, so all three blank gives null.
      return firstNonBlank(new String[]{this.findSiteNameForHost(), this.getSiteInfo(), this.getHost()});
   }

   /**
    * Returns the first entry that is not blank, or null when every entry is blank or the array is
    * empty.
    */
   private static String firstNonBlank(String[] values) {
      for(int i = 0; i < values.length; ++i) {
         if(!StringCheck.isStringBlank(values[i])) {
            return values[i];
         }
      }

      return null;
   }

   /**
    * Returns the display name of the first launcher bookmark whose URL host equals the session
    * host by exact, case-sensitive String.equals.
    */
   private String findSiteNameForHost() {
      String host = this.getHost();
      ViewerPreferences prefs = ViewerPreferences.getInstance();
      Iterator iterator = prefs.launcherSettings.getBookmarks().iterator();

      while(iterator.hasNext()) {
         UrlEntry entry;
         if((entry = (UrlEntry)iterator.next()).url.getHost().equals(host)) {
            return entry.getDisplayName();
         }
      }

      return null;
   }

   public static boolean isStandalone() {
      // The standalone flag lives on the global ViewerRegistry, so it is shared by every session.
      return ViewerRegistry.getInstance().suspended;
   }

   public final boolean isOnline() {
      return !isStandalone();
   }

   /**
    * Null user name or password become empty strings; the proxy flag of the earlier parameters
    * carries over into the new ones.
    */
   public final void setWaveletConnection(boolean useSsl, String databaseName, int version, boolean isVersionAccepted, String userName, String password) {
      String clientName = "MelvaVo version " + ProductInfo.getVersion();
      this.waveletParameters = new WaveletConnectionParameters(clientName, useSsl, databaseName, version, this.waveletParameters.useProxy(), userName == null?"":userName, password == null?"":password);
      this.proxyOverride = isVersionAccepted;
   }

   public final WaveletConnectionParameters createWaveletParameters(String waveletServer) {
      // Copies the base parameters so that setting a destination never changes the session's own
      // parameters.
      WaveletConnectionParameters parameters;
      (parameters = new WaveletConnectionParameters(this.waveletParameters)).setDestinationHost(waveletServer);
      parameters.setDestinationPort(this.getWaveletPort());
      // With proxyOverride set the proxy is forced on; otherwise the wavelet registry decides from
      // host, port and SSL flag.
      parameters.setUseProxy(this.proxyOverride?true:WaveletRegistry.getInstance().requiresProxy(waveletServer, this.getWaveletPort(), parameters.useSsl()));
      return parameters;
   }

   /**
    * Triggers the one-time port load, then picks the SSL port when the base parameters use SSL.
    */
   private int getWaveletPort() {
      this.loadWaveletPorts();
      return this.waveletParameters.useSsl()?this.waveletSslPort:this.waveletPort;
   }

   /**
    * Reads both ports once; a parse failure on either sets both to fixed fallback values, even
    * when the first port had parsed.
    */
   private void loadWaveletPorts() {
      if(this.waveletPort != -1) {
         return;
      }

      try {
         this.waveletPort = this.controlFile.GetIntValue("CLINICAL_VIEWER_SITE_PREFERENCES", "WAVELET_SERVER_PORT");
         this.waveletSslPort = this.controlFile.GetIntValue("CLINICAL_VIEWER_SITE_PREFERENCES", "WAVELET_SERVER_SSL_PORT");
      } catch (NumberFormatException e) {
         DebugLog.exception("Unable to parse wavelet port numbers in the control file.", e);
         this.waveletPort = 5020;
         this.waveletSslPort = 5021;
      }

   }

   public final void registerWavelet(String host, boolean forceProxy, boolean useSsl) {
      // The registry entry uses the port chosen by the current SSL setting, so
      // setWaveletConnection should run first if SSL changes.
      WaveletRegistry.getInstance().register(host, this.getWaveletPort(), forceProxy, useSsl);
   }

   public final String getProxyHost() {
      return this.waveletParameters.getProxyHost();
   }

   public final int getProxyPort() {
      return this.waveletParameters.getProxyPort();
   }

   public final boolean usesSsl() {
      return this.waveletParameters.useSsl();
   }

   public final void setServerUrl(URL debugUrl) {
      this.serverUrl = debugUrl;
   }

   public final URL getServerUrl() {
      return this.serverUrl;
   }

   public final URL getBaseUrl() {
      return this.loginUrl;
   }

   public final void setBaseUrl(URL baseUrl) {
      this.loginUrl = baseUrl;
   }

   public final void setHelpBaseUrl(URL helpBaseUrl) {
      this.helpBaseUrl = helpBaseUrl;
   }

   /**
    * Resolves the file against the base with java.net.URL rules: a base path ending "/help/" with
    * "a.html" gives "/help/a.html", while "/help" gives "/a.html". A malformed result becomes
    * IllegalStateException.
    */
   public final URL resolveHelpUrl(String file) {
      if(this.helpBaseUrl == null) {
         return null;
      } else {
         try {
            return new URL(this.helpBaseUrl, file);
         } catch (MalformedURLException e) {
            throw new IllegalStateException("got MalformedURLException trying to concatenate mHelpBaseUrl = " + this.helpBaseUrl + " with file = " + file + ": " + e);
         }
      }
   }

   public final void setAccessibleSites(List accessibleSites) {
      this.accessibleSites = accessibleSites;
   }

   public final List getAccessibleSites() {
      return this.accessibleSites;
   }

   /**
    * Returns null without a server URL; otherwise a servlet URL carrying the report viewer action,
    * user, session ID, base URL, client ID and patient ID.
    */
   public final URL buildReportViewerUrl(String patientId) {
      if(this.serverUrl == null) {
         return null;
      } else {
         UriBuilder builder = new UriBuilder(this.serverUrl, "/XmlDataServlet/XmlDataServlet.Execute");
         builder.addParameter("action", "reportViewerQuery");
         builder.addParameter("username", this.username);
         builder.addParameter("SID", this.sessionId);
         builder.addParameter("baseUrl", this.serverUrl.toString());
         builder.addParameter("clientId", clientId);
         builder.addParameter("patientId", patientId);
         return builder.getUrl();
      }
   }

   public final SearchSession getSearchSession() {
      return this.searchSession;
   }

   public final void setDesktopUrl(URL startUrl) {
      this.desktopUrl = startUrl;
   }

   public final URL getDesktopUrl() {
      return this.desktopUrl;
   }

   public final String getHost() {
      if(this.serverUrl == null) {
         return "";
      } else {
         return this.serverUrl.getHost();
      }
   }

   public final SettingsPage getSettingsPage() {
      // preferenceStore must already be set by initPreferences, as must the store for
      // setSettingsPage.
      return this.preferenceStore.getSettingsPage();
   }

   public final void setSettingsPage(SettingsPage page) {
      this.preferenceStore.setSettingsPage(page);
   }

   public final void loadSearchSiteConfiguration() {
      // A missing search session is only logged, so callers are not stopped.
      if(this.searchSession == null) {
         DebugLog.warn("SearchSession is null, cannot load search site configuration");
      } else {
         this.searchSession.loadSiteConfiguration(this.controlFile);
      }
   }

   /**
    * Needs user and username set; the control file may be null, in which case defaults and site
    * map are empty.
    */
   public final void initPreferences(RoamingProfileServiceProvider profileServiceProvider) {
      List roles = this.user.getGroups().getGroupList();
      Map perusers;
      (perusers = new HashMap()).put(ViewerSettingKeys.generalCategory, new RoleTemplateMatcher(roles));
      perusers.put(ViewerSettingKeys.layoutCategory, new MonitorTemplateFinder());
      this.preferenceStore = ModalityToolConfig.create(profileServiceProvider, buildDefaultPreferences(this.controlFile), ModalityToolConfig.loadSiteDefaults(this.username), perusers, this.username, UserPreferenceUtilities.createCloseHandler());
      ViewAction[] actions = ViewerFeatures.getAllFeatures();

      // Each feature fills its defaults from the preference root and the site map.
      for(int i = 0; i < actions.length; ++i) {
         actions[i].populate(this.preferenceStore.getPreferenceRoot(), this.getSitePreferenceMap());
      }

      // These Annotation defaults are static, so they affect every annotation made afterwards, in
      // every session.
      Annotation.setDefaultFont(this.preferenceStore.getFont());
      Annotation.setDefaultColour(this.preferenceStore.getColour());
      Annotation.setDefaultVisible(this.preferenceStore.getVisible());
      Annotation.setDefaultStyle(this.preferenceStore.getStyle());
      // The search session gets the provider only when one is already set.
      if(this.searchSession != null) {
         this.searchSession.setPreferenceProvider(this.preferenceStore.preferenceProvider);
      }

   }

   /**
    * Works on a copy so removing entries leaves the control file's section unchanged.
    */
   private Map getSitePreferenceMap() {
      if(this.controlFile == null) {
         return Collections.EMPTY_MAP;
      } else {
         Hashtable section;
         if((section = this.controlFile.GetSection("CLINICAL_VIEWER_SITE_PREFERENCES")) == null) {
            return Collections.EMPTY_MAP;
         } else {
            HashMap map = new HashMap(section);
            Iterator it = map.entrySet().iterator();

            while(it.hasNext()) {
               // Blank site values are dropped so that they do not override feature defaults.
               if(StringCheck.isStringBlank((String)((Map.Entry)it.next()).getValue())) {
                  it.remove();
               }
            }

            return map;
         }
      }
   }

   private static Map buildDefaultPreferences(ControlFile controlFile) {
      if(controlFile == null) {
         return Collections.EMPTY_MAP;
      } else {
         HashMap result = new HashMap();
         // Layout entries are added second, so on a shared key the layout template's value wins.
         result.putAll(MelvaVoGeneralSiteDefaultConverter.createTemplate(controlFile, "Doesn't matter", false).getPreferenceMap());
         result.putAll(MelvaVoLayoutSiteDefaultConverter.createTemplate(controlFile, "Doesn't matter", 1).getPreferenceMap());
         return result;
      }
   }

   public final ModalityToolConfig getPreferenceStore() {
      return this.preferenceStore;
   }

   /**
    * Brings a showing dialog to front instead of opening a second one.
    */
   public final void showReportDialog() {
      UserPreferencesDialog dialog;
      if((dialog = this.getReportDialog()).isShowing()) {
         dialog.toFront();
      } else {
         dialog.show();
      }

   }

   public final boolean isReportDialogShowing() {
      return this.reportDialog != null && this.reportDialog.isShowing();
   }

   /**
    * A new dialog is made whenever the cached one is not showing, so each opening starts from
    * fresh state.
    */
   public final UserPreferencesDialog getReportDialog() {
      if(this.reportDialog == null || !this.reportDialog.isShowing()) {
         this.reportDialog = new UserPreferencesDialog(this);
      }

      return this.reportDialog;
   }

   /**
    * Made once and parented to whatever window is current at that moment, which may be null.
    */
   public final ProfileManagerDialog getSettingsDialog() {
      if(this.settingsDialog == null) {
         RoamingProfileManager profileManager = new RoamingProfileManager(this);
         this.settingsDialog = new ProfileManagerDialog(this.getMainWindow(), true, profileManager);
      }

      return this.settingsDialog;
   }

   public final void showSettingsDialog() {
      ProfileManagerDialog dialog;
      if((dialog = this.getSettingsDialog()).isShowing()) {
         dialog.toFront();
      } else {
         dialog.show();
      }

   }

   public final boolean isSettingsDialogShowing() {
      // The first call here also creates the dialog.
      return this.getSettingsDialog().isShowing();
   }

   public final void setSearchSession(SearchSession searchSession, List siteCodes) {
      this.searchSession = searchSession;
      // searchSession must be non-null; it is dereferenced right away.
      this.searchSession.setSiteCodes(siteCodes);
   }

   /**
    * At most one report session is made, and only while user loading is enabled.
    */
   public final void startReportSession() {
      if(this.reportSession == null) {
         if(this.loadUserEnabled) {
            this.reportSession = new ReportSession(this);
            this.reportSession.start();
         }
      }
   }

   public final Set getRegisteredWindows() {
      return this.windowRegistry.getAllWindows();
   }

   /**
    * Invalidates every registered viewer window for a later relayout.
    */
   public final void invalidateWindows() {
      Iterator iterator = this.getRegisteredWindows().iterator();

      while(iterator.hasNext()) {
         ((ViewerWindow)iterator.next()).invalidate();
      }

   }

   public final void addHandler(SessionFrame window) {
      this.windowRegistry.registerWindow(window);
   }

   public final void removeHandler(SessionFrame window) {
      this.windowRegistry.unregisterWindow(window);
   }

   public final Set getClosedWindows() {
      return this.windowRegistry.getMainWindows();
   }

   public final void addListener(BaseViewerFrame listener) {
      this.windowRegistry.registerMainWindow(listener);
   }

   public final void removeListener(BaseViewerFrame listener) {
      this.windowRegistry.unregisterMainWindow(listener);
   }

   public final void addWindow(ViewerWindow o) {
      this.windowRegistry.addWindow(o);
   }

   public final void removeWindow(ViewerWindow o) {
      this.windowRegistry.removeWindow(o);
   }

   /**
    * Does nothing while ErrorNotifier has no notifications; otherwise relays out every registered
    * window and, if asked, shows the error list.
    */
   public final void refreshAll(boolean showErrors) {
      if(ErrorNotifier.getInstance().hasNotifications()) {
         Iterator iterator = this.getRegisteredWindows().iterator();

         while(iterator.hasNext()) {
            ((ViewerWindow)iterator.next()).viewerContext.refreshLayout();
         }

         if(showErrors) {
            this.showErrorMessages();
         }

      }
   }

   /**
    * Skipped when there are no notifications or no current window.
    */
   public final void showErrorMessages() {
      if(!ErrorNotifier.getInstance().hasNotifications()) {
         return;
      }

      if(this.getWindowAccess().getCurrent() != null) {
         this.getErrorMessagesWindow().showIfNeeded();
      }
   }

   public final void resetWindows() {
      Iterator iterator = this.getRegisteredWindows().iterator();

      while(iterator.hasNext()) {
         ((ViewerWindow)iterator.next()).viewerContext.resetLayout();
      }

   }

   public final void flushWindows() {
      Iterator iterator = this.getRegisteredWindows().iterator();

      while(iterator.hasNext()) {
         ((ViewerWindow)iterator.next()).viewerContext.clearLayout();
      }

   }

   /**
    * The current window of the window access object, which is created on first use.
    */
   public final ViewerWindow getMainWindow() {
      return this.getWindowAccess().getCurrent();
   }

   public final ErrorDialog getErrorMessagesWindow() {
      if(this.errorMessagesWindow == null) {
         this.errorMessagesWindow = new ErrorDialog(this, "Error Messages", "List of Error Messages");
      }

      return this.errorMessagesWindow;
   }

   /**
    * Closes and unregisters the earlier workspace, starts or resets the retriever (so the search
    * session must be set), then makes and registers a new workspace.
    */
   public final void startWorkspace() {
      if(this.workspace != null) {
         this.workspace.close();
         this.removeHandler(this.workspace);
      }

      this.startRetriever();
      this.workspace = new WorkspaceFrame(this);
      this.addHandler(this.workspace);
   }

   /**
    * The pending flag is not cleared here; callers reset it with setPendingLaunch.
    */
   public final void relaunchIfNeeded() {
      if(this.pendingLaunch) {
         if(!isStandalone()) {
            this.workspace.refresh();
         }

      }
   }

   public final WorkspaceFrame getWorkspace() {
      return this.workspace;
   }

   public final Retriever getRetriever() {
      return this.retriever;
   }

   public final void hideAllWindows() {
      DebugLog.trace("Hiding all BaseFrames");
      this.windowRegistry.hideAll();
      DebugLog.trace("Disposing all report dialogs");
      // Passes false, where closeAllWindows passes true, to the session manager's disposeAll.
      this.getSessionManager().disposeAll(false);
   }

   public final void closeAllWindows() {
      // The current window is cleared first, before the windows are disposed.
      this.getWindowAccess().assignCurrent((ViewerWindow)null);
      this.windowRegistry.disposeAll();
      this.getSessionManager().disposeAll(true);
      if(this.workspace != null) {
         this.workspace.close();
      }

      this.workspace = null;
   }

   /**
    * Keeps the current window, disposes registered windows, closes that window, then shows the
    * session manager's windows again.
    */
   public final void terminateSession() {
      ViewerWindow window = this.getWindowAccess().getCurrent();
      this.windowRegistry.disposeAll();
      if(window != null) {
         window.close();
      }

      this.getSessionManager().showAll();
   }

   /**
    * Only with user loading enabled: removes this session's entry from the stored list and writes
    * the list back.
    */
   private void removeFromSessionList() {
      if(this.loadUserEnabled) {
         SessionStore store;
         List list = (store = ApplicationState.getInstance().getSessionStore()).getList(SessionEntry.listKey);
         list.remove(SessionEntry.find(this, list));
         store.putList(SessionEntry.listKey, list);
      }
   }

   /**
    * Made on first call and cached.
    */
   public final ViewerWindowManager getSessionManager() {
      if(this.reportSessionHolder == null) {
         this.reportSessionHolder = new ViewerWindowManager(this);
      }

      return this.reportSessionHolder;
   }

   public final ViewerFeatures getSiteConfiguration() {
      return this.siteConfiguration;
   }

   /**
    * Requires siteConfiguration; called from initSiteConfiguration after it is set.
    */
   private void applyPreferencesToResults() {
      Iterator iterator = this.siteConfiguration.features.iterator();

      while(iterator.hasNext()) {
         ViewAction action;
         BasePreference result;
         if((result = (action = (ViewAction)iterator.next()).createMenu(this)) != null) {
            this.pluginResults.put(action, result);
         }
      }

   }

   public final BasePreference getResultFor(ViewAction action) {
      return (BasePreference)this.pluginResults.get(action);
   }

   public final Iterator iterateResults() {
      return this.pluginResults.values().iterator();
   }

   /**
    * Asks every stored plugin result to refresh; savePreferences calls this before saving.
    */
   public final void refreshResults() {
      Iterator iterator = this.pluginResults.values().iterator();

      while(iterator.hasNext()) {
         ((BasePreference)iterator.next()).refresh();
      }

   }

   public final void setStartupArguments(String[] args) {
      this.startupArguments = args;
   }

   /**
    * Replaces a null value with an empty array, so the result is never null.
    */
   public final String[] getStartupArguments() {
      if(this.startupArguments == null) {
         this.startupArguments = new String[0];
      }

      return this.startupArguments;
   }

   /**
    * Listeners are keyed by event class on the shared dispatcher; removal needs the same class and
    * listener.
    */
   public final void addEventListener(Class eventClass, EventListener listener) {
      this.eventDispatcher.addListener(eventClass, listener);
   }

   public final void fireEvent(EventObject event) {
      this.eventDispatcher.fireEvent(event);
   }

   public final void removeEventListener(Class eventClass, EventListener listener) {
      this.eventDispatcher.removeListener(eventClass, listener);
   }

   public final void setExceptionHandler(ExceptionHandler newHandler) {
      this.eventDispatcher.setExceptionHandler(newHandler);
   }

   /**
    * Re-attaches the workspace to this session when one exists.
    */
   public final void notifyViewerChanged() {
      if(this.workspace != null) {
         this.workspace.attach(this);
      }

   }

   /**
    * Stores window geometry as fractions of screen size: with a 1920-pixel-wide screen, a window
    * at x 480 saves 0.25. A zero or negative screen size counts as 1, so raw pixels are saved
    * instead of dividing by zero.
    */
   private void savePreferences() throws BackingStoreException {
      if(this.preferenceStore != null) {
         DebugLog.trace("Saving user pref.");
         ViewerWindow window;
         if((window = this.getWindowAccess().getCurrent()) != null) {
            Dimension screenSize;
            double scaleWidth;
            if((scaleWidth = (screenSize = GuiUtilities.getScreenSize()).getWidth()) <= 0.0D) {
               scaleWidth = 1.0D;
            }

            double scaleHeight;
            if((scaleHeight = screenSize.getHeight()) <= 0.0D) {
               scaleHeight = 1.0D;
            }

            this.preferenceStore.setWindowX((double)window.getX() / scaleWidth);
            this.preferenceStore.setWindowY((double)window.getY() / scaleHeight);
            this.preferenceStore.setWindowWidth((double)window.getWidth() / scaleWidth);
            this.preferenceStore.setWindowHeight((double)window.getHeight() / scaleHeight);
            this.preferenceStore.setMaximized(window.isMaximized());
            // Frame size goes into the layout preferences only when the window has a save pending.
            if(window.hasPendingSave()) {
               window.layoutPrefs.saveFrameSize(window.getBounds());
            }

            WorkspaceFrame workspace2;
            if((workspace2 = this.workspace) != null) {
               workspace2.save();
            }

            // Window and workspace state, plus refreshed plugin results, are gathered only when a
            // current window exists; the store itself is saved either way.
            this.refreshResults();
         }

         this.preferenceStore.save();
      }

   }

   public final RetrieveSession createRetrieveSession() {
      return new RetrieveSession(this, this.loadUserEnabled);
   }

   /**
    * Reads the site value straight from the control file, apart from the loadUserEnabled field,
    * and throws until a control file is set.
    */
   public final boolean isLoadUserEnabled() {
      if(this.controlFile == null) {
         throw new IllegalStateException("ViewerSession.isLoadUserEnabled() called before control file has been read.");
      } else {
         return this.controlFile.GetBooleanValue("CLINICAL_VIEWER_SITE_PREFERENCES", "Load_User_Enabled");
      }
   }

   private static Notifier createNotifier(URL baseUrl) {
      if(baseUrl == null) {
         throw new IllegalStateException("Must set base URL before calling getNotifier()");
      } else {
         String protocol;
         // File and jar URLs get a null notifier; any other protocol gets a remote notifier built
         // from product info and the URL.
         return (protocol = baseUrl.getProtocol()).equals("file") || protocol.equals("jar")?Notifier.createNullNotifier():Notifier.createRemoteNotifier(ProductInfo.getAppName(), ProductInfo.getPacsVersion(), ProductInfo.getVersion(), baseUrl);
      }
   }

   public final Notifier getNotifier() {
      return this.notifier;
   }

   /**
    * Synchronized so concurrent callers share one sender, made on first call from the server URL
    * and notifier.
    */
   public final synchronized RemoteAuditSender getAuditSender() {
      if(this.auditSender == null) {
         this.auditSender = RemoteAuditSender.createRemoteAuditSender(this.serverUrl, this.notifier);
      }

      return this.auditSender;
   }

   public final ExceptionHandler getExceptionHandler() {
      return this.exceptionHandler;
   }

   public final boolean isLongTermCachingEnabled() {
      // Needs both temp-directory access and the user's long-term caching privilege.
      return TempDirectoryManager.getInstance().grantAccess && this.hasLongTermCachingPrivilege();
   }

   public final boolean hasLongTermCachingPrivilege() {
      // Needs a non-null user.
      return this.user.getPrivileges().getPrivilegeList().contains(PrivilegeSet.LONG_TERM_DISK_CACHING);
   }

   public final String getReportSessionId() {
      // Null when the report dialog is not showing; otherwise the dialog's unsaved warning.
      return !this.isReportDialogShowing()?null:this.reportDialog.getUnsavedWarning();
   }

   public final void setPendingLaunch(boolean b) {
      this.pendingLaunch = b;
   }

   public final boolean isUserLoadAllowed() {
      return this.loadUserEnabled;
   }

   public final void setLoadUserEnabled(boolean b) {
      this.loadUserEnabled = b;
   }

   /**
    * The ViewingFrameManager doubles as the window access object and is made once, on first call.
    */
   public final ViewerWindowAccess getWindowAccess() {
      if(this.layoutManager == null) {
         this.layoutManager = new ViewingFrameManager(this);
      }

      return this.layoutManager;
   }

   /**
    * The manager of this session's viewing frames, made on first use.
    */
   public final ViewingFrameManager getLayoutManager() {
      // Called only for its side effect of creating the manager.
      this.getWindowAccess();
      return this.layoutManager;
   }

   public final void showAllWindows() {
      this.windowRegistry.showAll();
   }

   public final int getLayoutIndex() {
      // Returns the manager's frame count.
      return this.layoutManager.frameCount();
   }

   public final long getWindowTotal() {
      // Returns the registry's latest activation time.
      return this.windowRegistry.latestActivationTime();
   }

   public final DataSource resolveSettings(DicomSeries series) {
      // A series with no data source of its own falls back to the session's active context.
      return series.dataSource == null?this.activeContext:series.dataSource;
   }

   public final DataSource getDefaultSettings() {
      return this.activeContext;
   }

   public final SessionIdProvider getSessionIdProvider() {
      return this.sessionIdProvider;
   }

   public final void setDefaultSettings(DataSource defaultSettings) {
      this.activeContext = defaultSettings;
   }
}
