/*
 * Mouse tool whose press and drag handlers do nothing. It only supplies the drag-and-swap cursor
 * and an 18×18 icon loaded from drag-and-swap.png.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public final class DragSwapTool extends MouseTool {

    public final void onMousePressed(ImageView source, Point2D p) {
    }

    public final void onMouseDragged(ImageView source, Point2D start, Point2D p) {
    }

    public final Cursor getCursor() {
        return MouseCursors.dragAndSwapCursor;
    }

    public final ImageIcon getIcon() {
        return IconLoader.loadIcon("drag-and-swap.png", 18, 18);
    }
}
