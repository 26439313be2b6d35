/*
 * Runs user searches through a progress worker and, once a search succeeds or finds nothing,
 * repeats the same SearchPerformer on a timer. UserSearchHandler reacts to user searches with
 * dialogs and by turning periodic searching on or off, while PeriodicSearchRequester quietly
 * updates the pane from timed results. Both listeners share mLastSearchPerformer,
 * mPeriodicSearcher and mLastSearchTime, and both report through setLastSearchTime, which sets the
 * pane's refresh status. A periodic search can only start after search() has recorded a performer.
 */
package SoldeRo.Gui;

import DataModels.UserModels.SessionException;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.WorkerController;

import SoldeRo.Preferences.SiteConfiguration;
import SoldeRo.Search.SearchClient;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Controls user searches and periodic searches of the patient search pane.
 *
 *
 */
public class SearchController {
  /** Default delay between periodic searches. Used when the
   *      configured value cannot be read. */
  private static int DEFAULT_SEARCH_DELAY = 600000;

  private PatientSearchPane mPatientSearchPane;
  private SiteConfiguration mSiteConfig;
  /**
   * Non-null only while a periodic search is running; isPeriodicSearchEnabled and
   * setLastSearchTime depend on this.
   */
  private PeriodicSearcher mPeriodicSearcher;
  /**
   * Performer of the latest user search, which periodic searches rerun; while null, enabling
   * periodic search does nothing.
   */
  private SearchPerformer mLastSearchPerformer;
  /**
   * Time of the last search that returned result 0 or 2 while periodic searching was on; failed
   * searches keep showing this value as the last refresh.
   */
  private long mLastSearchTime;
  /**
   * Changed only inside setFrozen, and only when one of its branches actually stops or restarts
   * periodic searching.
   */
  private boolean mIsFrozen = false;

  public SearchController(PatientSearchPane pane) {
    mPatientSearchPane = pane;
    // Site configuration is read once here and later supplies the study and series display field
    // maps for every result update.
    mSiteConfig = mPatientSearchPane.getSession().getSiteConfiguration();    
  }

  public void search(SearchPerformer searchPerformer,
                     boolean clearSearchDataOnFailure) {
    // Stopping the timer first keeps a periodic result from arriving while the user search runs;
    // UserSearchHandler turns it back on afterwards where appropriate.
    stopPeriodicSearch();

    UserSearchHandler userSearchHandler = new UserSearchHandler(clearSearchDataOnFailure);
    WorkerController searchWorkerController =
        SearchWorker.createProgressSearcher(
            getParentWindow(), searchPerformer, userSearchHandler);
    // Recorded before the worker starts, so a handler that calls enablePeriodicSearch(true)
    // repeats this search.
    mLastSearchPerformer = searchPerformer;
    searchWorkerController.start();
  }
  
  private Window getParentWindow() {
    return SwingUtilities.getWindowAncestor(mPatientSearchPane);
  }

  private void enablePeriodicSearch(boolean enabled) {
    enablePeriodicSearch(enabled, false);
  }

  private void enablePeriodicSearch(boolean enabled, boolean runOnce) {
    stopPeriodicSearch();

    // With enabled false, or before any user search, the call only stops the running periodic
    // search.
    if (enabled == false || mLastSearchPerformer == null) {
      return;
    }
    mPeriodicSearcher = new PeriodicSearcher(
        mLastSearchPerformer, new PeriodicSearchRequester(), getSearchDelay());
    // setFrozen passes runOnce as true when unfreezing; other callers pass false.
    mPeriodicSearcher.start(runOnce);
  }

  public boolean isPeriodicSearchEnabled() {
    return (mLastSearchPerformer != null && mPeriodicSearcher != null);
  }

  /**
   * Read from the control file the value of the search
   * interval.
   */
  private int getSearchDelay() {
    try {
      // The configured interval is in seconds and becomes milliseconds here, so 600 gives 600000.
      // Only a NumberFormatException falls back to the default.
      int msec = 1000 * mPatientSearchPane.getSession().getControlFile().GetIntValue("PATIENT_SEARCH", "periodicSearchInterval");
      return msec;
    }
    catch (NumberFormatException exception) {
        return DEFAULT_SEARCH_DELAY;
    }
  }

  private void stopPeriodicSearch() {
    if (mPeriodicSearcher == null) {
      return;
    }
    mPeriodicSearcher.cancel();
    mPeriodicSearcher = null;
    // Clears the refresh status so the pane stops showing a next-refresh time that will not
    // happen.
    mPatientSearchPane.setSearchRefreshStatus(PatientSearchStatus.NULL_STATUS);
  }

  public void close() {
    stopPeriodicSearch();
  }

  public void logSearchResult(final SearchClient searchClient) {
    switch (searchClient.getResultCode()) {
    case 1:  logSearchError("ERROR", searchClient); break;
    case 2:  logSearchError("NO_RESULTS", searchClient); break;
    case 3:  logSearchError("TOO_MANY_RESULTS", searchClient); break;
    case 4:  logSearchError("CANCELLED", searchClient); break;
    case -1: GlobalState.trace("Search was never started, probably due to an invalid search specification"); break;
    case 0:  GlobalState.trace("Search finished with result code OK"); break;
    default: GlobalState.trace("Search finished with unknown result code ("
                               + searchClient.getResultCode() + "). "
                               + "This should not occur!");
    }
  }

  public void logSearchError(final String resultCode,
                             final SearchClient searchClient) {
    GlobalState.trace("Search finished with result code " + resultCode
                      + " ("
                      + searchClient.getErrorDetails()
                      + ")");
  }

  private boolean isSessionExpired(final SearchClient searchClient) {
    // Session failures are only recognised among NO_RESULTS (code 2) results whose error details
    // match a SessionException name.
    if (searchClient.getResultCode() != 2) {
      return false;
    }

    String errorMessage = searchClient.getErrorDetails();
    if (errorMessage != null &&
        (errorMessage.equals(SessionException.BAD_SESSION_ID.toString())
         || errorMessage.equals(SessionException.SESSION_EXPIRED.toString()))) {
      return true;
    }
    return false;
  }

  private class PeriodicSearchRequester implements SearchListener {

    public void handleSearchResults(final SearchClient searchClient) {
      if (searchClient.getResultCode() == 0) {
        // Only an OK result replaces the table; other failures keep the previous data and show no
        // dialog.
        mPatientSearchPane.updateSearchData(
            searchClient.getSearchResults(),
            mSiteConfig.getStudyDisplayFieldMap(),
            mSiteConfig.getSeriesDisplayFieldMap());
      }
      else if (isSessionExpired(searchClient)) {
        // An expired session stops further timed searches.
        enablePeriodicSearch(false);
      }
      else if (searchClient.getResultCode() == 2) {
        mPatientSearchPane.clearSearchData();
      }
      // The refresh status is updated for every result, including failures.
      setLastSearchTime(searchClient);
    }

    public void handleCancel() {
      // Do nothing.
    }

    public void handleException(final Exception exception) {
      setLastSearchTime(null);
    }
  }

  private void setLastSearchTime(final SearchClient searchClient) {
    // A null client means the search threw an exception: the last refresh time stays and only the
    // next scheduled time is shown.
    if (searchClient == null) {
      if (mPeriodicSearcher == null) {
        mPatientSearchPane.setSearchRefreshStatus(PatientSearchStatus.NULL_STATUS);
      }
      else {
        mPatientSearchPane.setSearchRefreshStatus(
            new PatientSearchStatus(
                mLastSearchTime,
                System.currentTimeMillis() + mPeriodicSearcher.getSearchDelay()));
      }
      return;
    }
    // Session expiry takes precedence over all other outcomes and stops periodic searching.
    if (isSessionExpired(searchClient)) {
      enablePeriodicSearch(false);
      mPatientSearchPane.setSearchRefreshStatus(
        new PatientSearchStatus("Session Expired"));
    }
    else if (mPeriodicSearcher == null) {
      mPatientSearchPane.setSearchRefreshStatus(PatientSearchStatus.NULL_STATUS);
    }
    else if (searchClient.getResultCode() != 0 &&
             searchClient.getResultCode() != 2) {
      mPatientSearchPane.setSearchRefreshStatus(
          new PatientSearchStatus(
              mLastSearchTime,
              System.currentTimeMillis() + mPeriodicSearcher.getSearchDelay()));
    }
    else {
      // OK and NO_RESULTS both count as a fresh refresh.
      mPatientSearchPane.setSearchRefreshStatus(
          new PatientSearchStatus(
              System.currentTimeMillis(),
              System.currentTimeMillis() + mPeriodicSearcher.getSearchDelay()));
      mLastSearchTime = System.currentTimeMillis();
    }
  }

  private class UserSearchHandler implements SearchListener {
    private final boolean mClearSearchDataOnFailure;

    public UserSearchHandler(boolean clearSearchDataOnFailure) {
      mClearSearchDataOnFailure = clearSearchDataOnFailure;
    }

    public void handleSearchResults(final SearchClient searchClient) {
      logSearchResult(searchClient);
      switch (searchClient.getResultCode()) {
      case 0:
        mPatientSearchPane.clearSearchData();
        mPatientSearchPane.updateSearchData(
            searchClient.getSearchResults(),
            mSiteConfig.getStudyDisplayFieldMap(),
            mSiteConfig.getSeriesDisplayFieldMap());
        // Must run before setLastSearchTime so that mPeriodicSearcher is set and the status shows
        // the next search time.
        enablePeriodicSearch(true);
        setLastSearchTime(searchClient);
        break;

      case 3:
        if (mClearSearchDataOnFailure) {
          mPatientSearchPane.clearSearchData();
        }
        MultiMonitorOptionDialog.showMessageDialog(
            getParentWindow(), searchClient.getErrorDetails(),
            "Patient Search",
            JOptionPane.WARNING_MESSAGE);
        break;

      case 1:
        if (mClearSearchDataOnFailure) {
          mPatientSearchPane.clearSearchData();
        }
        MultiMonitorOptionDialog.showMessageDialog(
            getParentWindow(), "Search error:\n",
            "Patient Search",
            JOptionPane.ERROR_MESSAGE);
        break;

      case 4:
        // Do nothing.
        break;

      case 2:
        // Data is cleared for an ordinary empty result; after an expired session it is cleared
        // only when the caller asked for that.
        if (!isSessionExpired(searchClient) || mClearSearchDataOnFailure) {
          mPatientSearchPane.clearSearchData();
        }
        MultiMonitorOptionDialog.showMessageDialog(
            getParentWindow(), searchClient.getErrorDetails(),
            "Patient Search",
            JOptionPane.INFORMATION_MESSAGE);
        // Periodic searching restarts unless the session expired, and this happens before the
        // status update for the same reason as in case 0.
        enablePeriodicSearch(!isSessionExpired(searchClient));
        setLastSearchTime(searchClient);
        break;
      }
    }

    /**
     * A user cancel also ends repeating, because search() already stopped the timer and nothing
     * restarts it.
     */
    public void handleCancel() {
      // Stop periodic searching.
      enablePeriodicSearch(false);
    }

    public void handleException(final Exception exception) {
      setLastSearchTime(null);
    }
  }

  public void setFrozen(final boolean isFrozen) {
    // Freezing only acts while periodic searching runs. Freezing when it is off leaves mIsFrozen
    // false, so a later unfreeze does nothing.
    if (isFrozen && !mIsFrozen && isPeriodicSearchEnabled()) {
      enablePeriodicSearch(false);
      mIsFrozen = isFrozen;
    }
    else if (!isFrozen && mIsFrozen && !isPeriodicSearchEnabled()) {
      // Unfreezing restarts the timer with runOnce set, using the last performer.
      enablePeriodicSearch(true, true);
      mIsFrozen = isFrozen;
    }
  }
}
