/*
 * Contract for items that report their bounds and paint onto a Graphics2D.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface BoundedDrawable {
    public Rectangle2D getBounds();
    public void draw(Graphics2D graphics);
}
