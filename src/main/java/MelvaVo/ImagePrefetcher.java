/*
 * Drives background prefetching of one dataset's images for a series view and reacts to that
 * dataset's load events. The constructor registers this object as the dataset's image load
 * listener, installs a distance function on the source container and subscribes to series-updated
 * session events. updatePrefetch collects the image ids shown by the view's image views and hands
 * them to the dataset source. Load callbacks are moved onto the Swing event thread to flush
 * renderers, refresh and repaint. The active flag pairs startPrefetch with stopPrefetch, so the
 * source's onEnter and onExit calls stay balanced. dispose undoes the registrations.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import SolneRix.ImageId;
import SolneRix.J2cAbruptDisconnectException;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ImagePrefetcher implements ImageLoadListener
{
    private SeriesView viewingArea;
    private DatasetSeries dataset;
    private boolean autoUpdate;
    /**
     * Marked volatile, so a write is visible to any thread that reads the flag afterwards.
     */
    private volatile boolean enabled;
    /**
     * True between startPrefetch and stopPrefetch; it guards both, so a repeated start or stop
     * changes nothing.
     */
    private boolean active;
    private EventListener seriesListener;
    /**
     * Class of the series-updated event, loaded by name on first use and cached. dispose reuses it
     * to unsubscribe the same listener.
     */
    public static Class eventClass;
    
    public ImagePrefetcher(final SeriesView viewingArea, final DatasetSeries dataset, final boolean autoUpdate) {
        this.enabled = true;
        this.active = false;
        this.viewingArea = viewingArea;
        this.dataset = dataset;
        this.autoUpdate = autoUpdate;
        this.dataset.imageEvents.addListener(this);
        this.installDistanceFunction();
        this.installSeriesListener();
    }
    
    private void installDistanceFunction() {
        // Distance for the source container: both ids in the displayed stack give the absolute
        // position distance, so a distanceTo result of -4 becomes 4. If either id is missing from
        // the stack, the result is Integer.MAX_VALUE, which places it beyond every in-stack pair.
        dataset.source.container.distanceFunction = new ImageDistanceFunction() {
            @Override
			public final int distance(final ImageId imageId, final ImageId imageId2) {
                // The stack is looked up on every call, so the result follows whatever dataset the
                // view displays at that moment.
                final ImageStack buildContext = ImagePrefetcher.getViewingArea(ImagePrefetcher.this).getDisplayedDataset().getContext();
                if (buildContext.contains(imageId) && buildContext.contains(imageId2)) {
                    return Math.abs(buildContext.getPosition(imageId).distanceTo(buildContext.getPosition(imageId2)));
                }
                return Integer.MAX_VALUE;
            }
        };
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.startPrefetch();
        }
    }
    
    private void installSeriesListener() {
        this.seriesListener = new EventListener() {
            @Override
			public final void eventReceived(final EventObject eventObject) {
                // Only SeriesUpdatedEvent instances whose series instance UID equals this
                // dataset's UID cause a repaint; all other events are ignored.
                if (eventObject instanceof SeriesUpdatedEvent) {
                    final SessionEvent studyEvent = (SeriesUpdatedEvent)eventObject;
                    if (ImagePrefetcher.getDataset(ImagePrefetcher.this).getSeriesHeader().getSeriesInstanceUid().equals(studyEvent.seriesInstanceUid)) {
                        ImagePrefetcher.getViewingArea(ImagePrefetcher.this).repaint();
                    }
                }
            }
        };
        // The event class is loaded lazily by name and stored in the static field, so later
        // instances skip the lookup.
        this.viewingArea.parentPanel.context.session.addEventListener(ImagePrefetcher.eventClass == null ? (ImagePrefetcher.eventClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : ImagePrefetcher.eventClass, this.seriesListener);
    }
    
    /**
     * Maps a view's current image to an id within this prefetcher's dataset. No available image
     * gives null. A view showing this dataset gives its own id. A view whose dataset refers to
     * this one gives the id resolved through that dataset. Any other case throws
     * IllegalStateException, with both objects named in the message.
     */
    private ImageId imageIdFor(final ImageView imageView) {
        final ViewportModel displayState = imageView.getDisplayState();
        if (!displayState.isImageAvailable()) {
            return null;
        }
        final ImageId imageId = displayState.getImageId();
        final DatasetSeries dataset = imageView.getDataset();
        final DatasetSeries resolveSeries = dataset.resolveSeries(imageId);
        if (dataset == this.dataset) {
            return imageId;
        }
        if (resolveSeries == this.dataset) {
            return dataset.resolveImageId(imageId);
        }
        throw new IllegalStateException("Neither the dataset nor referenced dataset of " + imageView + " matches " + this);
    }
    
    public final void updatePrefetch() {
        // An empty dataset ends the call before any views are read.
        if (this.dataset.isEmpty()) {
            return;
        }
        // Duplicate ids collapse in the set, so two views showing the same image add one id.
        final Set imageIds = new HashSet();
        final Iterator<ImageView> iterator = this.viewingArea.getViewsFor(this).iterator();
        while (iterator.hasNext()) {
            final ImageId id = this.imageIdFor(iterator.next());
            if (id != null) {
                imageIds.add(id);
            }
        }
        // Prefetch starts only when apply returns true and at least one id was found.
        // startPrefetch calls back into updatePrefetch, but it sets active first, so that nested
        // call cannot start another round.
        if (this.dataset.source.apply(this, imageIds, checkPrefetchAllowed()) && imageIds.size() > 0) {
            this.startPrefetch();
        }
    }
    
    /**
     * Yields the current thread, then defers all view work to the event thread. A null id matches
     * every view and flushes all renderers; otherwise only views showing that id are flushed.
     * refreshImages runs only if a view was flushed, while repaint always runs.
     */
    @Override
	public final void onImageLoaded(final ImageId imageId) {
        Thread.yield();
        EventQueue.invokeLater(new Runnable() {
            @Override
			public final void run() {
                checkPrefetchIfLoaded(ImagePrefetcher.this);
                boolean b = false;
                final Iterator<ImageView> iterator = getViewingArea(ImagePrefetcher.this).getViewsFor(ImagePrefetcher.this).iterator();
                while (iterator.hasNext()) {
                    final ImageView view = iterator.next();
                    final ImageId viewImageId = getImageIdOf(ImagePrefetcher.this, view);
                    if (imageId == null || imageId.equals(viewImageId)) {
                        view.getDisplayState().flushRenderer();
                        b = true;
                    }
                }
                if (b) {
                    getViewingArea(ImagePrefetcher.this).refreshImages();
                }
                getViewingArea(ImagePrefetcher.this).repaint();
            }
        });
    }
    
    /**
     * Stops prefetching once every id from the view's strategy views is displayable in the
     * dataset. A disabled prefetcher returns at once. If there are no strategy ids, b stays true
     * and prefetching stops.
     */
    private void stopPrefetchIfLoaded() {
        if (!this.enabled) {
            return;
        }
        boolean b = true;
        final Iterator<ImageId> iterator = this.viewingArea.getStrategyViews(this).iterator();
        while (iterator.hasNext()) {
            final ImageId id = iterator.next();
            if (!this.dataset.hasDisplayableImage(id)) {
                b = false;
            }
        }
        if (b) {
            this.stopPrefetch();
        }
    }
    
    @Override
    public final void onLoadFailed(final Throwable t) {
        EventQueue.invokeLater(new Runnable() {
            @Override
			public final void run() {
                String s = "Error loading series " + ImagePrefetcher.getDataset(ImagePrefetcher.this).getSeriesHeader().getSeriesInstanceUid();
                final ViewerSession session = ImagePrefetcher.getViewingArea(ImagePrefetcher.this).parentPanel.context.session;
                final DicomSeries datasetSeries = ImagePrefetcher.getDataset(ImagePrefetcher.this).datasetSeries;
                if (datasetSeries != null && datasetSeries.location != null) {
                    s = s + " from " + datasetSeries.location.toString();
                }
                if (t instanceof J2cAbruptDisconnectException) {
                    ErrorNotifier.getInstance().recordError(session, s);
                }
                else {
                    ErrorNotifier.getInstance().notifyWithException(session, s, s, t, NotificationSeverity.MAJOR, NotificationType.NETWORK, "IV_9");
                }
            }
        });
    }
    
    @Override
	public final void onLoadComplete() {
        // Repaints when there is no presentation state or it is BETA. The study-completion steps
        // below run only with autoUpdate.
        if (this.viewingArea.getPresentationState() == null || this.viewingArea.getPresentationState() == ViewKind.BETA) {
            this.viewingArea.repaint();
        }
        if (!this.autoUpdate) {
            return;
        }
        final StudyEntry study = this.viewingArea.getDatasetMetadata().study;
        // After markCompleteIfDone, a study that reports complete is passed to the frame context's
        // onEvent.
        study.markCompleteIfDone();
        if (study.complete) {
            this.viewingArea.parentPanel.context.onEvent(study);
        }
    }
    
    /**
     * stopPrefetch runs first, so onExit fires if prefetch was active. The final apply with an
     * empty set and false clears this prefetcher's request even when prefetch was already
     * inactive.
     */
    public final void dispose() {
        this.stopPrefetch();
        this.dataset.imageEvents.removeListener(this);
        this.viewingArea.parentPanel.context.session.removeEventListener(ImagePrefetcher.eventClass, this.seriesListener);
        this.dataset.source.apply(this, Collections.EMPTY_SET, false);
    }
    
    public final void startPrefetch() {
        if (!this.active) {
            this.active = true;
            this.dataset.source.onEnter();
            this.updatePrefetch();
        }
    }
    
    private void stopPrefetch() {
        if (this.active) {
            this.active = false;
            this.dataset.source.onExit();
            // After onExit, the source is given an empty id set for this prefetcher, so it keeps
            // no ids from the last round.
            this.dataset.source.apply(this, Collections.EMPTY_SET, false);
        }
    }
    
    /**
     * Computes the flag passed to the source's apply. For a ViewerWindow context it is the
     * negation of allowsPrefetch for this panel; any other context gives true.
     */
    private boolean checkPrefetchAllowed() {
        final ViewingArea parentPanel = this.viewingArea.parentPanel;
        final BaseViewerFrame context = parentPanel.context;
        if (context instanceof ViewerWindow) {
            return !((ViewerWindow)context).allowsPrefetch(parentPanel);
        }
        return true;
    }
    
    @Override
	public final String toString() {
        // Used in the IllegalStateException message of imageIdFor, naming the panel, the selected
        // index hint and the dataset.
        return this.getClass().getName() + '@' + Integer.toHexString(this.hashCode()) + "[ ViewingArea " + this.viewingArea.parentPanel.name + ", SeriesView#" + this.viewingArea.selectedIndexHint + ", " + this.dataset + " ]";
    }
    
    /**
     * Static bridges below let the anonymous classes above reach this object's private fields and
     * methods.
     */
    public static SeriesView getViewingArea(final ImagePrefetcher imagePrefetcher) {
        return imagePrefetcher.viewingArea;
    }
    
    public static DatasetSeries getDataset(final ImagePrefetcher imagePrefetcher) {
        return imagePrefetcher.dataset;
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
    
    public static void checkPrefetchIfLoaded(final ImagePrefetcher imagePrefetcher) {
        imagePrefetcher.stopPrefetchIfLoaded();
    }
    
    public static ImageId getImageIdOf(final ImagePrefetcher imagePrefetcher, final ImageView imageView) {
        return imagePrefetcher.imageIdFor(imageView);
    }
}
