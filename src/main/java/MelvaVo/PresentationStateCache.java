/*
 * Caches presentation descriptions keyed by series UID and image SOP instance UID, and applies
 * them to the window's series views. The constructor registers a loader whose callback refills the
 * cache and reapplies it to every view. It also registers a grid-change listener that reapplies
 * the state for one view, and a viewer-disabled listener that empties the cache. Lookups that miss
 * fall back to PresentationMap.NULL_DESCRIPTION, so appliers need no null checks.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public class PresentationStateCache {
    private final PresentationMap cache;
    private final ViewerWindow owner;
    private final EventListener presentationListener;
    private final EventListener studyListener;
    // Lazily resolved class literals
    public static Class gridIndexEventClass;
    public static Class sourceEventClass;
    public static Class presentationStateLoaderClass;

    public PresentationStateCache(ViewerWindow owner) {
        this.cache = new PresentationMap();
        this.owner = owner;
        this.presentationListener = createPresentationListener();
        this.studyListener = createStudyChangeListener();
        this.owner.addLoader(new LatestSeriesLoader(createFetchListener()));
        // The event class is looked up by name on first use and kept in the static field, so later
        // instances reuse it.
        this.owner.addEventListener(gridIndexEventClass == null ? (gridIndexEventClass = loadClassByName("MelvaVo.GridSeriesChangedEvent")) : gridIndexEventClass, this.presentationListener);
        this.owner.addEventListener(sourceEventClass == null ? (sourceEventClass = loadClassByName("MelvaVo.ViewerDisabledEvent")) : sourceEventClass, this.studyListener);
    }

    public final ViewerSession getSession() {
        return this.owner.session;
    }

    /**
     * Replaces the whole cache with the given list, then reapplies it to every view.
     */
    public final void applyStates(List list) {
        this.cache.clear();

        for (PresentationDescription description : (List<PresentationDescription>)list) {
            this.cache.add(description);
        }

        this.applyAllStates();
    }

    /**
     * findState falls back to NULL_DESCRIPTION when nothing matches.
     */
    public final void applyState(SeriesViewState state) {

        this.findState(state.series).apply(state);
    }

    /**
     * Records a user-facing error for the session, then logs the exception when one is given, or
     * only a message when e is null.
     */
    public final void handleLoadError(Throwable e) {
        ErrorNotifier.getInstance().recordError(this.owner.session, "There was an error loading the Presentation State for the study.");
        if (e != null) {
            DebugManager.getDefault().printException("There was an error fetching a study presentation DICOM objects", e);
        } else {
            DebugManager.getDefault().printError("There was an error fetching a study presentation DICOM objects");
        }
    }

    /**
     * For every series view in the layout, applies the matching description to its displayed
     * dataset, then refreshes the view's annotations and images.
     */
    private void applyAllStates() {
        PresentationDescription description;

        for (SeriesView view : (List<SeriesView>) this.owner.viewLayout.getSeriesViews()) {
            description = this.findState(view.getDisplayedDataset().series);
            description.apply(view.getDisplayedDataset());
            view.refreshAnnotations();
            view.refreshImages();
        }
    }

    // Returns the first stored description matching any image of the series, or the empty description
    private PresentationDescription findState(DatasetSeries dataset) {
        SeriesHeader header;
        String seriesInstanceUid = (header = dataset.getSeriesHeader()).getSeriesInstanceUid();
        // A series UID absent from the cache skips the per-image scan.
        if (!this.cache.hasKey(seriesInstanceUid)) {
            return PresentationMap.NULL_DESCRIPTION;
        }

        for (Iterator iterator = dataset.getImageIds().iterator(); iterator.hasNext();) {
            ImageId id = (ImageId)iterator.next();
            String imageSopInstanceUid = header.getImageSopInstanceUid(id);
            PresentationDescription description;
            if ((description = this.cache.get(seriesInstanceUid, imageSopInstanceUid)) != null) {
                return description;
            }
        }

        return PresentationMap.NULL_DESCRIPTION;
    }

    /**
     * Stores the loader's result list on success and reports exceptions through handleLoadError.
     * When handleFinally is called, it clears the cache and applies the stored results if any
     * arrived.
     */
    private CallListener createFetchListener() {
        return new CallAdapter() {
            private List results = null;

            public final void handleSuccess(Object o) {
                this.results = (List)o;
            }

            public final void handleException(Exception e) {
                PresentationStateCache.this.handleLoadError(e);
            }

            // After a failure results stays null, so the cache is left empty and no states are
            // reapplied.
            public final void handleFinally() {
                PresentationStateCache.this.cache.clear();
                if (this.results != null) {
                    PresentationStateCache.this.applyStates(this.results);
                }

            }
        };
    }

    private EventListener createStudyChangeListener() {
        return new EventListener() {
            // Checks whether assertions are enabled for PresentationStateCache; when they are, the check below
            // confirms events come from this window.
            public static final boolean assertionsDisabled = !(presentationStateLoaderClass == null ? (presentationStateLoaderClass = loadClassByName("MelvaVo.PresentationStateCache")) : presentationStateLoaderClass).desiredAssertionStatus();

            // Clears every cached description when this window is disabled.
            public final void eventReceived(EventObject object) {
                ViewerWindow source = (ViewerWindow)((ViewerDisabledEvent)object).getSource();
                if (!assertionsDisabled && PresentationStateCache.this.owner != source) {
                    throw new AssertionError();
                }
                PresentationStateCache.this.cache.clear();
            }
        };
    }

    private EventListener createPresentationListener() {
        return new EventListener() {
            public final void eventReceived(EventObject object) {
                GridSeriesChangedEvent gridEvent;
                // Grid events of a load that did not succeed are ignored.
                if(!(gridEvent = (GridSeriesChangedEvent) object).success) {
                    return;
                }

                // Only the view at the event's grid index is updated. Unlike applyAllStates, no
                // annotation or image refresh is requested here.
                SeriesView view = PresentationStateCache.this.owner.viewLayout.getSeriesView(gridEvent.gridIndex);
                PresentationStateCache.this.findState(view.getDisplayedDataset().series).apply(view.getDisplayedDataset());
            }
        };
    }

    /**
     * Wraps Class.forName: a missing class becomes NoClassDefFoundError, and rethrow lets any
     * Throwable escape without a throws clause.
     */
    public static Class loadClassByName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown unchanged. The RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
