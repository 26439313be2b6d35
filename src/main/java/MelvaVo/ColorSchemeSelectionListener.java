/*
 * Copies the item from each palette selection event into a ColorScheme's selection model; events
 * of any other type are ignored.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public final class ColorSchemeSelectionListener implements EventListener {
   private final ColorScheme colorScheme;


   public ColorSchemeSelectionListener(ColorScheme colorScheme) {
      this.colorScheme = colorScheme;
   }
   
   public void eventReceived(final EventObject object) {
      if (!(object instanceof PaletteSelectionEvent)) {
         return;
      } 
      final PaletteSelectionEvent event = (PaletteSelectionEvent) object;
      ColorScheme.selectionModelOf(colorScheme).setSelectedItem(event.item);
      // If the model did not take the item, the scheme's item is reset to what itemFor returns for
      // a null entry, and the selection is tried once more.
      if (!ColorScheme.selectionModelOf(colorScheme).getSelectedItem().equals(event.item)) {
         ColorScheme.setItem(colorScheme, ColorScheme.itemFor((UrlEntry) null));
         ColorScheme.selectionModelOf(colorScheme).setSelectedItem(event.item);
      }
   }
}
