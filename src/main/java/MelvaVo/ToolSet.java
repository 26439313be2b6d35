/*
 * Holds the tools bound to the left, middle and right mouse buttons and to the wheel of an image
 * view, with one method per mode that replaces all four bindings. Each apply call creates fresh
 * tool instances, and the scroll tools are given the frame they act on. Hover events of one kind
 * are forwarded to an optional navigator.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public class ToolSet extends MouseButtonTools {

    public ImageViewNavigator clickHandler = null;
    /** The state shared by the tools of the viewer this tool set belongs to. */
    public SharedToolState toolState = null;

    /**
     * Every mode puts window/level on the middle button and stack scrolling on the wheel; the
     * modes differ only in the left and right buttons.
     */
    public final void applyDefaultTools(BaseViewerFrame frame) {
        this.leftAction = new WindowLevelTool();
        this.middleAction = new WindowLevelTool();
        this.rightAction = new StackScrollTool(frame);
        this.wheelAction = new StackScrollTool(frame);
    }

    public final void applyWindowLevelTools(BaseViewerFrame frame) {
        this.leftAction = new StackScrollTool(frame);
        this.middleAction = new WindowLevelTool();
        this.rightAction = new WindowLevelTool();
        this.wheelAction = new StackScrollTool(frame);
    }

    public final void applyZoomTools(BaseViewerFrame frame) {
        this.leftAction = new SelectionTool();
        this.middleAction = new WindowLevelTool();
        this.rightAction = new StackScrollTool(frame);
        this.wheelAction = new StackScrollTool(frame);
    }

    public final void applyScrollTools(BaseViewerFrame frame) {
        this.leftAction = new ZoomController();
        this.middleAction = new WindowLevelTool();
        this.rightAction = new PanTool();
        this.wheelAction = new StackScrollTool(frame);
    }

    public final void applyMeasureTools(BaseViewerFrame frame) {
        this.leftAction = new PanTool();
        this.middleAction = new WindowLevelTool();
        this.rightAction = new ZoomController();
        this.wheelAction = new StackScrollTool(frame);
    }

    public final void applySelectTools(BaseViewerFrame frame) {
        this.leftAction = new DragSwapTool();
        this.middleAction = new WindowLevelTool();
        this.rightAction = new StackScrollTool(frame);
        this.wheelAction = new StackScrollTool(frame);
    }

    /**
     * Only mouse action 1 is forwarded, and only when a navigator has been set; the navigator is
     * told that the hovered view changed.
     */
    @Override
    public void onHover(ImageView toolGroup, int mouseAction, Point2D point2D) {
        if (mouseAction != 1) {
            return;
        }

        if (this.clickHandler != null) {
            this.clickHandler.onViewChanged(toolGroup);
        }
    }

    public final void setClickHandler(ImageViewNavigator navigator) {
        this.clickHandler = navigator;
    }
}
