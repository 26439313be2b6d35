package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the overlay text in the font and colour chosen for it; the listeners of its buttons apply
 * a font, a colour or a larger or smaller font size.
 */
public class TextOverlayPanel extends JPanel
{
    public static final int MIN_FONT_SIZE = 6;
    public static final int MAX_FONT_SIZE = 72;

    /** The font and colour chosen for the overlay text. */
    public static final class TextList
    {
        public Font boldFont;
        public Color textColor;

        public TextList(Font boldFont, Color textColor)
        {
            this.boldFont = boldFont;
            this.textColor = textColor;
        }
    }

    private TextList textList;
    private final JLabel preview = new JLabel();

    public TextOverlayPanel(String text, TextList textList)
    {
        super(new BorderLayout());
        this.textList = textList;
        preview.setText(text);
        add(preview, BorderLayout.CENTER);
        // Also stores the list again, and shows nothing special when it is null.
        refreshSelection(this, textList);
    }

    public static TextList getTextList(TextOverlayPanel panel)
    {
        return panel.textList;
    }

    public static void applyFont(TextOverlayPanel panel, Font font)
    {
        panel.textList.boldFont = font;
        refreshSelection(panel, panel.textList);
    }

    public static void applyFontAndColor(TextOverlayPanel panel, Font font, Color color)
    {
        panel.textList.textColor = color;
        // The colour is set first so that the refresh done by applyFont shows both changes.
        applyFont(panel, font);
    }

    /** 0 when the font can grow by a point, 1 when it is at the largest size. */
    public static int getSizeIncrementState(TextOverlayPanel panel, TextList list)
    {
        // Any size at or above 72 counts as the largest.
        return list.boldFont.getSize() < MAX_FONT_SIZE ? 0 : 1;
    }

    /** 0 when the font can shrink by a point, 1 when it is at the smallest size. */
    public static int getSizeDecrementState(TextOverlayPanel panel, TextList list)
    {
        // Any size at or below 6 counts as the smallest.
        return list.boldFont.getSize() > MIN_FONT_SIZE ? 0 : 1;
    }

    public static void applyIncrementedFont(TextOverlayPanel panel, Font font)
    {
        // No bound is checked here. The state methods above tell whether a one-point step stays
        // within 6 to 72.
        applyFont(panel, font.deriveFont(font.getSize2D() + 1.0F));
    }

    public static void applyDecrementedFont(TextOverlayPanel panel, Font font)
    {
        applyFont(panel, font.deriveFont(font.getSize2D() - 1.0F));
    }

    /** Shows the text in the list's font and colour. */
    public static void refreshSelection(TextOverlayPanel panel, TextList list)
    {
        // A null list is stored and the preview keeps its current font and colour.
        panel.textList = list;
        if (list == null) {
            return;
        }
        panel.preview.setFont(list.boldFont);
        panel.preview.setForeground(list.textColor);
        panel.repaint();
    }
}
