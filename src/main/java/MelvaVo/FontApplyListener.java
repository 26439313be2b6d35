/*
 * Pushes the text list's bold font into the overlay panel on each action, and does nothing while
 * the panel has no text list.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontApplyListener
  implements ActionListener
{
  private final TextOverlayPanel panel;

  public FontApplyListener(final TextOverlayPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(final ActionEvent iae)
  {
    if (TextOverlayPanel.getTextList(panel) == null)
      return;
    TextOverlayPanel.applyFont(panel, TextOverlayPanel.getTextList(panel).boldFont);
  }
}
