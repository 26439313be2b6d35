package MelvaVo;

import DataModels.DataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import SoldeRo.Data.Series;
import SoldeRo.View.LoadRequestType;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The viewer's main window: a frame of one session holding the viewing area, its toolbars and
 * menus, the series loaded into it and the active view. The session, the owner and the view
 * controller are read by their users under several names; each name holds the same object.
 */
public class ViewerWindow extends ViewerFrame
{
    public static final String DEFAULT_ICON_PATH = "/Viewer/Gui/Icons/viewer-frame-icon.png";

    public final ViewerSession application;
    public final ViewerSession viewerSession;
    public final ViewerSession viewer;
    public final ViewerSession toolHost;

    /** What the window was opened for; supplies the close texts and the menus. */
    public final ViewerComponentBase owner;
    public final ViewerComponentBase content;
    public final ViewerComponentBase displaySettings;
    public final ViewerComponentBase menuFactory;
    public final ViewerModelHolder modelHolder;

    /**
     * These four names and host are set together in createControllers, all to mainController, and
     * are null until it runs.
     */
    public FrameController context;
    public FrameController viewerContext;
    public FrameController modeController;
    public ViewerModeController host;

    /**
     * The four ViewingArea names and the three ViewerPanel names are set together in
     * createCenterComponent and are null until then.
     */
    public ViewingArea imageGrid;
    public ViewingArea viewingArea;
    public ViewingArea viewLayout;
    public ViewingArea messagePanel;

    public ViewerPanel viewerPanel;
    public ViewerPanel contentPanel;
    public ViewerPanel seriesView;

    public SeriesLayoutManager layoutManager;
    public AbstractViewerLayout componentFactory;

    /** The status bar (the frame's bottom panel), once the frame is built. */
    public StatusDisplay viewerLogger;
    public StatusDisplay status;
    public StatusDisplay statusBar;

    /**
     * patientData is the same StudySelection as selectionState, made in the constructor.
     */
    public StudySelection selectionState;
    public StudySelection patientData;

    public ViewSettings settings;
    public FrameController navigator;

    public StudyState studyState;
    public StudyState thumbnailBar;
    private ThumbnailSplitPane thumbnailPane;

    public ContributorList extensions;
    /** The menu shown on a right click in a view. */
    public ContextPopupMenu contextPopupMenu;
    /** The session, as the owner of errors found while searching for this window. */
    public final ViewerSession model;
    public ViewerMenus menuBuilder;

    /** Series known to this window, whether shown or not. */
    public AssociatedSeriesSet seriesRegistry;
    /** The presentation state loaders (addLoader). */
    private List presentationLoaders;
    /** Source data of the DSA series made in this window. */
    public Set dsaRegistry;
    public Refreshable dataRefresher;
    public List resultList;
    /** The DicomSeries loaded into this window, in the order loaded. */
    private List loadedSeries;

    private String iconPath;
    private boolean busy = false;
    private boolean closed = false;
    private boolean built = false;
    private final List interactors = new ArrayList();
    /** The interaction state of the reconstruction this window shows, if it is a 3-D window. */
    public ViewerInteractorHolder perspectiveHolder;

    /**
     * Builds the window for a session. Nothing is shown until openWindow (or load) is called.
     *
     * @param session the session the window belongs to
     * @param owner   what the window was opened for (close texts, menus)
     * @param kind    the kind of window
     */
    public ViewerWindow(final ViewerSession session, final ViewerComponentBase owner, final ItemKind kind)
    {
        // Anything the superclass constructor calls on this window still finds the final fields
        // below null.
        super(kind, new MainFramePreferences(session));
        this.application = session;
        this.viewerSession = session;
        this.viewer = session;
        this.toolHost = session;
        this.model = session;
        this.owner = owner;
        this.content = owner;
        this.displaySettings = owner;
        this.menuFactory = owner;
        this.modelHolder = owner;
        this.iconPath = DEFAULT_ICON_PATH;

        this.selectionState = new StudySelection(this);
        this.patientData = selectionState;
        this.settings = new ViewSettings();

        // Must run before the next line, which reads the componentFactory it sets; an override has
        // to set componentFactory too.
        createView();
        this.sidePanelState = componentFactory;
        this.layoutManager = new SeriesLayoutManager(this);
        // The layout manager places the series the session's loader reports ready.
        session.taskRunner.addListener(layoutManager);
        this.dataRefresher = owner;
    }

    /**
     * Runs inside the superclass constructor, before the fields of this class are set: it only
     * makes the collections.
     */
    public void initialize()
    {
        seriesRegistry = new AssociatedSeriesSet();
        dsaRegistry = new HashSet();
        resultList = new ArrayList();
        loadedSeries = new ArrayList();
        presentationLoaders = new ArrayList();
    }

    /**
     * Adds a loader of the presentation state series of the studies this window shows.
     */
    public final void addLoader(LatestSeriesLoader loader)
    {
        presentationLoaders.add(loader);
    }

    /**
     * Makes the layout that creates the viewing area and its views. Subclasses (the 3D viewer)
     * replace it.
     */
    public void createView()
    {
        componentFactory = new ViewingAreaPanel(this);
    }

    public String getWindowName()
    {
        // Any other kind is named "Viewer"; the name is also the title of the unsaved-changes
        // dialog.
        return appContext == ItemKind.TEACHING_FILE_VIEWER ? "Teaching File Viewer"
            : appContext == ItemKind.VIEW_3D ? "3D Viewer" : "Viewer";
    }

    public final String getIconPath()
    {
        return iconPath;
    }

    public final void setIconPath(final String path)
    {
        this.iconPath = path;
        // A path starting with "/" resolves from the classpath root; when nothing is there the
        // path is still stored but the icon stays as it was.
        final URL url = getClass().getResource(path);
        if (url != null) {
            setIconImage(new ImageIcon(url).getImage());
        }
    }

    public final void setIcon(final String path)
    {
        setIconPath(path);
    }

    public void createControllers()
    {
        // A controller made earlier is kept; only a missing one is created.
        if (mainController == null) {
            mainController = new ViewerModeController(this);
        }
        context = mainController;
        viewerContext = mainController;
        modeController = mainController;
        navigator = mainController;
        // The cast requires mainController to be a ViewerModeController, including one set before
        // this method ran.
        host = (ViewerModeController) mainController;
    }

    /**
     * The viewing area, with the thumbnail bar docked beside it while that is shown.
     */
    public final Component createCenterComponent()
    {
        // imageArea must already exist; every viewing-area and panel alias is taken from it.
        imageGrid = imageArea;
        viewingArea = imageArea;
        viewLayout = imageArea;
        messagePanel = imageArea;
        viewerPanel = new ViewerPanel(this, imageArea);
        contentPanel = viewerPanel;
        seriesView = viewerPanel;
        // The current menuManager, frameState and bottomPanel are copied; a later replacement of
        // them is not seen through these fields.
        extensions = menuManager;
        menuBuilder = frameState;
        viewerLogger = bottomPanel;
        status = bottomPanel;
        statusBar = bottomPanel;
        // The layout's related strategy fills the thumbnail bar's grid, shown or not.
        studyState = new StudyState(this);
        thumbnailBar = studyState;
        // The selection's grid is the thumbnail bar's grid, which getSelectedStudies and
        // closeAllSeries use.
        selectionState.grid = studyState.thumbnails;
        return viewerPanel;
    }

    public final ToolbarBase createToolbar()
    {
        return new ToolbarBuilder(this);
    }

    public final ViewerMenus createMenus()
    {
        return new ViewerMenuBuilder(this);
    }

    public final StatusDisplay createStatusBar()
    {
        return new ProgressPanel(this);
    }

    public final ImageToolMenu createViewArea()
    {
        return new ViewerToolBar(this, "Image Tools");
    }

    public boolean isReady()
    {
        // Ready only once prepareFrame has finished, before close, and while the main viewing area
        // reports ready itself.
        return built && !closed && mainController != null && imageArea != null && imageArea.isReady();
    }

    public final FrameController getContext()
    {
        return mainController;
    }

    public final ContributorList getExtensionRegistry()
    {
        return menuManager;
    }

    public final SharedToolState getToolState()
    {
        return mainController.getToolState();
    }

    /** The session's loader, which fetches the series shown in this window. */
    public final TaskRunner getLoader()
    {
        return session.taskRunner;
    }

    public final TaskRunner getSeriesLoader()
    {
        return session.taskRunner;
    }

    /**
     * Every series this window knows, shown or not.
     */
    public final List getLoadedSeries()
    {
        // A copy, so callers can neither change the window's list nor see later loads in it.
        return new ArrayList(loadedSeries);
    }

    public final StudySelection getStudy()
    {
        return selectionState;
    }

    /**
     * Builds the frame once: controllers, toolbar, menus, viewing area, then the menu
     * contributors.
     */
    public final void prepareFrame()
    {
        // Guarded by built, so later calls, such as each openWindow, do nothing.
        if (!built) {
            layout = componentFactory;
            initMenus();
            refreshContent();
            contextPopupMenu = new ContextPopupMenu(this, "Image");
            // host is set only by createControllers, which must have run by now; the bar is shown
            // at the stored side without repositioning.
            if (host.linkingMode.isThumbnailVisible()) {
                showThumbnailBar(application.preferenceStore.getThumbnailBarPosition(), false);
            }
            // Set last, so if a step above throws, the next call starts the build again.
            built = true;
        }
    }

    /**
     * Builds the window if needed, registers it with the session and shows it at the stored
     * bounds.
     */
    public final void openWindow()
    {
        prepareFrame();
        // Registered before it is shown, so the focus event on showing finds it among the
        // session's windows and can make it current.
        session.addWindow(this);
        setBounds(layoutPrefs.getFrameSize());
        setVisible(true);
    }

    /**
     * Makes the window ready for a load: it is built, shown and brought to front.
     */
    public final void load()
    {
        // A visible window is not reopened, so its bounds are left as they are.
        if (!isVisible()) {
            openWindow();
        }
        toFront();
    }

    /**
     * A related load request bound to this window: the window is made ready and a teaching file
     * request goes to the teaching file content, which then shows the request's case.
     */
    public final void load(final LoadRequestEvent request)
    {
        load();
        // Any other request, or an owner that is not a DisplaySettings, only makes the window
        // ready.
        if (request instanceof TeachingFileLoadRequest && owner instanceof DisplaySettings) {
            ((DisplaySettings) owner).handleLoadRequest((TeachingFileLoadRequest) request);
        }
    }

    /**
     * Shows the given series: replaces what is shown, or adds to it for ADD_TO_CURRENT, and
     * queues the requested ones for loading. The series come as the data models of their search
     * rows; each stands for the series registered in this window under its UID, and one that was
     * not registered (an unsupported modality) is skipped. A presentation state series is not
     * shown: the window's presentation state loaders (PresentationStateCache's) read it.
     *
     * @return the series handed to the loader, which the caller may cancel
     */
    public final Collection loadSeries(final LoadRequestType type, final List serieses, final List requested)
    {
        // The window is built first, so seriesView exists before the series are handed to it.
        load();
        final List handles = new ArrayList();
        for (Iterator i = serieses.iterator(); i.hasNext(); ) {
            final DataModel model = (DataModel) i.next();
            final Series row = (Series) model.getProperty(PacsSearchItemFactory.SERIES_PROPERTY);
            // A DICOM search row (a node's or the local database's) has no PACS series.
            final DicomSeries series = context.getSeries(row != null ? row.getSeriesUid() : (String) model.getProperty(DicomAttribute.SeriesInstanceUID));
            // Only an unregistered PACS row can be a presentation state series; its loaders run
            // and the row is then skipped like any other unregistered one.
            if (series == null && row != null && PresentationStateFeature.isPresentationStateSeries(row.getModality(), row.getSeriesDescription())) {
                for (Iterator l = presentationLoaders.iterator(); l.hasNext(); ) {
                    ((LatestSeriesLoader) l.next()).load(session, row);
                }
            }
            if (series == null) {
                continue;
            }
            // A series is recorded once, at its first load, whatever the load type.
            if (!loadedSeries.contains(series)) {
                loadedSeries.add(series);
            }
            // A null requested list takes every series found; otherwise a series is taken when the
            // list holds its UID string or the series object itself.
            if (requested == null || requested.contains(series.seriesInstanceUid) || requested.contains(series)) {
                handles.add(series);
            }
        }
        // Any other type replaces what is shown, even when handles is empty.
        if (type == LoadRequestType.ADD_TO_CURRENT) {
            seriesView.addToCurrent(handles);
        } else {
            seriesView.replaceCurrent(handles, false);
        }
        return handles;
    }

    /**
     * Closes every series of the window: none stays shown, in the thumbnail bar or in the Patient
     * menu.
     */
    public final void closeAllSeries()
    {
        // Each series leaves the controller before the list is cleared; the loop iterates
        // loadedSeries itself, so removeSeries must not change that list.
        for (Iterator i = loadedSeries.iterator(); i.hasNext(); ) {
            mainController.removeSeries((DicomSeries) i.next());
        }
        loadedSeries.clear();
        // Registered series are released too, so the window no longer knows them.
        seriesRegistry.releaseAll();
        imageArea.clearGrid();
        // The thumbnail grid is cleared and repainted here; clearGrid does no relayout.
        selectionState.grid.clearGrid();
        selectionState.grid.repaint();
        selectionState.clearSelection();
    }

    public final void setResults(final List results)
    {
        // A null list only clears the results.
        resultList.clear();
        if (results != null) {
            resultList.addAll(results);
        }
    }

    public final void setBusy(final boolean busy)
    {
        this.busy = busy;
        setCursor(java.awt.Cursor.getPredefinedCursor(busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
    }

    public final boolean isBusy()
    {
        return busy;
    }

    /**
     * Repaints the viewing area and rebuilds the menus and toolbar from the current state.
     */
    public final void refresh()
    {
        // Does nothing until prepareFrame has built the frame.
        if (built) {
            toolbar.refresh();
            imageArea.repaint();
        }
    }

    public final void invalidate()
    {
        super.invalidate();
        // imageArea is null until the frame builds it; repeated calls within the refresh delay
        // lead to a single refresh.
        if (imageArea != null) {
            imageArea.scheduleRefresh();
        }
    }

    public final void lockFrame()
    {
        // Input on the area stops before the display is disabled; resetFrame re-enables in the
        // opposite order.
        imageArea.setInteractive(false);
        setDisplayEnabled(false);
    }

    public final void resetFrame()
    {
        // The area is reset before input is allowed again.
        imageArea.reset();
        setDisplayEnabled(true);
        imageArea.setInteractive(true);
    }

    /**
     * A view was dropped on another: they swap places.
     */
    public void onSelectionChanged(final Viewer.Gui.ViewingArea.ImageView source,
                                   final Viewer.Gui.ViewingArea.ImageView target)
    {
        swapViews(source, target);
    }

    /**
     * Swaps the series shown by two views of different viewing areas of this window.
     */
    public final void swapViews(final Viewer.Gui.ViewingArea.ImageView moving,
                                final Viewer.Gui.ViewingArea.ImageView target)
    {
        final SeriesView from = moving.presentation;
        final SeriesView to = target.presentation;
        final DatasetSeries movingData = from.getSeriesData();
        final DatasetSeries targetData = to.getSeriesData();
        final SeriesViewDescription movingSettings = from.getSeriesSettings();
        final SeriesViewDescription targetSettings = to.getSeriesSettings();
        // The target slot is filled first, each slot taking the other's data and view settings.
        to.parentPanel.replaceSeries(to.selectedIndexHint, movingData, movingSettings);
        // An empty target gives nothing back, so the moving view keeps its own series.
        if (targetData != null) {
            from.parentPanel.replaceSeries(from.selectedIndexHint, targetData, targetSettings);
        }
    }

    /**
     * Whether the window keeps the area from prefetching (ImagePrefetcher reads it that way):
     * every area but the main one, such as the thumbnails.
     */
    public final boolean allowsPrefetch(final ViewingArea area)
    {
        return area != imageArea;
    }

    public final ModalityToolConfig getToolSettings()
    {
        return getToolbarSettings();
    }

    public final void registerInteractor(final ViewerInteractorHolder interactor)
    {
        interactors.add(interactor);
        // Every interactor stays in the list; perspectiveHolder is the one registered last.
        perspectiveHolder = interactor;
    }

    public final void setThumbnailPosition(final int position)
    {
        // Stored before the bar is shown, so prepareFrame uses this side next time.
        application.preferenceStore.setThumbnailBarPosition(position);
        showThumbnailBar(position, true);
    }

    /**
     * Docks the thumbnail bar at the given side (ThumbnailSplitPane.POSITION_*).
     */
    public final void showThumbnailBar(final int position, final boolean reposition)
    {
        // The bar can be asked for before createCenterComponent has made its state.
        if (studyState == null) {
            studyState = new StudyState(this);
            thumbnailBar = studyState;
        }
        // Only the first call moves imageArea out of viewerPanel into a new split pane; later
        // calls only redock it.
        if (thumbnailPane == null) {
            viewerPanel.remove(imageArea);
            thumbnailPane = new ThumbnailSplitPane(this, studyState, imageArea);
            viewerPanel.add(thumbnailPane);
        }
        thumbnailPane.applyDockPosition(position, reposition);
        viewerPanel.revalidate();
    }

    public final void hideThumbnailBar()
    {
        // Does nothing while the bar is hidden; imageArea goes back into viewerPanel directly.
        if (thumbnailPane != null) {
            thumbnailPane.detach();
            viewerPanel.remove(thumbnailPane);
            thumbnailPane.removeViewingArea(imageArea);
            viewerPanel.add(imageArea);
            thumbnailPane = null;
            viewerPanel.revalidate();
        }
    }

    /**
     * Whether this window holds changes that closing would lose (unsaved presentation states).
     */
    public final boolean hasPendingSave()
    {
        return isModified();
    }

    /**
     * Asks the user before closing when there are unsaved changes.
     *
     * @param cancelText the label of the button that keeps the window open
     * @return QUESTIONS_CANCEL when the user keeps the window, QUESTIONS_OK when asked and agreed,
     *         NO_QUESTIONS when there was nothing to ask
     */
    public final QuestionResult askQuestion(final String cancelText)
    {
        if (!hasPendingSave()) {
            return QuestionResult.NO_QUESTIONS;
        }
        // Index 0 is "Close", index 1 the caller's cancel text, which is also the default button.
        final String[] options = new String[] {"Close", cancelText};
        final int answer = MultiMonitorOptionDialog.showOptionDialog(this,
            "This window has unsaved changes.", getWindowName(), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        // Any answer other than 0 keeps the window open.
        return answer == 0 ? QuestionResult.QUESTIONS_OK : QuestionResult.QUESTIONS_CANCEL;
    }

    public final QuestionResult createSendPrompt(final ViewerWindow window, final List coll, final String uid)
    {
        // An empty list shows no dialog.
        if (coll.isEmpty()) {
            return QuestionResult.NO_QUESTIONS;
        }
        final int answer = confirmUnsent("images", uid);
        // Only answer 0 counts as agreement.
        return answer == 0 ? QuestionResult.QUESTIONS_OK : QuestionResult.QUESTIONS_CANCEL;
    }

    public final void showErrorDialog(final String message, final String title)
    {
        MultiMonitorOptionDialog.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Another frame (a composer) closed: this window takes input again and comes to front.
     */
    public final void frameClosed()
    {
        // A closed or not yet built window ignores this.
        if (!closed && built) {
            setDisplayEnabled(true);
            toFront();
        }
    }

    /**
     * The viewing frame the user works in becomes the session's current one, which loads go to.
     */
    public void windowGainedFocus(final java.awt.event.WindowEvent e)
    {
        super.windowGainedFocus(e);
        // Only plain viewer windows that are open and registered become current; 3D and teaching
        // file windows never do.
        if (appContext == ItemKind.VIEWER && !closed && session.getRegisteredWindows().contains(this)) {
            session.getLayoutManager().setCurrent(this);
        }
    }

    /**
     * Closes after asking, unless the user cancels.
     */
    public final void closeWindow()
    {
        // Closes on NO_QUESTIONS as well as on QUESTIONS_OK.
        if (askQuestion("Cancel Close Window") != QuestionResult.QUESTIONS_CANCEL) {
            close();
        }
    }

    /**
     * Leaves the session and frees the controllers and the frame.
     */
    public final void close()
    {
        // dispose checks closed again; super.dispose is reached only through it.
        if (!closed) {
            dispose();
        }
    }

    /**
     * However the frame goes (close, the close button, the session closing all windows), it leaves
     * the session's windows once and frees its viewing area and controllers.
     */
    public void dispose()
    {
        if (!closed) {
            // Set before the cleanup, so a dispose during it or later skips straight to
            // super.dispose.
            closed = true;
            // Undoes the constructor's addListener, so the loader no longer reaches this window's
            // layout manager.
            session.taskRunner.removeListener(layoutManager);
            session.getLayoutManager().removeFrame(this);
            if (mainController != null) {
                mainController.dispose();
            }
            if (imageArea != null) {
                imageArea.dispose();
            }
            seriesRegistry.releaseAll();
            loadedSeries.clear();
        }
        super.dispose();
    }

    public final boolean isClosed()
    {
        return closed;
    }

    /**
     * Where a viewer window keeps its bounds: the "/Gui/ViewerFrame" node of the session's
     * preferences.
     */
    private static final class MainFramePreferences extends WindowFramePreferences
    {
        MainFramePreferences(final ViewerSession session)
        {
            super(session, session.preferenceStore.getNode("/Gui/ViewerFrame"));
        }
    }

    /**
     * The patients, studies and series of this window and the study whose layout is shown.
     */
    public static final class StudySelection
    {
        private final ViewerWindow window;
        /** The study key whose layout the window shows. */
        public StudyKey currentState = StudyKey.NONE;
        /** The thumbnail bar's grid: a thumbnail for each image of the study shown. */
        public ViewingArea grid;
        /** Whether menus list studies with no series shown. */
        public boolean showEmpty = false;

        public StudySelection(final ViewerWindow window)
        {
            this.window = window;
        }

        /** Every series of this window. */
        public List getSeriesList()
        {
            return window.getLoadedSeries();
        }

        /** The patients of this window's series, in their natural order. */
        public List getPatients()
        {
            // The TreeSet drops duplicate patients and sorts them by natural order, so the
            // elements must be Comparable.
            final Set patients = new TreeSet();
            for (Iterator i = getSeriesList().iterator(); i.hasNext(); ) {
                final StudyEntry study = ((DicomSeries) i.next()).getStudy();
                if (study != null && study.getListener() != null) {
                    patients.add(study.getListener());
                }
            }
            return new ArrayList(patients);
        }

        /** The studies of the series shown in the grid. */
        public List getSelectedStudies()
        {
            final Set studies = new TreeSet();
            for (Iterator i = getSeriesList().iterator(); i.hasNext(); ) {
                final DicomSeries series = (DicomSeries) i.next();
                // Without a grid no study is selected; a study counts only when one of its series
                // is in the grid.
                if (series.getStudy() != null && grid != null && grid.indexOfSeries(series) >= 0) {
                    studies.add(series.getStudy());
                }
            }
            return new ArrayList(studies);
        }

        /** Deselects the images of the window's series; the study whose layout is shown stays. */
        public void clearSelection()
        {
            // Only the visible views of the main viewing area are cleared.
            for (Iterator i = window.imageArea.getSeriesViews().iterator(); i.hasNext(); ) {
                ((SeriesView) i.next()).clearSelection();
            }
        }
    }
}
