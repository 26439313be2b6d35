/*
 * Something paintable with a Graphics2D that also exposes its AWT component.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.Graphics2D;

public interface PaintSurface {
    public void paint(Graphics2D g);
    public Component getComponent();
}
