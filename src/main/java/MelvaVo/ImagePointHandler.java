/*
 * Callback interface whose one method receives a SpineLabel, an ImageView and a Point2D.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.geom.Point2D;

public interface ImagePointHandler
{
    void handlePoint(SpineLabel pos, ImageView view, Point2D point);
}
