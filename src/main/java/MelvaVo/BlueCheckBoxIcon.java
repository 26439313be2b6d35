package MelvaVo;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalCheckBoxIcon;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Draw check box icon with blue tick.
 */
public final class BlueCheckBoxIcon extends MetalCheckBoxIcon {
   /**
    * Draw the icon.
    * 
    * @param component draw icon on this component
    * @param graphics graphics context
    * @param xOffset x offset of image within component
    * @param yOffset y offset of image within component
    */
   public void paintIcon(Component component, Graphics graphics, int xOffset, int yOffset) {
      JCheckBox chk = (JCheckBox)component;
      ButtonModel model = chk.getModel();
      int controlSize = getControlSize();
      boolean drawCheck = model.isSelected();
      if (model.isEnabled()) {
         drawBorderBox(graphics, xOffset, yOffset, controlSize, controlSize);
      } else {
         graphics.setColor(MetalLookAndFeel.getControlShadow());
         graphics.drawRect(xOffset, yOffset, controlSize - 1, controlSize - 1);
      }
      // Only the tick uses the custom colour; if the UI defaults have no "BlueCheckBoxforeground"
      // entry, the colour is null.
      graphics.setColor(UIManager.getColor("BlueCheckBoxforeground"));
      if (drawCheck) {
         // Shifted one pixel when the border is painted flat, so the tick stays lined up with the
         // box.
         if (chk.isBorderPaintedFlat())
            xOffset++;
         drawCheck(component, graphics, xOffset, yOffset);
      }
   }

   /**
    * Draw the raised box outline.
    * 
    * @param graphics draw shape in this graphics context
    * @param xOffset x offset of image within component
    * @param yOffset y offset of image within component
    * @param width width of the box to draw
    * @param height height of the box to draw
    */
   private static void drawBorderBox(Graphics graphics, int xOffset, int yOffset, int width,
         int height) {
      // The graphics origin is moved so the box can be drawn at 0,0, then moved back at the end so
      // later drawing is not offset.
      graphics.translate(xOffset, yOffset);
      graphics.setColor(MetalLookAndFeel.getControlDarkShadow());
      graphics.drawRect(0, 0, width - 2, height - 2);
      graphics.setColor(MetalLookAndFeel.getControlHighlight());
      graphics.drawRect(1, 1, width - 2, height - 2);
      graphics.setColor(MetalLookAndFeel.getControl());
      // These short lines in the control colour tidy the corners where the dark and light outlines
      // overlap.
      graphics.drawLine(0, height - 1, 1, height - 2);
      graphics.drawLine(width - 1, 0, width - 2, 1);
      graphics.translate(-xOffset, -yOffset);
   }
}
