/*
 * Applies the text list's bold font and text colour to the overlay panel when the action fires,
 * and does nothing while the panel has no text list.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ColorApplyListener
  implements ActionListener
{
  private final TextOverlayPanel panel;

  public ColorApplyListener(final TextOverlayPanel panel)
  {
    this.panel = panel;
  }

  public final void actionPerformed(final ActionEvent e)
  {
    if (TextOverlayPanel.getTextList(panel) == null)
      return;
    TextOverlayPanel.applyFontAndColor(panel, TextOverlayPanel.getTextList(panel).boldFont,
                                       TextOverlayPanel.getTextList(panel).textColor);
  }
}
