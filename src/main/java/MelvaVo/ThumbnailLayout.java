/*
 * Viewer layout for thumbnails. getLayout builds a ThumbnailLayoutSpec from the window's study
 * count, with a floor of one. createView makes fit-to-window image views whose mouse tools and
 * cursor both come from one ViewerContextMenuHandler. Views receive the preferred and maximum
 * sizes stored by setThumbnailSize when they are attached, so those sizes are null until it is
 * called. The layout reports itself as not multi-image and always synced, and it uses
 * ImageCopyDragSource and ThumbnailDropTarget for its annotation layer and presentation.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;

public class ThumbnailLayout extends AbstractViewerLayout {
    private Dimension preferredSize;
    private Dimension maximumSize;
    private ViewerContextMenuHandler cursorProvider;
    private static final boolean DEBUG_ENABLED = false;

    public ThumbnailLayout(ViewerWindow parent) {
        super(parent);
        cursorProvider = new ViewerContextMenuHandler(parent);
    }

    public final ViewingArea getImageSet() {
        ViewingArea viewingArea;
        viewingArea = new ViewingArea("Thumbnail", viewer, this, DEBUG_ENABLED);
        viewingArea.setEditable(false);
        return viewingArea;
    }

    public final ViewLayout getLayout() {
        // The count defaults to 1 when the window has no study state, and any count below 1 is
        // raised to 1, so 0 studies still gives a spec of 1.
        int studyCount = 1;
        ViewerWindow window = (ViewerWindow)viewer;
        StudyState info = window.studyState;
        if(info != null)
            studyCount = info.getStudyCount();
        if(studyCount < 1)
            studyCount = 1;
        return new ThumbnailLayoutSpec(studyCount);
    }

    public final ViewLayout computeLayout(SeriesViewDescription viewerType, DatasetSeries viewSeries) {
        // Every series description gets a single one-by-one grid, whatever the arguments.
        return new GridLayoutSpec(1, 1);
    }

    public final ImageView createView(SeriesView hostSeries, SeriesViewDescription viewType, ViewportModel model, int viewIndex) {
        // Fit-to-window is set on the passed model itself, so the caller's model is changed.
        model.fitToWindow = true;
        SeriesSlot slot = new SeriesSlot(viewType, model);
        slot.setIndex(viewIndex);
        // The anonymous model fetches the cursor provider through the static accessor on each
        // call.
        ViewingModel viewingmodel = new ViewingModel() {

            public final MouseButtonTools getLayoutTarget()
            {
                return ThumbnailLayout.getCursorProvider(ThumbnailLayout.this);
            }
        };
        return new ImageView(this, hostSeries, viewingmodel, createThumbnailPositioner(), slot);
    }

    public final Cursor getCursor() {
        return cursorProvider.getCursor();
    }

    public final ImageDragSourceBase createAnnotationLayer(ImageView hostSeries) {
        return new ImageCopyDragSource(hostSeries);
    }

    public final AbstractDropListener createPresentation(ImageView hostImage) {
        return new ThumbnailDropTarget(hostImage);
    }

    public final boolean isMultiImage() {
        return false;
    }

    public final boolean isSynced() {
        return true;
    }

    /**
     * No-op: syncing can't be turned off, matching isSynced.
     */
    public final void setSynced(boolean synced) {
    }

    public static boolean isGridLocked() {
        return false;
    }

    public final int getDisplayFlag() {
        // Any nonzero flag from the superclass becomes 2, and zero stays 0.
        if(super.getDisplayFlag() == 0)
            return 0;
        else
            return 2;
    }

    public final void onViewAttached(SeriesView view) {
        view.setPreferredSize(preferredSize);
        view.setMaximumSize(maximumSize);
    }

    public final void setThumbnailSize(Dimension preferredSize, Dimension maximumSize) {
        this.preferredSize = preferredSize;
        this.maximumSize = maximumSize;
    }

    private PointLocator createThumbnailPositioner() {
        return new PointLocator() {

            public final Point locate(ImageView hostImage) {
                ViewerWindow window = (ViewerWindow)layout.viewer;
                // Checked only when assertions are enabled. The returned point keeps the view's x
                // and uses the view's height as y.
                assert window.studyState.dockPosition == StudyState.DOCK_TOP : "sorry, thumbnails must be on top";
                return new Point((int)hostImage.getLocation().getX(), hostImage.getHeight());
            }

            private final ThumbnailLayout layout;

            
            {
            	
                layout = ThumbnailLayout.this;
            }
        };
    }

	static ViewerContextMenuHandler getCursorProvider(ThumbnailLayout pl) {
		return pl.cursorProvider;
	}
}
