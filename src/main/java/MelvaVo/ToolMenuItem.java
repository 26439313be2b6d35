/*
 * Menu items that run a viewer command. A click goes through actionPerformed to the
 * CommandHandler. When a shortcut is set, getPreferredSize measures it and paint draws it
 * right-aligned. The accelerator font and colours are static, and every constructor call rereads
 * them from the look and feel, so all items share the values read last. The icon as given is kept
 * unscaled so that copy and the two tool bar copies can build new components from it.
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
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Menu item of a viewer command: forwards its action to a command handler and draws the text of
 * its keyboard shortcut at its right edge.
 */
public class ToolMenuItem extends JMenuItem implements ActionListener
{
    public CommandHandler handler;
    public MenuStrings shortcut;
    /**
     * The icon as passed in, before scaling to 18 pixels; the copies are built from this one
     * rather than from the scaled icon shown in the menu.
     */
    private final ImageIcon baseIcon;

    public static Font acceleratorFont;
    public static Color acceleratorForeground;
    public static Color acceleratorSelectedForeground;

    public ToolMenuItem(String command, String text, ImageIcon icon, int mnemonic, CommandHandler handler)
    {
        this(command, null, text, icon, mnemonic, handler);
    }

    public ToolMenuItem(String command, MenuStrings shortcut, String text, ImageIcon icon, int mnemonic, CommandHandler handler)
    {
        super(text, icon == null ? null : new ScaledImageIcon(icon, 18));
        this.baseIcon = icon;
        this.handler = handler;
        this.shortcut = shortcut;
        setMnemonic(mnemonic);
        setEnabled(true);
        // Without a handler no listener is added, so actionPerformed, which calls the handler
        // without a null check, never runs for such an item.
        if (handler != null) {
            addActionListener(this);
            setActionCommand(command);
        }
        acceleratorFont = UIManager.getFont("MenuItem.acceleratorFont");
        if (acceleratorFont != null) {
            // The look and feel's style and size are kept, but the family becomes Monospaced, so
            // every shortcut character has the same width.
            acceleratorFont = new Font("Monospaced", acceleratorFont.getStyle(), acceleratorFont.getSize());
        }
        acceleratorForeground = UIManager.getColor("MenuItem.acceleratorForeground");
        acceleratorSelectedForeground = UIManager.getColor("MenuItem.acceleratorSelectionForeground");
    }

    /** The icon scaled to the 18-pixel size of menu icons. */
    public static ImageIcon scaleIcon(ImageIcon icon)
    {
        return new ScaledImageIcon(icon, 18);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        if (shortcut != null && acceleratorFont != null) {
            // Makes room for the shortcut: its width in the accelerator font plus a 10-pixel gap,
            // e.g. a 40-pixel label turns a 150-pixel item into 200.
            size.width += getFontMetrics(acceleratorFont).stringWidth(shortcut.label) + 10;
        }
        return size;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        if (shortcut != null && acceleratorFont != null) {
            g.setFont(acceleratorFont);
            // An armed item is the highlighted one, so its label takes the selection colour to
            // stay readable on the highlight.
            g.setColor(getModel().isArmed() ? acceleratorSelectedForeground : acceleratorForeground);
            FontMetrics fm = g.getFontMetrics();
            Insets insets = getInsets();
            // x puts the label's right end one inset-sum short of the right edge: with width 200,
            // label 40 and insets 2 and 2, x = 200 - 44 = 156. The baseline is the item font's
            // size plus the top inset, less one pixel.
            g.drawString(shortcut.label, getWidth() - (fm.stringWidth(shortcut.label) + insets.right + insets.left),
                getFont().getSize() + insets.top - 1);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        handler.handleAction(e);
    }

    /**
     * A new item with the same command, shortcut, text, icon and handler; a Swing component sits
     * in one container only, so menus and tool bars each take their own copy.
     */
    public ToolMenuItem copy()
    {
        ToolMenuItem item = new ToolMenuItem(getActionCommand(), shortcut, getText(), baseIcon, getMnemonic(), handler);
        // The constructor always enables the new item, so the source's enabled state has to be set
        // afterwards.
        item.setEnabled(isEnabled());
        return item;
    }

    public ToolbarButton copyAsToolbarButton()
    {
        ToolbarButton button = new ToolbarButton(getActionCommand(), getText(), baseIcon, handler);
        button.setEnabled(isEnabled());
        return button;
    }

    public MarkupToolbarButton copyAsMarkupToolbarButton()
    {
        MarkupToolbarButton button = new MarkupToolbarButton(getActionCommand(), getText(), baseIcon, handler);
        button.setEnabled(isEnabled());
        return button;
    }
}
