/*
 * Refreshes the overlay panel for its text list once a selection change settles, skipping events
 * fired while the selection is still adjusting.
 */
package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SelectionChangeListener
  implements ListSelectionListener
{
  private final TextOverlayPanel panel;

  public SelectionChangeListener(final TextOverlayPanel panel)
  {
    this.panel = panel;
  }

  public final void valueChanged(final ListSelectionEvent lse)
  {
    if (lse.getValueIsAdjusting())
      return;
    TextOverlayPanel.refreshSelection(panel, TextOverlayPanel.getTextList(panel));
  }
}
