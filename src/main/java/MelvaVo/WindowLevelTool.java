package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Mouse tool that adjusts window width and level by dragging.
 */
public final class WindowLevelTool extends MouseTool {
    public void onMousePressed(ImageView frame, Point2D p) { }

    /** Adjust window/level by the drag vector, scaled by the image width. */
    public final void onMouseDragged(ImageView frame, Point2D point, Point2D dragVector) {
        if (!frame.getDisplayState().isWindowLevelAllowed()) {
            return;
        }
        // Scales the drag by one thousandth of the image width; a 512-wide image gives 0.512 per
        // pixel of drag. Zero width falls back to 0.001 so dragging still has an effect.
        double d = frame.getImageWidth() / 1000.0;
        if (d == 0) {
            d = .001;
        }
        double dY = dragVector.getY() * d;
        double dX = dragVector.getX() * d;
        getViewportModel(frame).getDisplayParameters().adjustWindowLevel(dY, dX);
        frame.refreshIfShowing();
    }

    /**
     * Get the window control cursor graphic.
     */
    public final Cursor getCursor() {
        return MouseCursors.windowLevelCursor;
    }

    /**
     * Get window iconal representation.
     */
    public final ImageIcon getIcon() {
        return IconLoader.load("windowlevel.png", 18, 18);
    }
}
