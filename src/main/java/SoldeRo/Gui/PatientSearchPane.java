/*
 * Builds the patient search screen, with a search form on top and a result pane filling the rest.
 * The result pane is built from the session's site configuration and the supplied viewer and
 * retriever. Searches go through search(), which hands the performer to a SearchController created
 * with this pane. The form and result pane are reached through the forwarding methods below. An
 * ancestor listener flips the controller's frozen flag as the pane joins or leaves a component
 * hierarchy. The session must be set before guiInit runs, because the result pane reads its study
 * and series display field maps from it.
 */
package SoldeRo.Gui;

import GuiUtilities.Util.DefaultButtonProvider;

import SoldeRo.Preferences.PatientSearchPreferenceProvider;
import SoldeRo.Retrieve.Retriever;
import SoldeRo.View.SeriesViewer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * The main GUI component associated with all the GUI related bits in
 * SoldeRo.
 */
public class PatientSearchPane extends JPanel implements DefaultButtonProvider {
    private SearchPane mSearchPane;
    private ResultPane mResultPane;
    private SearchSession mSession;
    private SearchController mSearchController;

    /**
     * Starts the Patient Search Tool.
     */
    public PatientSearchPane(final JFrame frame, final PatientSearchExtender extender,
                             final SearchSession searchSession, final SeriesViewer seriesViewer, final Retriever retriever) {
        GlobalState.trace("Starting Examplesoft Patient Search Tool...");

        // Construct fields.
        mSession = searchSession;
        // The controller gets this pane before either child pane exists, so
        // setSearchRefreshStatus, updateSearchData, clearSearchData and getDefaultButton would
        // dereference null if it called them during construction.
        mSearchController = new SearchController(this);

        // guiInit reads mSession.getSiteConfiguration(), so the session must be assigned above
        // first; a null searchSession fails here.
        guiInit(frame, extender, seriesViewer, retriever);
    }

    private void guiInit(JFrame parentFrame, final PatientSearchExtender extender,
                         SeriesViewer seriesViewer, final Retriever retriever) {
        setLayout(new BorderLayout());
        mSearchPane = new SearchPane(parentFrame, this);

        // The table starts from an empty list; real results arrive later through updateSearchData.
        mResultPane = new ResultPane(parentFrame,
                                     extender,
                                     mSession,
                                     new ArrayList(),
                                     mSession.getSiteConfiguration().getStudyDisplayFieldMap(),
                                     mSession.getSiteConfiguration().getSeriesDisplayFieldMap(),
                                     seriesViewer, this, retriever);

        add(BorderLayout.NORTH, mSearchPane);
        add(BorderLayout.CENTER, mResultPane);

        // Searches are frozen while the pane is not part of a visible hierarchy.
        this.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                PatientSearchPane.this.mSearchController.setFrozen(false);
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            public void ancestorRemoved(AncestorEvent e) {
                PatientSearchPane.this.mSearchController.setFrozen(true);
            }});
    }

    public void setSearchRefreshStatus(PatientSearchStatus searchStatus) {
        mSearchPane.setSearchRefreshStatus(searchStatus);
    }

    public void search(SearchPerformer searchPerformer, boolean noExtendSession) {
        mSearchController.search(searchPerformer, noExtendSession);
    }

    /**
     * @return The search session associated with this patient search GUI.
     */
    public SearchSession getSession() {
        return mSession;
    }

     /**
     * Sets the search session for this patient search GUI.
     */
    public void setSearchSession(SearchSession newSearchSession) {
        // Only replaces the reference held here; the ResultPane keeps the session it was given in
        // its constructor, while getSession and getUserPreferences follow the new one.
        mSession = newSearchSession;
    }

    public void updateSearchData(List searchResults, Map studyFieldMap, Map seriesFieldMap) {
        mResultPane.updateData(searchResults, studyFieldMap, seriesFieldMap);
    }

    public void clearSearchData() {
        mResultPane.clearAllData();
    }

    public PatientSearchPreferenceProvider getUserPreferences() {
        return mSession.getPreferenceProvider();
    }

    public JButton getDefaultButton() {
        // Satisfies DefaultButtonProvider by handing out the search form's button rather than one
        // of its own.
        return mSearchPane.getDefaultButton();
    }
}
