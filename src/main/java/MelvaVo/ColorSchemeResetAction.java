/*
 * Swing action that restores the defaults of the ColorScheme given at construction each time it
 * fires, through the static ColorScheme.resetDefaults.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ColorSchemeResetAction extends AbstractAction {
   private final ColorScheme colorScheme;


   public ColorSchemeResetAction(ColorScheme colorScheme) {
      super();
      this.colorScheme = colorScheme;
   }

   
   public void actionPerformed(final ActionEvent actionEvent) {
      ColorScheme.resetDefaults(colorScheme);
   } 
}
