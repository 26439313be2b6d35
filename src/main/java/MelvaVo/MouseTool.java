/*
 * Base class for mouse tools on an ImageView: subclasses handle press, and drag with both current
 * and pressed locations, and supply cursor and icon; wheel and deactivation hooks default to doing
 * nothing.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public abstract class MouseTool extends ImageViewAccessor {

  public abstract void onMousePressed(ImageView imageView, Point2D mouseCoordinates);
  
  public abstract void onMouseDragged(ImageView imageView, Point2D mouseCoordinates, 
                                      Point2D mousePressedLocation);

  public void onMouseWheel(ImageView imageView, final MouseWheelEvent e) {}
  
  public abstract Cursor getCursor();
  
  public abstract ImageIcon getIcon();

  public void onDeactivated(ImageView imageView) {}
}
