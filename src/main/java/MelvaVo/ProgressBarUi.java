package MelvaVo;

import java.awt.Color;

import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * A custom progress bar look and feel that uses the viewer's color scheme.
 */
public final class ProgressBarUi extends MetalProgressBarUI {
   /**
    * Overrides the bar color. 
    */
   public final Color getSelectionBackground() {
      // The bar and its text share one colour.
      return ColorScheme.selectionColor;
   }

   /**
    * Overrides the text color.
    */
   public final Color getSelectionForeground() {
      return ColorScheme.selectionColor;
   }
}
