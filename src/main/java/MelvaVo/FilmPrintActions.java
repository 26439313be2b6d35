package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * "Print to film..." in a viewer window's Print menu: adds the selected series to the print composer
 * of the session and shows it, where the films are laid out and sent to a DICOM printer.
 */
public final class FilmPrintActions extends ViewerExtension
{
	private static final String PRINT_TO_FILM_LABEL = "Print to film...";

	private final ViewerWindow window;
	private final DicomPrintPlugin plugin;
	private final ActionListener showComposer;

	public FilmPrintActions(ViewerWindow window, DicomPrintPlugin plugin)
	{
		super(window.session);
		this.window = window;
		this.plugin = plugin;
		// One listener is shared by every menu item this extension contributes.
		this.showComposer = new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				showComposer();
			}
		};
	}

	/**
	 * Hands the selected series to the composer frame of the window's session and brings it to the front.
	 */
	public final void showComposer()
	{
		// The plugin's default controller for the session is expected to be a DicomPrintPanel; any
		// other type fails here with ClassCastException.
		DicomPrintPanel panel = (DicomPrintPanel) plugin.getDefaultController(window.session);
		PrintComposerFrame composer = panel.printComposer;
		// The composer is shown first, then given the selected series' metadata, then raised to
		// the front.
		composer.setVisible(true);
		new FrameSeriesLoadListener(composer).onResult(window.imageArea.getSelectedSeriesView().getDatasetMetadata());
		composer.toFront();
	}

	public final boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu)
	{
		// Only the Print menu gets the item; true reports that something was added to the menu.
		if (menuType == MenuEventType.PRINT)
		{
			JMenuItem item = new JMenuItem(PRINT_TO_FILM_LABEL, IconLoader.getScaledIcon("add-and-show-print-composer.png", 20, 20));
			item.setActionCommand(ProductInfo.PRINT_TO_FILM_COMMAND);
			item.addActionListener(showComposer);
			menu.add(item);
			return true;
		}
		return false;
	}

	public final boolean contributeToolBar(ToolBarContext context, JToolBar toolBar)
	{
		return false;
	}

	public final void handleEvent(ViewerEvent viewerEvent)
	{
		// Nothing to bind: the composer is reached through the menu.
	}
}
