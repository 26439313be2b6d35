/*
 * Handles the scheme's check box: reads whether it is selected, refreshes the palette, then sets
 * the scheme's options active to match.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ColorSchemeToggleListener implements ActionListener {
   private final ColorScheme colorScheme;


   public ColorSchemeToggleListener(ColorScheme colorScheme) {
      this.colorScheme = colorScheme;
   }
   
   public void actionPerformed(final ActionEvent actionEvent) {
      // The state is captured before refreshPalette runs and applied to the options only after it.
      final boolean selected = ColorScheme.checkBoxOf(colorScheme).isSelected();
      ColorScheme.refreshPalette(colorScheme);
      ColorScheme.optionsOf(colorScheme).setActive(selected);
   } 
}
