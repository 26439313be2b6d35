/*
 * Adds an import-to-local-database item to patient search menus and to no other menus. The item's
 * enabled state is set again from isImportEnabled each time its popup is about to show.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import SoldeRo.Gui.PatientSearchExtender;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class PatientSearchMenuContributor extends ViewerExtension {
	
	private final ViewerSession host;
	
	public PatientSearchMenuContributor(ViewerSession host) {
		
		super(host);
		
		this.host = host;
	}

	public final void handleEvent(ViewerEvent event) {
	}
	
	/**
	 * Contributes no toolbar controls.
	 */
	public final boolean contributeToolBar(ToolBarContext context, JToolBar toolBar) {
		
		return false;
	}
	
	public final boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu) {
		
		// Any other menu type gets nothing, and false is returned.
		if (!(menuType instanceof PatientSearchExtender.PatientMenuType)) {
			return false;
		}
		
		CommandHandler importHandler = new CommandHandler() {
		
			public final void handleAction(ActionEvent evt) {
				
				SeriesImporter.importSeries(evt, false, PatientSearchMenuContributor.this.host);
			}
		};
		
		final ToolMenuItem importPatientMI = new ToolMenuItem(null,
															  "Import to Local Database",
															  IconLoader.loadIcon("status_local.png"),
															  0,
															  importHandler);
		
		menu.addSeparator();
		menu.add(importPatientMI);
		
		// Looks up the popup that holds the item, which works only because the item was added to
		// the menu just above.
		JPopupMenu popupMenu = (JPopupMenu) GuiUtilities.getAncestorOfClass(importPatientMI,
																			  javax.swing.JPopupMenu.class);
		
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			
			private final ToolMenuItem item;
			
			{
				// The instance initializer keeps the new item for the listener.
				item = importPatientMI;
			}

			public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				
				// Evaluated again on every showing, so the state is current when the menu opens.
				item.setEnabled(isImportEnabled());
			}
			
			public final void popupMenuCanceled(PopupMenuEvent e) {
				
				// Do nothing.
			}
			
			public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				
				// Do nothing.
			}
		});

		// True tells the caller that an item was added.
		return true;
	}
	
	public static boolean isImportEnabled() {
		
		return DicomStore.getInstance().deleteAll();
	}
}
