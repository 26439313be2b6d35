/*
 * On each action, applies an incremented bold font only when the panel reports a size increment
 * state of 0 for its text list, and does nothing while there is no text list.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontSizeIncrementListener
  implements ActionListener
{
  private final TextOverlayPanel panel;

  public FontSizeIncrementListener(final TextOverlayPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(final ActionEvent e)
  {
    if (TextOverlayPanel.getTextList(panel) == null)
      return;
    if (TextOverlayPanel.getSizeIncrementState(panel, TextOverlayPanel.getTextList(panel)) == 0)
      TextOverlayPanel.applyIncrementedFont(panel, TextOverlayPanel.getTextList(panel).boldFont);
  }
}
