/*
 * Mouse listener tied to one DropdownButton. Each press asks the button's supplier for a menu and
 * shows it through the button's static showPopup, so a supplier can return a different menu on
 * each press. The public constructor ignores its DropdownButtonAccess argument.
 */
package MelvaVo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PressListener extends MouseAdapter {
    private final DropdownButton owner;

    private PressListener(final DropdownButton owner) {
        super();
        this.owner = owner;
    }

    public final void mousePressed(final MouseEvent mouseEvent) {
        DropdownButton.showPopup(this.owner, DropdownButton.getMenuSupplier(this.owner).getMenu());
    }

    public PressListener(final DropdownButton dropdownButton, final DropdownButtonAccess dropdownButtonAccess) {
        this(dropdownButton);
    }
}
