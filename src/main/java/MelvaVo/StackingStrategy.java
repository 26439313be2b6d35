package MelvaVo;

/**
 * The mouse tool used while a markup tool is chosen: the left button acts with the chosen tool,
 * the other buttons keep the actions of the tool that was active before it.
 */
public class StackingStrategy extends MouseTool2 {
    public BaseViewerFrame frame;
    /** The tool that was active before the markup tool was chosen. */
    public MouseTool2 pendingTool = null;
    private NamedViewerItem item = null;

    public StackingStrategy(BaseViewerFrame frame) {
        this.frame = frame;
    }

    public final void attachTo(BaseViewerFrame frame) {
        this.frame = frame;
    }

    public final void apply(NamedViewerItem item, MouseTool2 previous) {
        this.item = item;
        if (previous != null && previous != this) {
            pendingTool = previous;
        }
        leftAction = item.createPresenter();
        if (pendingTool != null) {
            middleAction = pendingTool.middleAction;
            rightAction = pendingTool.rightAction;
            wheelAction = pendingTool.wheelAction;
        }
    }

    /** Whether the item is the markup tool already applied. */
    public final boolean isAllowed(NamedViewerItem other) {
        return item != null && other != null && item.name.equals(other.name);
    }

    /** Releases the markup being drawn in the selected view of the series. */
    public static void release(SeriesView series) {
        if (series == null || series.getSelectedView() == null) {
            return;
        }
        series.getSelectedView().getDisplayState().annotations.releaseActiveTool();
    }
}
