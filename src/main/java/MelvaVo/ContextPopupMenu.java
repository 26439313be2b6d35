package MelvaVo;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Popup whose items are rebuilt from the window state every time it is shown: the patients'
 * series, then what the window's extensions put in the view's popup.
 */
public final class ContextPopupMenu extends JPopupMenu {
	private final ViewerWindow window;
	private final PatientMenuBuilder menuStateManager;
	private final MinimalMenuInterface menuAdaptor;

	public ContextPopupMenu(final ViewerWindow window, final String s) {
		super(s);
		this.window = window;
		this.menuStateManager = PatientMenuBuilder.createEmpty();
		this.menuAdaptor = new MinimalJPopupMenuAdaptor(this);
	}

	@Override
	public void show(final Component component, final int x, final int y) {
		// The old items are removed first, so repeated shows do not pile up entries.
		this.removeAll();
		this.menuStateManager.populateMenu(this.window, this.menuAdaptor);
		this.addSeparator();
		this.window.extensions.addMenuItems(MenuEventType.POPUP_MENU, this.menuAdaptor, false);
		super.show(component, x, y);
	}
}
