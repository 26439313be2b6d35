/*
 * A toolbar button that shows a popup menu when pressed, placing it next to itself according to a
 * direction string from its ModalityToolConfig. The constructor registers a PressListener, which
 * calls the static getMenuSupplier on each press and passes the supplier's menu to the static
 * showPopup, which in turn calls the private placement method. The menu is shown only while the
 * button is enabled.
 */
package MelvaVo;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public final class DropdownButton extends JButton {
    private final MenuSupplier menuSupplier;
    private final ModalityToolConfig direction;

    public DropdownButton(final String toolTipText, final ImageIcon icon, final JPopupMenu popupMenu, final ModalityToolConfig modalityToolConfig) {
        // Wraps the single fixed menu in a supplier, so both constructors use the same supplier
        // path.
        this(toolTipText, icon, new FixedMenuSupplier(popupMenu, null), modalityToolConfig);
    }

    public DropdownButton(final String toolTipText, final ImageIcon icon, final MenuSupplier menuSupplier, final ModalityToolConfig direction) {
        super(icon);
        this.direction = direction;
        this.menuSupplier = menuSupplier;
        this.setEnabled(true);
        this.setMargin(new Insets(0, 0, 0, 0));
        // Pressing the button does not take keyboard focus from the component that has it.
        this.setRequestFocusEnabled(false);
        this.setToolTipText(toolTipText);
        this.addMouseListener(new PressListener(this, null));
    }

    private void showPopup(final JPopupMenu popupMenu) {
        if (!this.isEnabled()) {
            return;
        }
        final String popupDirection;
        // The menu's preferred size is used because the menu is not yet shown, so it has no real
        // size.
        final int height = popupMenu.getPreferredSize().height;
        final int width = popupMenu.getPreferredSize().width;
        int x;
        int y;
        JPopupMenu popupMenu2;
        DropdownButton dropdownButton;
        // Offsets are relative to the button's top-left corner. For example, with a 24-pixel-high
        // button and a 100-pixel-high menu, "NORTH" puts the menu's top at y=24, just below the
        // button. "SOUTH" puts it at y=-100, so it ends at the button's top edge. "WEST" shifts it
        // right by 24, and "EAST" shifts it left by the menu's width.
        if ((popupDirection = this.direction.getPopupDirection()).equals("NORTH")) {
            popupMenu2 = popupMenu;
            dropdownButton = this;
            x = 0;
            y = this.getHeight();
        }
        else if (popupDirection.equals("SOUTH")) {
            popupMenu2 = popupMenu;
            dropdownButton = this;
            x = 0;
            y = -height;
        }
        else if (popupDirection.equals("WEST")) {
            popupMenu2 = popupMenu;
            dropdownButton = this;
            x = this.getHeight();
            y = 0;
        }
        else {
            // Any direction string other than the four handled here shows no menu.
            if (!popupDirection.equals("EAST")) {
                return;
            }
            popupMenu2 = popupMenu;
            dropdownButton = this;
            x = -width;
            y = 0;
        }
        popupMenu2.show(dropdownButton, x, y);
    }

    public static MenuSupplier getMenuSupplier(final DropdownButton button) {
        return button.menuSupplier;
    }

    public static void showPopup(final DropdownButton button, final JPopupMenu popupMenu) {
        button.showPopup(popupMenu);
    }
}
