/*
 * Holds an image view paired with a cursor point in two final fields, read back through the static
 * viewOf and cursorPointOf accessors.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class CursorPosition {

    private CursorPosition(ImageView view, Point2D cursorPoint) {
        this.view = view;
        this.cursorPoint = cursorPoint;
    }

    /**
     * The token is not stored; only the view and point are kept.
     */
    public CursorPosition(ImageView view, Point2D cursorPoint, NavigatorToken token) {
        this(view, cursorPoint);
    }

    private ImageView getView() {
        return view;
    }

    private Point2D getCursorPoint() {
        return cursorPoint;
    }

    /**
     * Shows the view by its frame index, not the whole object, so view must be non-null here.
     */
    public final String toString() {
        return new ToStringBuilder(this).append("ImageView", view.getFrameIndex()).append("CursorScreen", cursorPoint).toString();
    }

    public static ImageView viewOf(CursorPosition o) {
        return o.view;
    }

    public static Point2D cursorPointOf(CursorPosition o) {
        return o.cursorPoint;
    }

    private final ImageView view;

    private final Point2D cursorPoint;
}
