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
     * Only the drag's second point is used; it is turned into image coordinates and offset by the
     * window width and centre to give the new pan.
     */
    public final void onMouseDragged(final ImageView imageView, final Point2D point2D, final Point2D point2D2) {
        final ViewportModel viewportModel = this.getViewportModel(imageView);
        final Point2D imagePoint = viewportModel.geometry.toViewPoint(point2D2);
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
