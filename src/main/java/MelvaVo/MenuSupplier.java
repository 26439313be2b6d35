/*
 * Source of the popup menu a DropdownButton shows; its getMenu is called on each press.
 */
package MelvaVo;

import javax.swing.JPopupMenu;

public interface MenuSupplier {
    JPopupMenu getMenu();
}
