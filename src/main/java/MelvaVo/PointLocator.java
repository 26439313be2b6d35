/*
 * Maps an ImageView to a java.awt.Point chosen by each implementation.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Point;

public interface PointLocator {
    Point locate(ImageView imageView);
}
