/*
 * Stores the patient search tool's settings in two preference nodes, a root node for the stored
 * version number and a Gui sub-node for the window geometry, divider location and search mode.
 * Each setter compares the new value against what its getter returns and passes both to the node's
 * put-if-changed call. flushPreferences stamps the version and, when an older per-user node
 * exists, copies its values in through those same setters.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.PreferenceUtilities;

import SoldeRo.Preferences.PatientSearchPreferenceProvider;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class provides and stores preferences for the Patient Search Tool.  This
 * is divided into a Patient Search Tool node and sub-nodes storing other
 * classes' preferences.  The options for each sub-node can be found in the
 * specific class's areas.
 */
public final class PatientSearchPreferences implements PatientSearchPreferenceProvider, PreferencesFlushable {
    private PreferenceNode2 rootPrefs;
    private PreferenceNode2 guiPrefs;
    private final String userName;

    public PatientSearchPreferences(Preferences rootNode, String userName) {
        this.userName = userName;
        rootPrefs = new PreferenceNode2(rootNode, "/Patient Search Tool");
        guiPrefs = new PreferenceNode2(rootNode, "/Patient Search Tool/Gui");
    }

    @Override
    public void flushPreferences() throws BackingStoreException {
        // Returns early when the stored version already satisfies version 3.
        if (PreferenceUtilities.isVersionKeyCompatible(rootPrefs.preferences, 3, "Version")) {
            return;
        }

        // The version is stamped before the legacy check, so it is written even when there is
        // nothing to migrate.
        rootPrefs.putIntIfChanged("Version", 3, -1);

        if (!hasLegacyPreferences()) {
            return;
        }

        // hasLegacyPreferences ensures that these exist
        Preferences legacyRoot = Preferences.userRoot().node("/Syrobex Medical Systems/Patient Search Tool");
        // The legacy settings live under a per-user Gui path beneath the old root node.
        PreferenceNode2 legacyPrefs = new PreferenceNode2(legacyRoot, "/Users/" + userName + "/Gui");
        // Each legacy read defaults to the current value, so a key missing from the legacy node
        // leaves that setting as it is.
        this.setMainWindowX(legacyPrefs.getDouble("Main Window X", this.getMainWindowX()));
        this.setMainWindowY(legacyPrefs.getDouble("Main Window Y", this.getMainWindowY()));
        this.setMainWindowHeight(legacyPrefs.getDouble("Main Window Height", this.getMainWindowHeight()));
        this.setMainWindowWidth(legacyPrefs.getDouble("Main Window Width", this.getMainWindowWidth()));
        this.setMainWindowMaximized(legacyPrefs.getBoolean("Main Window Maximized", this.isMainWindowMaximized()));
        this.setResultPaneDividerLocation(legacyPrefs.getDouble("Divider Location", this.getResultPaneDividerLocation()));
        this.setSearchMode(legacyPrefs.getString("Search Mode", this.getSearchMode()));
    }

    private static boolean hasLegacyPreferences() {
        try {
            // A backing store failure is treated the same as having no legacy node.
            return Preferences.userRoot().nodeExists("/Syrobex Medical Systems/Patient Search Tool");
        } catch (BackingStoreException e) {
            return false;
        }
    }

    // Returns the value unchanged.
    private static double clampRatio(double value) {
        return value;
    }

    // Returns the value unchanged.
    private static double normalizeFraction(double value) {
        return value;
    }

    @Override
    public double getMainWindowX() {
        // Position and size values are fractions of the screen; 0.05 places the window 5% in from
        // the edge.
        return normalizeFraction(guiPrefs.getDouble("Main Window X", 0.05));
    }

    @Override
    public void setMainWindowX(double value) {
        guiPrefs.putDoubleIfChanged("Main Window X", normalizeFraction(value), this.getMainWindowX());
    }

    @Override
    public double getMainWindowY() {
        return normalizeFraction(guiPrefs.getDouble("Main Window Y", 0.05));
    }

    @Override
    public void setMainWindowY(double value) {
        guiPrefs.putDoubleIfChanged("Main Window Y", normalizeFraction(value), this.getMainWindowY());
    }

    @Override
    public double getMainWindowWidth() {
        double targetDefaultWidth = 1020d;
        double maxWidth = 0.99;
        double minWidth = 0d;
        // The default width targets 1020 pixels as a share of the screen, held between 0 and 0.99;
        // a 1920-pixel screen gives 0.53125, while an 800-pixel screen gives 1.275, which is
        // capped at 0.99.
        double defaultWidth = Math.max(minWidth, Math.min(targetDefaultWidth / GuiUtilities.getScreenSize().getWidth(), maxWidth));
        return clampRatio(guiPrefs.getDouble("Main Window Width", defaultWidth));
    }

    @Override
    public void setMainWindowWidth(double value) {
        guiPrefs.putDoubleIfChanged("Main Window Width", clampRatio(value), this.getMainWindowWidth());
    }

    @Override
    public double getMainWindowHeight() {
        return clampRatio(guiPrefs.getDouble("Main Window Height", 0.55));
    }

    @Override
    public void setMainWindowHeight(double value) {
        guiPrefs.putDoubleIfChanged("Main Window Height", clampRatio(value), this.getMainWindowHeight());
    }

    @Override
    public boolean isMainWindowMaximized() {
        return guiPrefs.getBoolean("Main Window Maximized", false);
    }

    @Override
    public void setMainWindowMaximized(boolean maximized) {
        guiPrefs.putBooleanIfChanged("Main Window Maximized", maximized, this.isMainWindowMaximized());
    }

    @Override
    public String getSearchMode() {
        return guiPrefs.getString("Search Mode", "Basic");
    }

    @Override
    public boolean isAdvancedSearchMode() {
        // Only an exact, case-sensitive "Advanced" counts as advanced; any other stored string
        // reads as basic.
        return this.getSearchMode().equals("Advanced") ? true : false;
    }

    @Override
    public void setAdvancedSearchMode(boolean advanced) {
        this.setSearchMode(advanced ? "Advanced" : "Basic");
    }

    @Override
    public void setSearchMode(String searchMode) {
        // Values other than "Advanced" or "Basic" are dropped without error, and a null argument
        // throws NullPointerException.
        if (searchMode.equals("Advanced") || searchMode.equals("Basic")) {
            guiPrefs.putStringIfChanged("Search Mode", searchMode, this.getSearchMode());
        }
    }

    @Override
    public void setResultPaneDividerLocation(double location) {
        // Any value is stored here, but the getter reads back anything outside 0..1 as 0.7, so
        // storing 1.5 yields 0.7.
        guiPrefs.putDoubleIfChanged("Divider Location", location, this.getResultPaneDividerLocation());
    }

    @Override
    public double getResultPaneDividerLocation() {
        double value = guiPrefs.getDouble("Divider Location", 0.7);
        if (value < 0 || value > 1) {
            return 0.7;
        }
        return value;
    }
}
