/*
 * Turns a placement on an image into a spine-label action. createItem looks up the slice state for
 * the placement's image and gets or creates the ViewerContext for that slice's frame of reference.
 * It updates the context only on sagittal images and otherwise asks the viewer to show a message
 * later. getViewAction reaches the same per-frame context from an ImageView.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public final class AnnotationActionProvider
    implements ItemResolver
{

    /**
     * One instance is shared by every call, and its isReady returns false, so the item that
     * createItem returns is never ready.
     */
    private static final NoOpAction NO_OP_ACTION = new NoOpAction();
    private final BaseViewerFrame viewer;
    
    public AnnotationActionProvider( BaseViewerFrame viewer )
    {
        this.viewer = viewer;
    }

    public final Annotation createItem(ImagePlacement placement)
    {
        DatasetSeries series = placement.getFrame();
        ImageSlice imageBounds = series.getImageState(placement.getImageId());
        ViewerContext action = getOrCreateAction(viewer, imageBounds.getFrame());
        if(isPlainSeries(imageBounds.getRealExtent()))
            action.update(placement.getPosition(), imageBounds.getPixelSpacing());
        else
            viewer.showMessageLater("Spine labels can only be placed on sagittal images.", "Spine Labels");
        return NO_OP_ACTION;
    }

    public static ViewerContext getViewAction(ImageView imageView)
    {
        ImageSlice imageBounds = imageView.getDisplayState().getImageBounds();
        return getOrCreateAction(imageView.getCurrentState(), imageBounds.getFrame());
    }
    
    /**
     * Contexts are keyed by frame of reference in mainController, so later calls with the same
     * frame reuse the one context registered here.
     */
    private static ViewerContext getOrCreateAction( BaseViewerFrame viewer, FrameOfReference frame )
    {
        ViewerContext context = viewer.mainController.findContext(frame);
        if(context == null)
        {
            context = new ViewerContext(viewer, frame);
            viewer.mainController.addContext(context);
        }
        return context;
    }

    public static boolean isPlainSeries(Coordinate4D vector)
    {
        ViewOrientation orientation = ViewOrientation.fromSpatialIndex(vector);
        if(orientation == ViewOrientation.SAGITTAL)
            return true;
        return false;
    }

    public final int getPriority(ImagePlacement placement)
    {
        return 0;
    }
}
