/*
 * Mouse tool that ignores presses and drags, and takes its cursor, icon and label from the wrapped
 * NamedViewerItem. Only getCursor is left open to overriding.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class ViewerToolAdapter
    extends MouseTool {

	private NamedViewerItem source;

	public ViewerToolAdapter(NamedViewerItem namedViewerItem) {
		source = namedViewerItem;
	}

	public final void onMousePressed(ImageView imageView, Point2D point) {
	}

	public final void onMouseDragged(ImageView imageView, Point2D point, Point2D point1) {
	}

	public Cursor getCursor() {
		return source.getCursor();
	}

	public final ImageIcon getIcon() {
		return source.getIcon();
	}

	public final String getLabel() {
		return source.name;
	}
}
