/*
 * Menu that rebuilds its contents each time it opens. On selection it empties itself and asks the
 * contributor to fill it for the event's window, through an adaptor wrapping this menu.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.WrappingMenu;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class ViewerMenu extends WrappingMenu implements MenuListener {

    private final MenuContributor contributor;
    private final MinimalMenuInterface menu;

    public ViewerMenu(MenuContributor contributor, String title, int mnemonic) {
        super(title, false);
        // Registers itself so menuSelected runs whenever the menu opens.
        addMenuListener(this);
        setRolloverEnabled(true);
        setMnemonic(mnemonic);
        this.contributor = contributor;
        this.menu = new MinimalJMenuAdaptor(this);
    }

    public final void menuCanceled(MenuEvent event) {}
    public final void menuDeselected(MenuEvent event) {}

    public final void menuSelected(MenuEvent event) {
        // Clearing first stops items from piling up over repeated openings.
        removeAll();
        contributor.populateMenu(EventUtil.findWindow(event), menu);
    }
}
