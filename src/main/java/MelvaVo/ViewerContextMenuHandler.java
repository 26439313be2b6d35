/*
 * A mouse tool set for a viewer window: DragSwapTool on the left button, WindowLevelTool on the
 * middle, and a separate StackScrollTool for the right button and for the wheel. Hovering does
 * nothing.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public final class ViewerContextMenuHandler extends ToolSet
{

    public ViewerContextMenuHandler(ViewerWindow window)
    {
        leftAction = new DragSwapTool();
        middleAction = new WindowLevelTool();
        rightAction = new StackScrollTool(window);
        wheelAction = new StackScrollTool(window);
    }

    public void onHover(ImageView imageView, int mouseMasks, Point2D pos)
    {
    }

    public void showPopupMenu(ImageView imageView, Point2D pos)
    {
        // Reaches the window through the view's presentation and parent panel, and throws
        // ClassCastException if that context is not a ViewerWindow.
        final ViewerWindow window = (ViewerWindow) imageView.presentation.parentPanel.context;
        final ContextPopupMenu popupMenu = window.contextPopupMenu;
        popupMenu.show(imageView, (int) pos.getX(), (int) pos.getY());
    }

}
