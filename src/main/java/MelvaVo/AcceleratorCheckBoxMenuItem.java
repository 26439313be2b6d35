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
import javax.swing.JCheckBoxMenuItem;
import javax.swing.UIManager;

/** A JCheckBoxMenuItem that also draws the text of its keyboard shortcut. */
public final class AcceleratorCheckBoxMenuItem extends JCheckBoxMenuItem implements ActionListener {
    public CommandHandler listener;
    public MenuStrings shortcut;
    
    public static Font acceleratorFont;
    public static Color acceleratorForeground;
    public static Color acceleratorSelectedForeground;

    /**
     * Initializes a new instance of AcceleratorCheckBoxMenuItem with an action command,
     * menu text and mnemonic, using the default shortcut. The menu item is initially
     * selected when toggles is true.
     */
    public AcceleratorCheckBoxMenuItem(final String command, final String eventText, final ImageIcon eventIcon, final int eventMnemonic,
        final boolean toggles, final CommandHandler commandHandler)
    {
        // Delegates with MenuStrings.EMPTY, so this item always has a non-null shortcut and draws
        // its text.
        this(command, MenuStrings.EMPTY, eventText, eventIcon, eventMnemonic, toggles, commandHandler);
    }

    /**
     * Initializes a new instance of AcceleratorCheckBoxMenuItem with an action command, keyboard
     * shortcut, menu text and mnemonic.
     * The menu item is initially selected when toggles is true.
     */
    public AcceleratorCheckBoxMenuItem(final String command, final MenuStrings keyShortcut, final String eventText, final ImageIcon eventIcon,
        final int eventMnemonic, final boolean toggles, final CommandHandler commandHandler)
    {
        // The icon is wrapped in a ScaledImageIcon with 18 as its size argument;
        // createMenuItemSpec later casts getIcon() to ImageIcon.
        super(eventText,new ScaledImageIcon(eventIcon,18),toggles);
        listener = commandHandler;
        shortcut = keyShortcut;
        setMnemonic(eventMnemonic);
        // With no handler the item stays enabled but registers no listener and no action command,
        // so clicks do nothing.
        if (listener != null) {
            setEnabled(true);
            addActionListener(this);
            setActionCommand(command);
        } else {
            setEnabled(true);
        }
        // The accelerator font and colours are static and are reloaded from the look and feel by
        // every constructor, so all items share the values read by the latest one.
        acceleratorFont = UIManager.getFont("MenuItem.acceleratorFont");
        // Keeps the style and size of the look-and-feel accelerator font but switches to
        // Monospaced so the shortcut columns line up.
        acceleratorFont = new Font("Monospaced", acceleratorFont.getStyle(), acceleratorFont.getSize());
        acceleratorForeground = UIManager.getColor("MenuItem.acceleratorForeground");
        acceleratorSelectedForeground = UIManager.getColor("MenuItem.acceleratorSelectionForeground");
    }

    /**
     * Returns the preferred size of this menu item, taking into account
     * the width of its keyboard shortcut accelerator.
     *
     * @see Component#getPreferredSize
     */
    public Dimension getPreferredSize() {
        // Widens the super size only, so the shortcut text has room to the right of the menu text.
        Dimension size = super.getPreferredSize();
        if (shortcut != null) {
            FontMetrics fm = this.getFontMetrics(acceleratorFont);
            size.width += fm.stringWidth(shortcut.label + 10);
        }
        return size;
    }

    /**
     * Renders the menu item, rendering the keyboard shortcut accelerator.
     */
    public void paint(final Graphics g) {
        // The shortcut is drawn over the standard rendering, right-aligned against the insets.
        super.paint(g);
        if (shortcut != null) {
            g.setFont(acceleratorFont);
            // An armed item, one under the mouse or keyboard focus, uses the selection colour so
            // the shortcut stays readable on the highlight.
            g.setColor(getModel().isArmed() ? acceleratorSelectedForeground : acceleratorForeground);
            final FontMetrics fm = g.getFontMetrics();
            final Insets insets = this.getInsets();
            g.drawString(shortcut.label,
                getWidth() - (fm.stringWidth(shortcut.label) + insets.right + insets.left),
                getFont().getSize() + insets.top - 1);
        }
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // Registered only when a handler was given, so listener is non-null whenever this runs.
        listener.handleAction(e);
    }

    /**
     * Replaces the current icon with a 16 by 16 smooth-scaled copy of the given image.
     */
    public void scaleIcon(ImageIcon icon) {
        super.setIcon( new ImageIcon( icon.getImage().getScaledInstance(
            16, 16, java.awt.Image.SCALE_SMOOTH)));
    }

    private ToolbarButton createMenuItemSpec() {
        return new ToolbarButton(getActionCommand(), getText(), (ImageIcon)getIcon(), listener);
    }
} //end AcceleratorCheckBoxMenuItem
