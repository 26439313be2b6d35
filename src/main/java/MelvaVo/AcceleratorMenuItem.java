/*
 * A radio-button menu item that draws its accelerator text itself, right-aligned in a monospaced
 * form of the look-and-feel accelerator font. When a CommandHandler is given, the item listens to
 * itself and forwards each action to that handler under the given action command. getPreferredSize
 * widens the item when accelerator is set, and paint draws that text after the normal rendering.
 * The font and colours are static, so each new item reloads them from UIManager for all instances.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

public final class AcceleratorMenuItem extends JRadioButtonMenuItem implements ActionListener
{
    public AcceleratorMenuItem(String actionCommand, String label, ImageIcon icon, boolean isEnabled, CommandHandler handler)
    {
        // In JRadioButtonMenuItem the third constructor argument sets the initial selected state,
        // and the icon is wrapped in a ScaledImageIcon with argument 18.
        super(label, new ScaledImageIcon(icon, 18), isEnabled);
        this.handler = handler;
        if (this.handler != null)
        {
            this.setEnabled(true);
            // The item is its own listener only when a handler exists, so actionPerformed is
            // reached through this registration only with a non-null handler.
            this.addActionListener(this);
            this.setActionCommand(actionCommand);
        }
        else
        {
            this.setEnabled(true);
        }

        acceleratorFont = UIManager.getFont("MenuItem.acceleratorFont");
        // Only the family changes to Monospaced; style and size come from the look-and-feel font.
        acceleratorFont = new Font("Monospaced", acceleratorFont.getStyle(), acceleratorFont.getSize());
        acceleratorColor = UIManager.getColor("MenuItem.acceleratorForeground");
        selectedAcceleratorColor = UIManager.getColor("MenuItem.acceleratorSelectionForeground");
    }

    /**
     * When no accelerator is set, the size is exactly the superclass's.
     */
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();

        if (accelerator != null)
        {
            FontMetrics metrics = getFontMetrics(acceleratorFont);
            preferredSize.width += metrics.stringWidth(accelerator + 10);
        }

        return preferredSize;
    }

    public void paint(Graphics g)
    {
        // The superclass paints first, so the accelerator text is drawn on top of the finished
        // item.
        super.paint(g);
        if (accelerator != null)
        {
            g.setFont(acceleratorFont);
            // An armed (highlighted) item uses the selection colour so the text stays readable
            // against the highlight.
            g.setColor(getModel().isArmed() ? selectedAcceleratorColor : acceleratorColor);
            FontMetrics metrics = g.getFontMetrics();
            Insets insets = getInsets();

            // get the position of the string
            int start = getWidth() - (metrics.stringWidth(accelerator) + insets.right + insets.left) ;
            // get the y position
            int y = insets.top + getFont().getSize() -1;

            // With width 200, text width 40 and left and right insets of 2, start is 200 - (40 + 2
            // + 2) = 156; y is the top inset plus the item font size minus one.
            g.drawString(accelerator, start, y);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        handler.handleAction(e);
    }

    public CommandHandler handler;
    public String accelerator;

    public static Font acceleratorFont;
    public static Color acceleratorColor;
    public static Color selectedAcceleratorColor;
}
