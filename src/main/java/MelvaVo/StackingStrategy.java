package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

/**
 * The mouse tool used while a markup tool is chosen: the left button acts with the chosen tool,
 * the other buttons keep the actions of the tool that was active before it.
 */
public class StackingStrategy extends MouseButtonTools {
    public BaseViewerFrame frame;
    /** The tool that was active before the markup tool was chosen. */
    public MouseButtonTools pendingTool = null;
    private NamedViewerItem item = null;

    public StackingStrategy(BaseViewerFrame frame) {
        this.frame = frame;
    }

    public final void attachTo(BaseViewerFrame frame) {
        this.frame = frame;
    }

    public final void apply(NamedViewerItem item, MouseButtonTools previous) {
        this.item = item;
        // A null previous, or this tool itself, keeps the earlier pendingTool, so reapplying a
        // markup tool never copies this tool's own actions.
        if (previous != null && previous != this) {
            pendingTool = previous;
        }
        // Every apply makes a new left action from the item.
        leftAction = item.createPresenter();
        // Without a tool from before, the middle, right and wheel actions keep whatever they held.
        if (pendingTool != null) {
            middleAction = pendingTool.middleAction;
            rightAction = pendingTool.rightAction;
            wheelAction = pendingTool.wheelAction;
        }
    }

    /**
     * A left press hands the point to the view's annotations: it goes on with the annotation being
     * drawn or grabs the one hit, else the chosen markup tool makes a new annotation there, which is
     * attached to the view (a text annotation takes the view's keys).
     */
    public void onPress(ImageView view, int button, Point2D point) {
        // The base tool runs first, for every button.
        super.onPress(view, button, point);
        // Only the left button acts, and only once apply has set an item.
        if (button != LEFT_BUTTON || item == null) {
            return;
        }
        AnnotationSet annotations = view.getDisplayModel();
        Coordinate4D location = getProjection(view).toImageCoordinate(point);
        // True means an existing annotation took the point, so nothing new is made.
        if (!annotations.dispatchPoint(location)) {
            Annotation created = item.createView().createItem(new ImagePlacement(view.getDisplayState().getSeries(),
                view.getCurrentImageId(), location, frame.mainController.getClearView()));
            if (!annotations.addTool(created)) {
                // A tool that only gathers points (the volume tool's trace) is not kept with the
                // image: it is drawn as the active tool and hands its points on when it ends.
                created.attachTo(annotations);
                annotations.setActiveTool(created);
            } else {
                created.attach(view, true);
            }
        }
        view.repaint();
    }

    /** A left drag moves the active point of the annotation to the mouse. */
    public void onDrag(ImageView view, int button, Point2D point, Point2D movement) {
        super.onDrag(view, button, point, movement);
        if (button != LEFT_BUTTON || item == null) {
            return;
        }
        view.getDisplayModel().updateActiveTool(getProjection(view).toImageCoordinate(point));
        view.repaint();
    }

    /**
     * Releasing the left button places the next point of an annotation being drawn; one whose
     * drawing has ended is kept with the image. A finished annotation lets go of its handle, while
     * one still being drawn keeps the handle of its next point, which the next drag moves.
     */
    public void onExit(ImageView view, int button, Point2D point) {
        super.onExit(view, button, point);
        if (button != LEFT_BUTTON || item == null) {
            return;
        }
        AnnotationSet annotations = view.getDisplayModel();
        // Order matters: the point is added, a finished tool is committed, and only then is the
        // handle reset, so a tool still being drawn keeps it.
        if (annotations.hasIncompleteActiveTool()) {
            annotations.addPointToActiveTool(getProjection(view).toImageCoordinate(point));
        }
        if (annotations.activeToolHasEnded()) {
            annotations.commitActiveTool();
        }
        if (!annotations.hasIncompleteActiveTool()) {
            annotations.resetActiveTool();
        }
        view.repaint();
    }

    /** Whether the item is the markup tool already applied. */
    public final boolean isAllowed(NamedViewerItem other) {
        // Matched by name, not identity, so a new item with the same name counts as applied.
        return item != null && other != null && item.name.equals(other.name);
    }

    /** Releases the markup being drawn in the selected view of the series. */
    public static void release(SeriesView series) {
        // With no series or no selected view there is nothing to release.
        if (series == null || series.getSelectedView() == null) {
            return;
        }
        series.getSelectedView().getDisplayState().annotations.releaseActiveTool();
    }
}
