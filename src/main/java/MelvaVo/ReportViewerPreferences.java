/*
 * Stores the Report Viewer's window, split-view and orders-table column settings in preference
 * nodes under the application root, and migrates them from a per-user legacy node.
 * flushPreferences runs that migration only when the stored version is found incompatible, copying
 * each legacy value through the normal setters so the usual write path is reused.
 */
package MelvaVo;

import GuiUtilities.Util.PreferenceUtilities;

import DrariNix.Preferences.ReportViewerPreferenceProvider;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class ReportViewerPreferences implements ReportViewerPreferenceProvider, PreferencesFlushable {

  private static final String ROOT_PATH = "/Report Viewer";
  private static final String GUI_PATH = ROOT_PATH + "/Gui";
  private static final String ORDERS_TABLE_PATH = GUI_PATH + "/OrdersTable";
  /**
   * The legacy tree sits under the user preferences root, not the application root, with settings
   * kept per user below it.
   */
  private static final String LEGACY_ROOT_PATH = "/Syrobex Medical Systems/Report Viewer";
  /**
   * Used only to locate this user's nodes in the legacy tree.
   */
  private final String userName;

  // MAIN WINDOW PREFERENCES
  private static final String MAINWINDOW_X_KEY = "Main Window X";
  private static final String MAINWINDOW_Y_KEY = "Main Window Y";
  private static final String MAINWINDOW_WIDTH_KEY = "Main Window Width";
  private static final String MAINWINDOW_HEIGHT_KEY = "Main Window Height";

  private static final double MAINWINDOW_X_DEFAULT = 0.1;
  private static final double MAINWINDOW_Y_DEFAULT = 0.1;
  private static final double MAINWINDOW_WIDTH_DEFAULT = 0.5;
  private static final double MAINWINDOW_HEIGHT_DEFAULT = 0.7;

  // PREFERENCE DESCRIPTIONS
  private static final String ALWAYS_ON_TOP_KEY = "Always On Top";
  private static final boolean ALWAYS_ON_TOP_DEFAULT = false;

  // SPLIT VIEW PREFERENCE DESCRIPTIONS
  private static final String SPLIT_VIEW_KEY = "Split View";
  private static final boolean SPLIT_VIEW_DEFAULT = false;
  private static final String DIVIDER_LOCATION_KEY = "Divider Location";
  private static final double DIVIDER_LOCATION_DEFAULT = 0.5;

  // PREFERENCES VERSIONing
  private static final String VERSION_KEY = "Version";
  /**
   * Stored under VERSION_KEY in the root node; a stored value that is accepted as compatible skips
   * the migration.
   */
  private static final int PREFS_VERSION = 3;

  private PreferenceNode2 rootPrefs = null;
  private PreferenceNode2 guiPrefs = null;
  private PreferenceNode2 ordersPrefs = null;
  /**
   * Runs the orders-column write for setListOfOrdersColumnPreferences.
   */
  private RunnableExecutor executor;

  public ReportViewerPreferences(RunnableExecutor executor,
                                 Preferences applicationRoot,
                                 String userName) {
    this.userName = userName;
    this.executor = executor;
    rootPrefs = new PreferenceNode2(applicationRoot, ROOT_PATH);
    guiPrefs = new PreferenceNode2(applicationRoot, GUI_PATH);
    ordersPrefs = new PreferenceNode2(applicationRoot, ORDERS_TABLE_PATH);
  }

  /**
   * Returns at once when the stored version is compatible; otherwise records the current version
   * and, if the legacy node exists, copies the GUI settings and orders columns from it.
   */
  public void flushPreferences() throws BackingStoreException {
    if (PreferenceUtilities.isVersionKeyCompatible(rootPrefs.preferences, PREFS_VERSION, VERSION_KEY)) {
      return;
    }
    // The version is written before checking for legacy data, so it is recorded even when there is
    // nothing to migrate.
    rootPrefs.putIntIfChanged(VERSION_KEY, PREFS_VERSION, -1);
    if (!legacyNodeExists()) {
      return;
    }

    Preferences legacyRoot = Preferences.userRoot().node(LEGACY_ROOT_PATH);
    // The legacy GUI and orders nodes live below this user's name under the legacy root.
    PreferenceNode2 legacyGuiPrefs = new PreferenceNode2(
        legacyRoot, "/Users/" + userName + "/Gui");
    PreferenceNode2 legacyOrdersPrefs = new PreferenceNode2(
        legacyRoot, "/Users/" + userName + "/Gui" + "/OrdersTable");

    // move main window preferences
    setMainWindowX(legacyGuiPrefs.getDouble(MAINWINDOW_X_KEY, getMainWindowX()));
    // Like the X read above, each legacy read falls back to the current value, so a key missing
    // from the legacy node leaves the present setting unchanged.
    setMainWindowY(legacyGuiPrefs.getDouble(MAINWINDOW_Y_KEY, getMainWindowY()));
    setMainWindowHeight(legacyGuiPrefs.getDouble(MAINWINDOW_HEIGHT_KEY, getMainWindowHeight()));
    setMainWindowWidth(legacyGuiPrefs.getDouble(MAINWINDOW_WIDTH_KEY, getMainWindowWidth()));
    setAlwaysOnTop(legacyGuiPrefs.getBoolean(ALWAYS_ON_TOP_KEY, isAlwaysOnTop()));
    setSplitView(legacyGuiPrefs.getBoolean(SPLIT_VIEW_KEY, isSplitView()));
    setReportViewerDividerLocation(legacyGuiPrefs.getDouble(DIVIDER_LOCATION_KEY,
        getReportViewerDividerLocation()));
    
    // move list of orders column preferences
    try{
      List newColumns = PreferenceUtilities.getList(legacyOrdersPrefs.preferences);
      // An empty legacy list is not written, so it cannot wipe the columns already stored; read
      // failures are logged rather than thrown.
      if (newColumns.size() != 0) {
        writeOrdersColumns(newColumns);
      }
    }
    catch (BackingStoreException e) {
      DebugLog.exception("Error migrating Report Viewer list of orders preferences.", e);
    }
  }

  /**
   * A backing-store failure is treated as if no legacy data exists.
   */
  private static boolean legacyNodeExists() {
    try {
      return Preferences.userRoot().nodeExists(LEGACY_ROOT_PATH);
    }
    catch (BackingStoreException ignore) {
      return false;
    }
  }

  /**
   * Returns its argument unchanged; every window position getter and setter routes values through
   * it, as the size values route through normalizeSize.
   */
  private static double normalizePosition(double value) {
    double doubleToReturn = 0.0;
    doubleToReturn = value;
    return doubleToReturn;
  }

  private static double normalizeSize(double value) {
    double doubleToReturn = 0.0;
    doubleToReturn = value;
    return doubleToReturn;
  }

  /**
   * Main Window Preferences
   */
  public double getMainWindowX() {
    // Falls back to the default when nothing is stored; the other window getters follow the same
    // pattern.
    double value = guiPrefs.getDouble(MAINWINDOW_X_KEY, MAINWINDOW_X_DEFAULT);
    return normalizePosition(value);
  }

  public void setMainWindowX(double d) {
    // The getter's current value is passed along with the new one, the same pattern every setter
    // here follows with its own getter.
    guiPrefs.putDoubleIfChanged(MAINWINDOW_X_KEY, normalizePosition(d), getMainWindowX());
  }

  public double getMainWindowY() {
    double value = guiPrefs.getDouble(MAINWINDOW_Y_KEY, MAINWINDOW_Y_DEFAULT);
    return normalizePosition(value);
  }

  public void setMainWindowY(double d) {
    guiPrefs.putDoubleIfChanged(MAINWINDOW_Y_KEY, normalizePosition(d), getMainWindowY());
  }

  public double getMainWindowWidth() {
    double value = guiPrefs.getDouble(MAINWINDOW_WIDTH_KEY, MAINWINDOW_WIDTH_DEFAULT);
    return normalizeSize(value);
  }

  public void setMainWindowWidth(double d) {
    guiPrefs.putDoubleIfChanged(MAINWINDOW_WIDTH_KEY, normalizeSize(d), getMainWindowWidth());
  }

  public double getMainWindowHeight() {
    double value = guiPrefs.getDouble(MAINWINDOW_HEIGHT_KEY, MAINWINDOW_HEIGHT_DEFAULT);
    return normalizeSize(value);
  }

  public void setMainWindowHeight(double d) {
    guiPrefs.putDoubleIfChanged(MAINWINDOW_HEIGHT_KEY, normalizeSize(d), getMainWindowHeight());
  }

  public boolean isAlwaysOnTop() {
    return guiPrefs.getBoolean(ALWAYS_ON_TOP_KEY, ALWAYS_ON_TOP_DEFAULT);
  }

  public void setAlwaysOnTop(boolean alwaysOnTop) {
    guiPrefs.putBooleanIfChanged(ALWAYS_ON_TOP_KEY, alwaysOnTop, isAlwaysOnTop());
  }

  /**
   * Gets whether or not the split view is on
   */
  public boolean isSplitView() {
    return guiPrefs.getBoolean(SPLIT_VIEW_KEY, SPLIT_VIEW_DEFAULT);
  }

  /**
   * Saves the state of the split view panel
   *
   * @param isSplitView true if the report viewer is in split view;
   */
  public void setSplitView(boolean isSplitView) {
    guiPrefs.putBooleanIfChanged(SPLIT_VIEW_KEY, isSplitView, isSplitView());
  }

  /**
   * Gets the divider location (potentially normalized)
   */
  public double getReportViewerDividerLocation() {
    double location = guiPrefs.getDouble(DIVIDER_LOCATION_KEY, DIVIDER_LOCATION_DEFAULT);
    // A stored value outside 0 to 1, such as 1.3 or -0.2, is read back as the 0.5 default; the
    // setter itself does not check the range.
    if ((location < 0) || (location > 1)) {
      location = DIVIDER_LOCATION_DEFAULT;
    }
    return location;
  }

  /**
   * Sets the divider location
   */
  public void setReportViewerDividerLocation(double dividerLocation) {
    guiPrefs.putDoubleIfChanged(DIVIDER_LOCATION_KEY, dividerLocation, getReportViewerDividerLocation());
  }

  /**
   * Saves the list of columns that the user wants the orders table to display
   */
  public void setListOfOrdersColumnPreferences(final List columns) throws BackingStoreException {
    // A one-slot array lets the anonymous Runnable hand its exception back; it is rethrown only if
    // the command has finished by the time execute returns.
    final BackingStoreException[] exception = new BackingStoreException[1];
    Runnable command = new Runnable() {
      public void run() {
        try {
          writeOrdersColumns(columns);
        }
        catch (BackingStoreException e) {
          exception[0] = e;
        }
      }
    };
    executor.execute(command);
    if (exception[0] != null) {
      throw exception[0];
    }
  }

  private void writeOrdersColumns(List columns) throws BackingStoreException {
    PreferenceUtilities.setList(columns, ordersPrefs.preferences);
  }

  /**
   * Gets the list of orders columns preferences saved on this user
   */
  public List getListOfOrdersColumnPreferences() throws BackingStoreException {
    // Reads on the calling thread, without going through the executor.
    return PreferenceUtilities.getList(ordersPrefs.preferences);
  }
}
