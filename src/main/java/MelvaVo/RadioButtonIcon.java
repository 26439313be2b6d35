/*
 * Paints a 13-pixel radio-button indicator with anti-aliasing on. It draws a ring that is white
 * when the button is enabled and gray when it is disabled, and adds a filled dot of the same
 * colour when the button is selected. The component passed in must be a JRadioButton, because it
 * is cast to one.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public final class RadioButtonIcon implements Icon, Serializable {

    private static final int ICON_SIZE = 13;
    private static final int BORDER_WIDTH = 2;

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        Object oldRenderHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        JRadioButton rb = (JRadioButton)c;

        g2.translate(x, y);

        g2.setColor(rb.isEnabled() ? Color.WHITE: Color.GRAY);
        g2.drawOval(0, 0, ICON_SIZE, ICON_SIZE);
        if (rb.isSelected()) {
            // The dot starts at 3,3 and is 13 - 4 - 1 = 8 pixels across, so it sits inside the
            // ring with a gap.
            g2.fillOval(BORDER_WIDTH + 1, BORDER_WIDTH + 1, ICON_SIZE - 2 * BORDER_WIDTH - 1, ICON_SIZE - 2 * BORDER_WIDTH - 1);
        }

        // The translation and the anti-aliasing hint are both restored, so later painting on the
        // shared Graphics is unaffected.
        g2.translate(-x, -y);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderHint);
    }

    public int getIconWidth() {
        return ICON_SIZE;
    }

    public int getIconHeight() {
        return ICON_SIZE;
    }
}
