package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import GuiUtilities.Event.EventListener;

import SolneRix.SeriesHeader;

import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Picks a custom or default layout protocol for a viewer window, binds loaded series to the layout
 * and related strategies, and finds the prior study.
 */
public final class SeriesLayoutManager implements SeriesLoadListener2 {

    /**
     * Frame that this LayoutManager creates intended layouts for.
     */
    private ViewerWindow frame;

    /**
     * True if custom layout protocols are searched when series are loaded.
     */
    public boolean advancedLayoutEnabled;

    private ViewerSession protocolManager;

    /**
     * Current primary study
     */
    StudyEntry currentStudy;

    /**
     * Current layout in effect is the layout for studies matching this key.
     */
    public StudyKey currentLayoutKey;

    /**
     * Prior study
     */
    private StudyEntry priorStudy;

    public LayoutProtocol layoutProtocol;

    /**
     * Controls current layout.
     */
    private AbstractItemBinder layoutStrategy;

    /**
     * Controls related series placement.
     */
    private AbstractItemBinder relatedStrategy;

    /**
     * True only after chooseStrategy found a custom protocol; it enables layout editing in the
     * menu.
     */
    private boolean matchedCustomProtocol = false;

    private EventListener eventListener;

    public LayoutProtocolMenu viewerCallback;
    /**
     * The SeriesUpdatedEvent class, looked up by name once and shared by all managers.
     */
    public static Class cachedEventClass;

    /**
     * Constructs a LayoutManager to control display within
     * the given ViewerWindow.
     */
    public SeriesLayoutManager(ViewerWindow frame)
    {
        this.currentLayoutKey = StudyKey.CURRENT;
        this.viewerCallback = null;
        this.frame = frame;
        advancedLayoutEnabled = LayoutProtocolMenu.isAdvancedLayoutEnabled(frame.session);
        protocolManager = frame.session;
        // Starts with the unknown-modality default, so layoutProtocol is set before any load.
        layoutProtocol = defaultProtocol(Modality.UNKNOWN);
        registerEventListener();
    }

    /**
     * @param advancedLayoutEnabled Enable use of custom layout protocols.
     */
    public final void setAdvancedLayoutEnabled(boolean advancedLayoutEnabled) {
        this.advancedLayoutEnabled = advancedLayoutEnabled;
    }

    /**
     * Loads the given series into the viewer window.
     * Depending on user preferences, load confirmations may appear.
     *
     * @param list series to load
     * @param replace reload in the current frame if true
     */
    public final void loadSeries(List list, boolean replace) {
        // A cancelled load shows nothing.
        if (tryLoadSeries(list, replace)) {
            showLoaded(toSeriesHeaders(list));
        }
    }

    /**
     * Prepares the layout for loading the given series.
     * <p/>
     * Depending on user preferences, load confirmations may appear.
     *
     * @param list series to load
     * @param alwaysAsk offer to cancel the current load if true
     * @return false if the load was cancelled by user
     */
    public final boolean tryLoadSeries(List list, boolean alwaysAsk) {
        // confirmLoad also resets the frame and starts reading the series, so the steps below run
        // on cleared state.
        if (!confirmLoad(list, alwaysAsk))
            return false;

        // Sorts the caller's list in place. The list must not be empty, because get(0) below
        // throws on an empty list.
        Collections.sort(list, ImageOrderComparator.INSTANCE);

        // Order matters: chooseStrategy creates layoutStrategy, which setStudies writes into.
        // applyLayout then replaces relatedStrategy and keeps that layoutStrategy.
        updateLayoutKey((DicomSeries) list.get(0));
        chooseStrategy(list);
        // commonStudy gives null for series of several studies; currentStudy is then null, so no
        // prior is searched and no report is loaded.
        setStudies(DicomSeries.commonStudy(list), null);
        applyLayout(currentLayoutKey);
        applyLayoutStrategy(list);
        applyLayoutToFrame();

        return true;
    }


    /**
     * Sets the current layout key from the header of the given series.
     */
    public final void updateLayoutKey(DicomSeries series) {
        currentLayoutKey = new StudyKey(series.header);
    }

    /**
     * Runs all configured load handlers and returns the combined result.
     */
    public final QuestionResult runLoadHandlers(List list, String alwaysAsk) {
        QuestionResult result = QuestionResult.NO_QUESTIONS;
        for (Iterator it = protocolManager.iterateResults(); it.hasNext();) {
            BasePreference handler = (BasePreference)it.next();

            QuestionResult handlerResult = handler.handle(frame, list, alwaysAsk);
            if (result == QuestionResult.QUESTIONS_CANCEL) {
                return result;
            }
            // A result other than NO_QUESTIONS replaces earlier ones, so the last handler that
            // asked anything decides.
            if (handlerResult != QuestionResult.NO_QUESTIONS) {
                result = handlerResult;
            }
        }
        return result;
    }

    /**
     * Rebuilds the current layout, using the given key as storage for
     * new user selections.
     */
    public final void applyLayoutFor(DicomSeries series) {
        applyLayout(new StudyKey(series.header));
    }

    private void applyLayout(StudyKey studyKey) {
        // The frame's state key is set before the grid is cleared and rebuilt.
        setFrameLayoutKey(studyKey);
        rebuildStrategy(studyKey);
    }

    /**
     * Displays the given series in the current viewer area.
     *
     * @param row     row to display series in.  Value below 0
     *                indicates the selected row.
     * @param series  series to display.
     * @param slot    time-sequence slot in which to display series.
     * @param preload also bind the series to the related strategy.
     */
    public final void displaySeries(int row, DicomSeries series, int slot, boolean preload) {
        ensureDefaultStrategy();
        prepareSeries(series);

        if (row < 0) {
            row = frame.viewingArea.selectedIndex;
        }
        frame.viewingArea.addSeries(row, series.seriesInstanceUid, slot, getFirstSlot(series.getModality()));
        // A series without a reader is only started loading here; it is laid out and bound only on
        // the other branch.
        if (!series.hasReader()) {
            SeriesLoadViewer.startLoad(frame, Collections.singletonList(series), 1, true);
        } else {
            frame.viewingArea.layoutDatasets(series);
            if (preload) {
                // Same bind-then-remove order as the update listener and onSeriesReady.
                relatedStrategy.bindItem(series);
                relatedStrategy.removeItem(series);
            }
        }
    }

    /**
     * Called before series are manually loaded.
     * Checks for an existing layout and rebuilds if necessary.
     */
    private void prepareSeries(DicomSeries s) {
        // relatedStrategy is null only before the first layout or after resetState.
        if (relatedStrategy == null) {
            // no layout yet, apply basic settings according to the series
            applyLayoutFor(s);
            frame.selectionState.clearSelection();
        }
    }

    private void registerEventListener() {
        eventListener = new EventListener() {
            public final void eventReceived(EventObject evt)
            {
                // make sure we have a strategy and are still bound to the series
                if (layoutStrategy == null) {return;}
                if (!(evt instanceof SeriesUpdatedEvent)) {return;}

                DicomSeries series = frame.viewerContext.getSeries(((SessionEvent)evt).seriesInstanceUid);

                if (series == null) {
                    return;
                }

                layoutStrategy.bindItem(series);
                layoutStrategy.removeItem(series);

                if (relatedStrategy != null) {
                    relatedStrategy.bindItem(series);
                    relatedStrategy.removeItem(series);
                }
            }
        };


        protocolManager.addEventListener(cachedEventClass == null ?
                (cachedEventClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : cachedEventClass, eventListener);
    }

    private void ensureDefaultStrategy() {
        if (layoutStrategy == null) {
            // set up the basic layout strategy
            DebugLog.trace("Series added with null layout strategy. Building a new BasicLayoutStrategy.");
            // The fallback builder starts with no series keys.
            layoutStrategy = new SeriesPanelBuilder(this, frame.viewingArea, layoutProtocol, Collections.EMPTY_LIST);
        }
    }

    /**
     * Displays the series identified by the given key in the given row.
     *
     * @param row row to display series in.  Value below 0 indicates
     *            the selected row.
     * @param key series to display
    */
    public final void addSeriesToLayout(int row, SeriesKey key) {
        DicomSeries series = frame.viewerContext.getSeries(key.seriesUid);
        if (series == null) {
            // The series must already be known to the window's context.
            throw new IllegalArgumentException("Series " + key.seriesUid + " is not associated with the ViewingFrame.  Cannot load.");
        }

        // Preload is true, so a series that already has a reader is also bound to the related
        // strategy.
        displaySeries(row, series, key.number, true);
    }

    /**
     * Show the given series, applying current layout settings.
     *
     * @param list series to show
     */
    public final void showSeries(List list) {
        frame.prepareFrame();

        // Without advanced layout this falls back to a full load that replaces the frame contents.
        if (!advancedLayoutEnabled) {
            loadSeries(list, true);
            return;
        }

        Collections.sort(list, ImageOrderComparator.INSTANCE);

        // Counted against the current layout strategy before the new load starts; zero when there
        // is none.
        int matchedCount = countVisible(list);

        List headers = toSeriesHeaders(list);

        beginLoad();

        frame.getSeriesLoader().loadSeries(headers, matchedCount);
    }

    /**
     * Prepares the LayoutManager for a series load operation.
     */
    private void beginLoad() {
        frame.lockFrame();
    }

    /**
     * Counts the number of loaded series that appear in the primary layout.
     */
    private int countVisible(List serUids) {
        int count = 0;
        if (layoutStrategy == null) {
            return count;
        }
        for (Iterator iter = serUids.iterator(); iter.hasNext();) {
            DicomSeries series = (DicomSeries) iter.next();
            if (layoutStrategy.getItemRow(series) > 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns to the state of a fresh manager, with the default protocol rebuilt.
     * matchedCustomProtocol and viewerCallback are left as they are.
     */
    private void resetState() {
        layoutProtocol = defaultProtocol(Modality.UNKNOWN);
        layoutStrategy = null;
        relatedStrategy = null;
        currentStudy = null;
        currentLayoutKey = StudyKey.CURRENT;
        priorStudy = null;
    }

    /**
     * Validates load attempts. May query the user for warnings or
     * block the load completely.
     *
     * @param list series to load
     * @param replaceCurrent offer to cancel the current load
     * @return false if the load was cancelled by user
     */
    private boolean confirmLoad(List list, boolean replaceCurrent) {

        // Handlers get the cancel text only when replacing the current load, and null otherwise.
        QuestionResult result = runLoadHandlers(list, replaceCurrent ? "Cancel Current Load" : null);
        if (result == QuestionResult.QUESTIONS_CANCEL) {
            return false;
        } else {
            // Any result but cancel resets the frame and loads the series again.
            replaceSeries(list);
            return true;
        }
    }

    /**
     * Resets the layout and frame and starts loading the given series.
     */
    public final void replaceSeries(List list) {
        List headers = toSeriesKeys(list);

        // The key is set to NONE before the state and the frame are reset.
        setFrameLayoutKey(StudyKey.NONE);
        resetState();
        frame.resetFrame();

        frame.setBusy(true);
        // The frame's context loads by series instance UID.
        frame.viewerContext.loadSeries(headers);
    }

    /**
     * Sets the frame's current layout state.
     */
    private void setFrameLayoutKey(StudyKey state) {
        frame.selectionState.currentState = state;
    }

    /**
     * Rebuilds the current LayoutStrategy.
     */
    public final void rebuildStrategy(StudyKey studyKey) {
        ViewingArea grid = frame.selectionState.grid;
        // The grid is cleared before the new related controller is built on it. An existing layout
        // strategy is kept.
        grid.clearGrid();
        relatedStrategy = new SeriesCursorController(this, grid, studyKey);
        ensureDefaultStrategy();
    }

    private void showLoaded(List list) {
        // With nothing to load, the frame is not locked.
        if (list.isEmpty()) {
            return;
        }
        beginLoad();
        // The loader is told how many protocol entries are still unfilled.
        frame.getSeriesLoader().loadSeries(list, layoutProtocol.countUnfilledEntries());
    }

    private LayoutProtocol defaultProtocol(Modality modality) {
        return (protocolManager.preferenceStore
                .forModality(modality)).createLayoutProtocol();
    }

    private void applyLayoutStrategy(List list) {
        layoutStrategy.bindAll(list);
    }

    public final void onSeriesReady(final DicomSeries series) {
        // Checking early avoids taking a view reference that nothing would bind.
        if (layoutStrategy == null) return;
        // keep the series referenced until the strategies have bound it
        series.addViewReference();
        SwingUtilities.invokeLater(new Runnable() {
            public final void run()
            {
                try
                {
                    // The strategy may have been reset between posting and running. The reference
                    // is still released in finally.
                    if (layoutStrategy == null) return;
                    layoutStrategy.bindItem(series);
                    relatedStrategy.bindItem(series);

                    layoutStrategy.removeItem(series);
                    relatedStrategy.removeItem(series);
                }
                finally
                {
                    series.releaseViewReference();
                }

            }
        });
    }

    public final void onSeriesLocated(SeriesLocation location, String m) { }

    public final void warnCannotReload(DicomSeries series, String warning) {
        String message =
            "Cannot reload a series that appears in other viewports.\n"
            + "Please close all vieports with that series and load the series again.\n";

        message += "Series: " + series.getModality() +" #" + series.seriesNumber;
        // The accession part is left out when it is null.
        String acc = series.study.accessionNumber;
        if(acc != null)
            message += " for Accession #" + acc;

        frame.showErrorDialog(message, "Cannot Reload Series");
    }

    public final SeriesViewDescription getFirstSlot(Modality current) {
        // The first view description of the default protocol for that modality.
        return (defaultProtocol(current).getSeriesViewDescription(0));
    }

    private void setStudies(StudyEntry primary, StudyEntry prior) {
        currentStudy = primary;
        // layoutStrategy must already exist. A null primary or prior is passed on as is.
        layoutStrategy.listener = primary;
        priorStudy = prior;
        layoutStrategy.secondaryListener = prior;
    }

    /**
     * @return the current layout key
     */
    public final StudyKey getLayoutKey() {
        return currentLayoutKey;
    }

    public final boolean isPriorStudy(StudyEntry study) {
        return study.equals(priorStudy);
    }

    private void applyLayoutToFrame() {
        boolean show3DCursor = false;
        boolean linesEnabled = false;
        // One view that enables the 3D cursor or reference lines turns it on for the whole frame.
        for (int i = 0; i < layoutProtocol.getSeriesViewCount(); ++i) {
            SeriesViewDescription series = layoutProtocol.getSeriesViewDescription(i);
            if (series.isShow3DCursor())
                show3DCursor = true;
            if (series.isReferenceLinesEnabled())
                linesEnabled = true;
        }
        frame.getToolState().setShow3DCursorEnabled(show3DCursor);
        frame.getToolState().setReferenceLinesEnabled(linesEnabled);
        ImageScrollerController presentationTool = ((ViewerModeController) frame.viewerContext).presentationTool;
		// Scrolling follows the user-load preference.
		presentationTool.setScrolling(protocolManager.preferenceStore.isUserLoadAllowed());

        // update the ViewerWindow layout menu.
        if (viewerCallback != null) {
            viewerCallback.setEditLayoutEnabled(matchedCustomProtocol);
        }

        // Reports come from the first series of the current study, which must have at least one
        // series.
        if (layoutProtocol.isShowReport() && currentStudy != null) {
            DicomSeries series = (DicomSeries) currentStudy.getSeries()
                    .get(0); // first series of the current study
            SeriesHeader header = series.header;
            DataSource dataSource = frame.session.resolveSettings(series);
            ReportViewerActions.loadReports(frame, dataSource, header, false);
        }

        // Fired last, after the tools and the menu reflect the chosen protocol.
        frame.fireEvent(new LayoutProtocolDeterminedEvent(frame, layoutProtocol, currentLayoutKey));
    }

    private void chooseStrategy(List list) {
        DebugLog.trace("find LayoutStrategy for: " + list);
        // empty the layout protocol
        layoutProtocol = null;
        if (advancedLayoutEnabled) {
            layoutProtocol = findCustomProtocol(list);
        } else {
            DebugLog.trace("Advanced layout management disabled -- will not search for custom layout protocol");
        }
        if (layoutProtocol == null) {
            layoutProtocol = defaultProtocol(DicomSeries.commonModality(list));
            if (advancedLayoutEnabled) {
                frame.viewerLogger.showStatus("No custom layout protocol matched.");
            }
            // The default builder gets series UIDs; the custom handler below gets the series
            // themselves.
            layoutStrategy = new SeriesPanelBuilder(this, frame.viewingArea, layoutProtocol,
                    toSeriesKeys(list));
            matchedCustomProtocol = false;
        } else {
            DebugLog.trace("Matched protocol: " + layoutProtocol);
            frame.viewerLogger.showStatus("Matched layout protocol: "
                    + layoutProtocol.getName());
            layoutStrategy = new PrSelectionHandler(this,  frame.viewingArea,
                    layoutProtocol, list);
            matchedCustomProtocol = true;
        }
    }

    /**
     * Returns the LayoutProtocol matching the given series, if possible.
     */
    private LayoutProtocol findCustomProtocol(List series) {
        StudyEntry s = DicomSeries.commonStudy(series);
        // Series of several studies never get a custom protocol.
        if(s == null){
            DebugLog.trace("Series belong to multiple studies, NOT searching custom LayoutProtocols");
            return null;
        }
        Modality modality = s.modality;
        DebugLog.trace("Searching custom layout protocols for modality " + modality);
        for (Iterator it = protocolManager.preferenceStore
                .findProtocols(modality).iterator(); it.hasNext();) {
            LayoutProtocol proto = (LayoutProtocol) it.next();
            // The first matching protocol in store order wins. Index 0 is used here, and 1 when
            // matching a prior study.
            if (proto.matchesStudy(series, 0)) return proto;
        }
        return null;
    }

    /**
     * Finds the prior study of the current study and loads it.
     */
    public final void loadPriorStudy() {
        if (layoutStrategy == null)
            return; // frame not set up yet

        frame.selectionState.clearSelection();

        int imageMax = layoutProtocol.countFilledEntries();
        // A protocol with no filled entries loads no prior study.
        if (imageMax < 1) return;

        findPriorStudy();
        if (priorStudy == null) {
            return;
        }

        DebugLog.trace("LayoutManager.loadRelatedSeries: loading prior study " + priorStudy);
        frame.viewerLogger.showStatus("Loading prior study.");
        List list = priorStudy.getSeries();
        applyLayoutStrategy(list);
        SeriesLoadViewer.startLoad(frame, list, imageMax, false);
    }

    /**
     * @return the current layout view
     */
    public final ViewLayout getLayoutView(){
    	return layoutProtocol.getGridSize();
    }

    private void findPriorStudy() {
        if (currentStudy == null) {
            priorStudy = null;
            return;
        }
        PatientEntry patient = currentStudy.listener;
        boolean found = false;
        priorStudy = null;
        SeriesSet seriesSet = protocolManager.stateTracker;
        // The patient's studies are scanned while holding the session's series set lock.
        synchronized (seriesSet) {
            for (Iterator it = patient.getStudies().iterator(); it.hasNext();) {
                StudyEntry s = (StudyEntry) it.next();
                // Identity test, so only the current study object itself is skipped.
                if (s == currentStudy) continue;
                DebugLog.trace("LayoutManager.findPriorStudy: study = " + s + ", " + "study.getDate() = " + s.studyDate);
                if (layoutProtocol.matchesStudy(s, 1)) {
                    // The latest matching study strictly before the current one wins. With matches
                    // 3 and 7 days before the current study, the one 7 days before it, the later
                    // of the two, is taken. A match on the same date or later only sets found.
                    if (s.studyDate.before(currentStudy.studyDate)) {
                        if (priorStudy == null || s.studyDate.after(priorStudy.studyDate)) priorStudy = s;
                    } else found = true;
                }
            }
        }

        if (priorStudy == null) {
            String message;
            if (found) message = "No prior study found, but a more recent study exists.";
            else message = "No prior study found.";
            frame.viewerLogger.showStatus(message);
        }
        DebugLog.trace("got priorStudy = " + priorStudy);
        // Set even when null, so the strategy drops any earlier prior.
        layoutStrategy.secondaryListener = priorStudy;
    }


    private static List toSeriesKeys(List list) {
        List keys = new ArrayList(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            DicomSeries series = (DicomSeries) iter.next();
            keys.add(series.seriesInstanceUid);
        }
        return keys;
    }

    private static List toSeriesHeaders(List list) {
        List headers = new ArrayList(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            DicomSeries series = (DicomSeries) iter.next();
            headers.add(series.location);
        }
        return headers;
    }

    public final LayoutProtocol createLayoutProtocol() {
        // Before any protocol is chosen, the unknown-modality default is returned.
        if (layoutProtocol == null) return defaultProtocol(Modality.UNKNOWN);
        LayoutMatchBuilder pm = new LayoutMatchBuilder(protocolManager, layoutProtocol);
        return pm.buildLayoutMatches(currentStudy, priorStudy, frame.viewingArea);
    }

    public final void setViewerCallback(LayoutProtocolMenu elem) {
        viewerCallback = elem;
    }

    public final LayoutProtocol getLayoutProtocol() {
        return layoutProtocol;
    }

    public static AbstractItemBinder getLayoutStrategy(SeriesLayoutManager manager) {
        return manager.layoutStrategy;
    }

    public static ViewerWindow getFrame(SeriesLayoutManager manager) {
        return manager.frame;
    }

    public static AbstractItemBinder getRelatedStrategy(SeriesLayoutManager manager) {
        return manager.relatedStrategy;
    }

    /*synthetic*/ private static Class loadClass(String className) {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
