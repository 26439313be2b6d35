/*
 * A JList that paints an optional message, centred in italic light grey, on top of its normal
 * rendering. The text field holds the message, and null means nothing is drawn.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JList;

public final class TextOverlayList
  extends JList
{
  private Color textColor = Color.lightGray.darker();
  public String text;
  private Font italicFont;

  private TextOverlayList(final ProfileListModel model)
  {
    super(model);
    // Derived once from the initial font, so a later setFont does not change the message font.
    italicFont = getFont().deriveFont(Font.ITALIC);
  }

  public TextOverlayList(final ProfileListModel model, final SelectionChangeListener marker)
  {
    this(model);
  }

  public final void setText(final String text)
  {
    // Does not repaint, so the new text shows only after the next paint.
    this.text = text;
  }

  @Override
  public final void paintComponent(final Graphics graphics)
  {
    super.paintComponent(graphics);
    if (text != null)
      drawText(graphics);
  }

  private void drawText(final Graphics graphics)
  {
    final Graphics2D gr = (Graphics2D)graphics;
    gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setColor(textColor);
    graphics.setFont(italicFont);
    final FontMetrics fm = gr.getFontMetrics(italicFont);
    final Rectangle2D bounds = fm.getStringBounds(text, gr);
    final int height = (int)bounds.getHeight();
    final int width = (int)bounds.getWidth();
    // Centres the string box and adds the ascent because drawString takes a baseline y; e.g. a 200
    // by 100 list with 80 by 14 text and ascent 11 gives x 60 and y 54.
    final int x = (getWidth() - width) / 2;
    final int y = (getHeight() - height) / 2 + fm.getAscent();
    graphics.drawString(text, x, y);
  }
}
