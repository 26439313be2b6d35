/*
 * On each action, applies a decremented bold font only when the panel reports a size decrement
 * state of 0 for its text list, and does nothing while there is no text list.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontSizeDecrementListener
  implements ActionListener
{
  private final TextOverlayPanel panel;

  public FontSizeDecrementListener(final TextOverlayPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(final ActionEvent e)
  {
    if (TextOverlayPanel.getTextList(panel) == null)
      return;
    if (TextOverlayPanel.getSizeDecrementState(panel, TextOverlayPanel.getTextList(panel)) == 0)
      TextOverlayPanel.applyDecrementedFont(panel, TextOverlayPanel.getTextList(panel).boldFont);
  }
}
