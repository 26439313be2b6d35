/*
 * Extends the generic result pane with viewer launching, a patient-wide study listing, error
 * dialogs and a remembered divider position. Viewing a selection starts a ViewWorker and a
 * RelatedSeriesWorker together; the related-series worker waits on the view worker before filling
 * the viewer's related-series list. Listing all studies for one patient builds a search performer
 * and hands it back to the owning PatientSearchPane to run. The divider is restored from
 * preferences when the frame opens and saved as a fraction of the pane's height whenever it moves.
 */
package SoldeRo.Gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import SoldeRo.Retrieve.Retriever;
import SoldeRo.Search.SearchClient;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * The default result pane that displays the table of series and the table of studies in a split pane.
 */
public class ResultPane extends GenericResultPane implements ActionListener, RetrievalStatusListener, ErrorDisplayer {

    /**
     * StudyAction and SeriesAction hold the action command strings for menu items; this class
     * compares only LIST_STUDIES_FOR_PATIENT itself.
     */
    public static final String LIST_ALL_STUDIES = "List all studies for patient";
    public static class StudyAction {
        public static final String VIEW = "VIEW_STUDIES";
        public static final String VIEW_IN_NEW_WINDOW = "VIEW_STUDIES_IN_NEW_WINDOW";
        public static final String ADD = "ADD_STUDIES";
        public static final String LIST_STUDIES_FOR_PATIENT = "LIST_STUDIES_FOR_PATIENT";
    }

    public static class SeriesAction {
        public static final String VIEW = "VIEW_SERIES";
        public static final String VIEW_IN_NEW_WINDOW = "VIEW_SERIES_IN_NEW_WINDOW";
        public static final String ADD = "ADD_SERIES";
    }

    private JFrame mFrame;
    private Retriever mRetriever;
    private SeriesViewer mSeriesViewer;
    private PatientSearchPane mPatientSearchPane;

    /**
     * Creates a new <code>ResultPane</code> object.
     *
     */
    public ResultPane(JFrame frame, PatientSearchExtender extender, SearchSession session,
                      List searchResults, Map studyFieldMap, Map seriesFieldMap, SeriesViewer seriesViewer, PatientSearchPane patientSearchPane, Retriever retriever){
        super(session, extender);
        mFrame = frame;
        mSeriesViewer = seriesViewer;
        mPatientSearchPane = patientSearchPane;
        mRetriever = retriever;

        guiInit(searchResults, studyFieldMap, seriesFieldMap);
    }

    private void guiInit(List searchResults, Map studyFieldMap, Map seriesFieldMap) {
        setBorder(new EmptyBorder(0,8,8,8));
        setLayout( new BorderLayout());

        //================================
        // Create column names and the data.
        Map studyColumnNames = getStudyColumns(studyFieldMap);
        Map seriesColumnNames = getSeriesColumns(seriesFieldMap);

        initStudyTable(searchResults, studyColumnNames);
        initSeriesTable(seriesColumnNames);
        initSplitPane();
        add( mSplitPane );

        // Registers this pane with the retriever as its RetrievalStatusListener.
        mRetriever.registerRetrievalStatusListener(this);

        // The saved divider is applied on windowOpened, once the split pane has a size; it only
        // takes effect if this pane is built before the frame is first shown.
        mFrame.addWindowListener(new WindowHandler());
        mSplitPane.addPropertyChangeListener(new PropertyChangeHandler());
    }

    protected JPopupMenu createStudyMenu() {
        JPopupMenu menu = super.createStudyMenu();

        JMenuItem item;
        item = new JMenuItem(LIST_ALL_STUDIES, PATIENT_ICON);
        item.setActionCommand(StudyAction.LIST_STUDIES_FOR_PATIENT);
        item.addActionListener(this);
        // The patient item follows a separator, and extender items are appended last so they come
        // after every built-in entry.
        menu.addSeparator();
        menu.add(item);

        extendMenu(PatientSearchExtender.PatientMenuType.STUDY_EXTRAS, menu);
        return menu;
    }

    protected JPopupMenu createSeriesMenu(ActionListener listener) {
        JPopupMenu menu = super.createSeriesMenu(listener);

        extendMenu(PatientSearchExtender.PatientMenuType.SERIES_EXTRAS, menu);
        return menu;
    }

    protected void viewData(final ViewSet vs, final LoadRequestType newOrCurrentWindow){
        // Both workers share this ViewWorker. The related-series worker is given no series list,
        // so it searches all studies of the selected patients, blocks until the view finishes
        // loading, and only updates the viewer if the data loaded.
        ViewWorker viewWorker = new ViewWorker(getSession(), mFrame, vs, mSeriesViewer, newOrCurrentWindow, mRetriever, this);
        RelatedSeriesWorker relatedSeriesWorker = new RelatedSeriesWorker(getSession(), vs, mSeriesViewer, viewWorker);

        viewWorker.start();
        relatedSeriesWorker.start();
    }

    public void showError(String errorMsg) {
        MultiMonitorOptionDialog.showMessageDialog(mFrame, errorMsg, "Patient Search", JOptionPane.ERROR_MESSAGE);
    }

    public void actionPerformed (ActionEvent e) {
        // The superclass handles the event first; the cast below expects every event's source to
        // be a JMenuItem.
        super.actionPerformed(e);

        if (StudyAction.LIST_STUDIES_FOR_PATIENT.equals( ((JMenuItem)e.getSource()).getActionCommand() )) {
            listAllStudiesForPatient();
        }
    }

    private void listAllStudiesForPatient() {
        // At least one study row must be selected, because the first selected row is read without
        // a check.
        ResultPane.StudyTableModel model = (ResultPane.StudyTableModel) mStudyTable.getModel();
        int[] selectedRows = mStudyTable.getSelectedRows();
        String currentPatientId = (String)model.getStudy(selectedRows[0]).getValue("PatID");
        boolean onePatientSelected = true;
        // Each further row's PatID is compared to the first row's. For example, rows for patients
        // A, A, B stop at the third row and show an error instead of searching.
        for (int i=1; i<selectedRows.length; i++) {
            if (!currentPatientId.equals(model.getStudy(selectedRows[i]).getValue("PatID"))) {
                onePatientSelected = false;
                break;
            }
        }
        if (!onePatientSelected) {
            showError("More than one patient selected");
            return;
        }

        GlobalState.trace("List all studies for patient " + currentPatientId);

        SearchPerformer searchPerformer = new SearchPerformer() {
            // Starts false and changes only if a caller invokes setNoExtendSession, so this
            // on-demand listing extends the session.
            boolean mNoExtendSession = false;
            public SearchClient performSearch() {
                return SearchClient.searchAllStudiesForPatients(ResultPane.this.getSession(), Collections.singleton(currentPatientId), mNoExtendSession);
            }
            public void cancelSearch() {
            }
            public void setNoExtendSession(boolean extend) {
                mNoExtendSession = extend;
            }
        };
        // Runs through the owning PatientSearchPane rather than calling SearchClient here, passing
        // noExtendSession as false.
        mPatientSearchPane.search(searchPerformer, false);
    }

    class WindowHandler extends WindowAdapter {
        public void windowOpened(WindowEvent event) {
            double savedEdge = getSession().getPreferenceProvider().getResultPaneDividerLocation();
            // The stored value is a fraction, which setDividerLocation(double) applies as a
            // proportion of the split pane's size.
            mSplitPane.setDividerLocation(savedEdge);
        }
    }

    class PropertyChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                double loc = mSplitPane.getDividerLocation();
                double height = getSize().getHeight();
                // Saved as a fraction of this pane's height; for example, a divider at 300 px in a
                // 600 px pane stores 0.5.
                double dividerLocation = loc / height;
                getSession().getPreferenceProvider().setResultPaneDividerLocation(dividerLocation);
            }
        }
    }

}
