/*
 * Supplies the same popup menu on every request. The menu given at construction is kept and
 * returned unchanged by getMenu. The public constructor ignores its DropdownButtonAccess argument.
 */
package MelvaVo;

import javax.swing.JPopupMenu;

public final class FixedMenuSupplier implements MenuSupplier {
    private final JPopupMenu menu;

    private FixedMenuSupplier(final JPopupMenu menu) {
        super();
        this.menu = menu;
    }

    @Override
    public final JPopupMenu getMenu() {
        return this.menu;
    }

    public FixedMenuSupplier(final JPopupMenu popupMenu, final DropdownButtonAccess dropdownButtonAccess) {
        this(popupMenu);
    }
}
