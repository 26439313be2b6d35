/*
 * Shows search results as two linked tables in a vertical split: studies on top, and below them a
 * series table rebuilt from whichever studies are selected. Subclasses build the parts in order,
 * initStudyTable and initSeriesTable before initSplitPane, and supply viewData. Every view request
 * reaches viewData, whether it comes from a popup menu command routed through actionPerformed or
 * from a double-click. updateData and clearAllData replace the table contents while the title
 * borders track the row counts. updateRetrievalStatus repaints the Status columns on the event
 * thread.
 */
package SoldeRo.Gui;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.ViewSet;

import com.syrobex.table.lib.TableColumnProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the ActionListener for both popup menus, because createStudyMenu and createSeriesMenu
 * pass this pane, so every default menu item ends up in actionPerformed.
 */
public abstract class GenericResultPane extends JPanel implements ActionListener {
    public static final String STUDY_MENU_TITLE = "Study menu";
    public static final String SERIES_MENU_TITLE = "Series menu";
    /**
     * These are only the visible labels. actionPerformed dispatches on the separate action-command
     * strings set on each item, so changing a label does not change behaviour.
     */
    public static final String VIEW_SELECTED_STUDIES = "View selected studies";
    public static final String VIEW_SELECTED_STUDIES_IN_NEW_WINDOW = "View selected studies in new window";
    public static final String ADD_SELECTED_STUDIES = "Add selected studies";
    
    public static final String VIEW_SELECTED_SERIES = "View selected series";
    public static final String VIEW_SELECTED_SERIES_IN_NEW_WINDOW = "View selected series in new window";
    public static final String ADD_SELECTED_SERIES = "Add selected series";

    /**
     * Loaded once at class initialisation and scaled to 16 by 16 pixels through GlobalState.
     * VIEW_ICON marks the first item of each menu, and the other items get NULL_ICON.
     */
    public static final Icon NULL_ICON = GlobalState.getImageIcon("/SoldeRo/Gui/Icons/null.png", 16, 16);
    public static final ImageIcon PATIENT_ICON = GlobalState.getImageIcon("/SoldeRo/Gui/Icons/patient.gif", 16, 16);
    public static final ImageIcon VIEW_ICON = GlobalState.getImageIcon("/SoldeRo/Gui/Icons/view.png", 16, 16);

    /**
     * Stays null until initSplitPane runs.
     */
    protected JSplitPane mSplitPane;
    protected ResultTable mStudyTable;

    /**
     * Created in initSeriesTable. Study selection events read it through updateSelectedSeries, so
     * it must exist before any study row can be selected.
     */
    private ResultTable mSeriesTable;

    private JScrollPane mSeriesScroller;
    private JScrollPane mStudyScroller;

    /**
     * Both borders are retitled by updateTableTitles whenever row counts change.
     */
    private TitledBorder mSeriesTitleBorder;
    private TitledBorder mStudyTitleBorder;

    /**
     * Used only by extendMenu to let outside code add menu items.
     */
    private final PatientSearchExtender mPatientSearchExtender;
    private final SearchSession mSession;

    public GenericResultPane(SearchSession session, PatientSearchExtender patientSearchExtender) {
        this.mSession = session;
        this.mPatientSearchExtender = patientSearchExtender;
    }

    protected SearchSession getSession() {
        return mSession;
    }

    protected abstract void viewData(ViewSet set, LoadRequestType loadRequestType);

    /**
     * Requires initStudyTable and initSeriesTable to have run first, because their scrollers
     * become the two halves of the split. The later setDividerLocation(0.5) asks for the divider
     * mid-way, and a resize weight of .5 shares any extra height equally between the tables.
     */
    protected void initSplitPane() {
        mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, mStudyScroller, mSeriesScroller);
        mSplitPane.setOneTouchExpandable(true);
        mSplitPane.getDividerLocation();

        final int dividerLocation = (int) ((mSplitPane.getBounds().getHeight() - mSplitPane.getDividerSize()) / 2.0);
        mSplitPane.setDividerLocation(dividerLocation);
        mSplitPane.setDividerLocation(0.5);
        mSplitPane.setResizeWeight(.5);
    }

    /**
     * Captures the selected series objects before anything changes. The series model is then
     * emptied and given the new columns, refilled from the studies still selected after
     * updateStudyTable, and finally handed the captured list so that matching series can be
     * selected again.
     */
    public void updateData(List studies, Map studyColumns, Map seriesColumns) {
        SeriesTableModel model = (SeriesTableModel) mSeriesTable.getModel();
        final List selectedSeries = model.getSelectedRows(mSeriesTable.getSelectedRows());

        updateStudyTable(studies, getStudyColumns(studyColumns));
        // An empty list is passed because series rows are never supplied directly; they are
        // derived from the selected studies by the updateSelectedSeries call that follows.
        model.updateData(Collections.EMPTY_LIST, getSeriesColumns(seriesColumns));
        mSeriesTable.updateTableHeader();

        updateSelectedSeries();

        model.selectData(mSeriesTable.getSelectionModel(), selectedSeries);
    }

    /**
     * Empties both models and notifies their listeners, then retitles the borders. With zero rows
     * the titles fall back to the plain " Studies " and " Series ".
     */
    public void clearAllData() {
        StudyTableModel studentTableModel = (StudyTableModel) mStudyTable.getModel();
        studentTableModel.clearData();
        studentTableModel.fireTableDataChanged();

        SeriesTableModel seriesModel = (SeriesTableModel) mSeriesTable.getModel();
        seriesModel.clearData();
        seriesModel.fireTableDataChanged();

        updateTableTitles();
    }

    /**
     * Must run before initSplitPane, which uses mStudyScroller. It uses the same preferred size,
     * colours and border style as initSeriesTable.
     */
    protected void initStudyTable(List studies, Map columns) {
        final StudyTableModel model = new StudyTableModel(studies, columns);
        createStudyTable(model);

        mStudyScroller = new JScrollPane(mStudyTable);
        mStudyScroller.setPreferredSize(new Dimension(0, 500));
        mStudyScroller.getViewport().setBackground(Color.LIGHT_GRAY);

        mStudyTitleBorder = new TitledBorder(new EtchedBorder(Color.ORANGE, Color.BLACK), " Studies ");
        mStudyTitleBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
        mStudyTitleBorder.setTitleColor(Color.BLUE);
        mStudyScroller.setBorder(mStudyTitleBorder);
    }

    /**
     * Titles come from the table row counts: 3 studies give " 3 Studies ", while 0 gives " Studies
     * ". The repaints are needed because a border is not a component, so changing its title alone
     * does not redraw the scroller.
     */
    private void updateTableTitles() {
        int studentCount = mStudyTable.getRowCount();
        int seriesCount = mSeriesTable.getRowCount();

        mStudyTitleBorder.setTitle(studentCount > 0 ? (" " + studentCount + " Studies ") : " Studies ");
        mSeriesTitleBorder.setTitle(seriesCount > 0 ? (" " + seriesCount + " Series ") : " Series ");

        mStudyScroller.repaint();
        mSeriesScroller.repaint();
    }

    /**
     * Captures the selected study objects before the model is replaced. They are handed back to
     * selectData after the data-changed event, which clears the JTable selection. Selection events
     * from both steps reach the study listener, which rebuilds the series table. The header is
     * refreshed because the column set may have changed.
     */
    private void updateStudyTable(List patients, Map columns) {
        final StudyTableModel model = (StudyTableModel) mStudyTable.getModel();
        final List selectedStudies = model.getSelectedRows(mStudyTable.getSelectedRows());
        model.updateData(patients, columns);
        model.fireTableDataChanged();
        model.selectData(mStudyTable.getSelectionModel(), selectedStudies);
        mStudyTable.updateTableHeader();
        updateTableTitles();
    }

    /**
     * The series model starts with an empty list and gets rows only through addSeriesFromStudy.
     * This must run before initSplitPane and before any study row is selected.
     */
    protected void initSeriesTable(Map columns) {
        final SeriesTableModel model = new SeriesTableModel(columns);
        createSeriesTable(model);

        mSeriesScroller = new JScrollPane(mSeriesTable);
        mSeriesScroller.setPreferredSize(new Dimension(0, 500));
        mSeriesScroller.getViewport().setBackground(Color.LIGHT_GRAY);

        mSeriesTitleBorder = new TitledBorder(new EtchedBorder(Color.ORANGE, Color.BLACK), " Series ");
        mSeriesTitleBorder.setTitleFont(new Font("Helvetica", Font.BOLD, 14));
        mSeriesTitleBorder.setTitleColor(Color.BLUE);
        mSeriesScroller.setBorder(mSeriesTitleBorder);
    }

    /**
     * Puts Status first, followed by the caller's entries in their own order. If the caller also
     * has a "Status" key, its value replaces the built-in one, but the column stays first, because
     * a LinkedHashMap keeps the original slot on re-insert. The caller's map is left unchanged.
     */
    public static Map getStudyColumns(Map studyColumns) {
        Map columns = new LinkedHashMap();
        columns.put("Status", new TableColumnProperties("Online", 50, "Status"));
        columns.putAll(studyColumns);
        return columns;
    }

    /**
     * Applies the same ordering rule as getStudyColumns to the series columns.
     */
    public static Map getSeriesColumns(Map seriesColumns) {
        Map columns = new LinkedHashMap();
        columns.put("Status", new TableColumnProperties("Online", 50, "Status"));
        columns.putAll(seriesColumns);
        return columns;
    }

    /**
     * Each selection change rebuilds the series table, except while the study table reports that
     * it is sorting, or when it has no rows.
     */
    private void createStudyTable(StudyTableModel model) {
        mStudyTable = new ResultTable(model, createStudyMenu());
        mStudyTable.addMouseListener(new StudyTableMouseAdapter(mStudyTable));
        mStudyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!mStudyTable.isSortingData() && mStudyTable.getRowCount() > 0) {
                    updateSelectedSeries();
                }
            }
        });
    }

    /**
     * Wraps the Swing menu in MinimalJPopupMenuAdaptor, so the extender sees only the minimal menu
     * interface. menuType tells it which menu it is adding to.
     */
    protected void extendMenu(PatientSearchExtender.PatientMenuType menuType, JPopupMenu patientMenu) {
        mPatientSearchExtender.extendMenu(menuType, new MinimalJPopupMenuAdaptor(patientMenu));
    }

    /**
     * Overridable hook. The default passes this pane as the listener, so the menu commands reach
     * actionPerformed.
     */
    protected JPopupMenu createStudyMenu() {
        return createDefaultStudyMenu(this);
    }

    /**
     * The three action commands VIEW_STUDIES, VIEW_STUDIES_IN_NEW_WINDOW and ADD_STUDIES are
     * exactly the strings actionPerformed matches. Any listener may be passed, so other components
     * can reuse the menu.
     */
    public static JPopupMenu createDefaultStudyMenu(ActionListener listener) {
        final JPopupMenu studyMenu = new JPopupMenu(STUDY_MENU_TITLE);

        JMenuItem item = new JMenuItem(VIEW_SELECTED_STUDIES, VIEW_ICON);
        item.setActionCommand("VIEW_STUDIES");
        item.addActionListener(listener);
        studyMenu.add(item);

        item = new JMenuItem(VIEW_SELECTED_STUDIES_IN_NEW_WINDOW, NULL_ICON);
        item.setActionCommand("VIEW_STUDIES_IN_NEW_WINDOW");
        item.addActionListener(listener);
        studyMenu.add(item);

        item = new JMenuItem(ADD_SELECTED_STUDIES, NULL_ICON);
        item.setActionCommand("ADD_STUDIES");
        item.addActionListener(listener);
        studyMenu.add(item);

        return studyMenu;
    }

    /**
     * The event source must be a JMenuItem, or the cast throws. Each command reads the selected
     * rows of the matching table as model objects, wraps them in a ViewSet and calls viewData.
     * VIEW maps to LOAD_IN_CURRENT, IN_NEW_WINDOW to LOAD_IN_NEW and ADD to ADD_TO_CURRENT.
     * Unknown commands do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        final String actionCommand = ((JMenuItem) e.getSource()).getActionCommand();
        if ("VIEW_STUDIES".equals(actionCommand)) {
            final StudyTableModel model = (StudyTableModel) mStudyTable.getModel();
            final List selectedRows = model.getSelectedRows(mStudyTable.getSelectedRows());
            viewData(new ViewSet(selectedRows), LoadRequestType.LOAD_IN_CURRENT);
        }
        else if ("VIEW_STUDIES_IN_NEW_WINDOW".equals(actionCommand)) {
            final StudyTableModel model = (StudyTableModel) mStudyTable.getModel();
            final List selectedRows = model.getSelectedRows(mStudyTable.getSelectedRows());
            viewData(new ViewSet(selectedRows), LoadRequestType.LOAD_IN_NEW);
        }
        else if ("ADD_STUDIES".equals(actionCommand)) {
            final StudyTableModel model = (StudyTableModel) mStudyTable.getModel();
            final List selectedRows = model.getSelectedRows(mStudyTable.getSelectedRows());
            viewData(new ViewSet(selectedRows), LoadRequestType.ADD_TO_CURRENT);
        }
        else if ("VIEW_SERIES".equals(actionCommand)) {
            final SeriesTableModel model = (SeriesTableModel) mSeriesTable.getModel();
            final List series = model.getSelectedRows(mSeriesTable.getSelectedRows());
            viewData(new ViewSet(series), LoadRequestType.LOAD_IN_CURRENT);
        }
        else if ("VIEW_SERIES_IN_NEW_WINDOW".equals(actionCommand)) {
            final SeriesTableModel model = (SeriesTableModel) mSeriesTable.getModel();
            final List series = model.getSelectedRows(mSeriesTable.getSelectedRows());
            viewData(new ViewSet(series), LoadRequestType.LOAD_IN_NEW);
        }
        else if ("ADD_SERIES".equals(actionCommand)) {
            final SeriesTableModel model = (SeriesTableModel) mSeriesTable.getModel();
            final List series = model.getSelectedRows(mSeriesTable.getSelectedRows());
            viewData(new ViewSet(series), LoadRequestType.ADD_TO_CURRENT);
        }
    }

    /**
     * The series menu is built through the overridable createSeriesMenu, with this pane as
     * listener, and a double-click is handled by SeriesTableMouseAdapter.
     */
    private void createSeriesTable(SeriesTableModel model) {
        mSeriesTable = new ResultTable(model, createSeriesMenu(this));
        mSeriesTable.addMouseListener(new SeriesTableMouseAdapter(mSeriesTable));
    }

    /**
     * Empties the series model, then appends the series of each selected study in selection order;
     * with no study selected, the table stays empty. reSort applies the model's sort order before
     * listeners hear that the data changed, and the titles then pick up the new count.
     */
    private void updateSelectedSeries() {
        final StudyTableModel sModel = (StudyTableModel) mStudyTable.getModel();
        final SeriesTableModel model = (SeriesTableModel) mSeriesTable.getModel();

        model.clearData();
        int[] rows = mStudyTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            model.addSeriesFromStudy(sModel.getStudy(rows[i]));
        }

        model.reSort();
        model.fireTableDataChanged();
        updateTableTitles();
    }

    protected JPopupMenu createSeriesMenu(final ActionListener listener) {
        return createDefaultSeriesMenu(listener);
    }

    /**
     * Follows the study menu pattern, with the commands VIEW_SERIES, VIEW_SERIES_IN_NEW_WINDOW and
     * ADD_SERIES.
     */
    public static JPopupMenu createDefaultSeriesMenu(final ActionListener listener) {
        final JPopupMenu seriesMenu = new JPopupMenu(SERIES_MENU_TITLE);
        JMenuItem item = new JMenuItem(VIEW_SELECTED_SERIES, VIEW_ICON);
        item.setActionCommand("VIEW_SERIES");
        item.addActionListener(listener);
        seriesMenu.add(item);

        item = new JMenuItem(VIEW_SELECTED_SERIES_IN_NEW_WINDOW, NULL_ICON);
        item.setActionCommand("VIEW_SERIES_IN_NEW_WINDOW");
        item.addActionListener(listener);
        seriesMenu.add(item);

        item = new JMenuItem(ADD_SELECTED_SERIES, NULL_ICON);
        item.setActionCommand("ADD_SERIES");
        item.addActionListener(listener);
        seriesMenu.add(item);

        return seriesMenu;
    }

    /**
     * Refreshes only the Status column of each table, looked up by the key that getStudyColumns
     * and getSeriesColumns always add. Call it on the event thread; updateRetrievalStatus arranges
     * that.
     */
    public void updateStatus() {
        StudyTableModel stModel = (StudyTableModel) mStudyTable.getModel();
        SeriesTableModel serModel = (SeriesTableModel) mSeriesTable.getModel();

        serModel.fireTableColumnUpdated(serModel.getColumnIndexByKey("Status"));
        stModel.fireTableColumnUpdated(stModel.getColumnIndexByKey("Status"));
    }

    /**
     * Queues updateStatus with EventQueue.invokeLater, so callers off the event thread never touch
     * the table models directly. It returns before the refresh runs.
     */
    public void updateRetrievalStatus() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                updateStatus();
            }
        });
    }

    /**
     * Rows are the list given at construction. getStudy casts the row at a model index to Study.
     */
    class StudyTableModel extends ResultTableModel {
        StudyTableModel(List data, Map columns) {
            super(data, columns);
        }

        public Study getStudy(int index) {
            return (Study) mData.get(index);
        }

        /**
         * Returns a new list, so callers can change it without altering the table rows.
         */
        public List getAllStudies() {
            return new ArrayList(mData);
        }

        /**
         * Default order is PName ascending, then StuDate descending, with no third key.
         */
        protected void setInitialSortingOrder() {
            mPrimarySortColumn = "PName";
            mPrimarySortAscending = true;

            mSecondarySortColumn = "StuDate";
            mSecondarySortAscending = false;

            mTertiarySortColumn = null;
            mTertiarySortAscending = true;
        }

    }

    class SeriesTableModel extends ResultTableModel {
        SeriesTableModel(Map columns) {
            super(new ArrayList(), columns);
        }

        public Series getSeries(int index) {
            return (Series) mData.get(index);
        }

        /**
         * Appends without clearing. updateSelectedSeries clears first, so series from several
         * selected studies accumulate in one list.
         */
        public void addSeriesFromStudy(Study study) {
            mData.addAll(study.getSeriesMap().values());
        }

        /**
         * Default order is PName ascending, then SerDate descending, then SerNum ascending.
         */
        protected void setInitialSortingOrder() {
            mPrimarySortColumn = "PName";
            mPrimarySortAscending = true;

            mSecondarySortColumn = "SerDate";
            mSecondarySortAscending = false;

            mTertiarySortColumn = "SerNum";
            mTertiarySortAscending = true;
        }
    }

    /**
     * A double-click views the selected studies in the current window, the same as the
     * VIEW_STUDIES command.
     */
    class StudyTableMouseAdapter extends ResultTable.MouseAdapter {

        StudyTableMouseAdapter(ResultTable table) {
            super(table);
        }

        protected void mouseDoubleClicked() {
            final ResultTableModel model = (ResultTableModel) mTable.getModel();
            viewData(new ViewSet(model.getSelectedRows(mTable.getSelectedRows())), LoadRequestType.LOAD_IN_CURRENT);
        }

    }

    /**
     * A double-click views the selected series in the current window, the same as the VIEW_SERIES
     * command.
     */
    class SeriesTableMouseAdapter extends ResultTable.MouseAdapter {

        SeriesTableMouseAdapter(ResultTable table) {
            super(table);
        }

        protected void mouseDoubleClicked() {
            final SeriesTableModel model = (SeriesTableModel) mTable.getModel();
            viewData(new ViewSet(model.getSelectedRows(mTable.getSelectedRows())), LoadRequestType.LOAD_IN_CURRENT);
        }

    }
}
