/*
 * Defines get and set pairs for the stored main window position, size and maximized state, the
 * search mode (as a string and as an advanced flag) and the result pane divider location;
 * extending PreferencesConstants gives implementers the key names unqualified.
 */
package SoldeRo.Preferences;

public interface PatientSearchPreferenceProvider extends PreferencesConstants {

    public double getMainWindowX();

    public void setMainWindowX(double mainWindowX);
    
    public double getMainWindowY();

    public void setMainWindowY(double mainWindowY);
    
    public double getMainWindowWidth();
    
    public void setMainWindowWidth(double mainWindowWidth);
    
    public double getMainWindowHeight();
    
    public void setMainWindowHeight(double mainWindowHeight);
    
    public boolean isMainWindowMaximized();
    
    public void setMainWindowMaximized(boolean mainWindowMaximized);

    public String getSearchMode();
    
    public boolean isAdvancedSearchMode();
    
    public void setAdvancedSearchMode(boolean advancedSearchMode);
    
    public void setSearchMode(String searchMode);

    public void setResultPaneDividerLocation(double resultPaneDividerLocation);
    
    public double getResultPaneDividerLocation();

}
