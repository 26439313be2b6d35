package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public final class PanTool extends MouseTool
{
    public final void onMousePressed(final ImageView imageView, final Point2D point2D) {
    }
    
    /**
     * Only the drag's second point (the movement since the last event) is used; it is turned into
     * an offset in image coordinates and added to the window width and centre to give the new pan.
     */
    public final void onMouseDragged(final ImageView imageView, final Point2D point2D, final Point2D point2D2) {
        final ViewportModel viewportModel = this.getViewportModel(imageView);
        final Point2D imagePoint = viewportModel.geometry.fromViewPoint(point2D2);
        imageView.setPan(viewportModel.getWindowWidth() + imagePoint.getX(), viewportModel.getWindowCentre() + imagePoint.getY());
        imageView.refreshIfShowing();
    }
    
    public final Cursor getCursor() {
        return MouseCursors.panCursor;
    }
    
    public final ImageIcon getIcon() {
        return IconLoader.loadIcon("pan.png", 18, 18);
    }
}
