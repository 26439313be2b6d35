/*
 * Keeps a cine toggle in step across a toolbar button and two check-box menu items for one viewer
 * window. The constructor subscribes to image-view selection events from the window and to series
 * updates from the session. Each event re-evaluates the view in focus: all three controls are
 * enabled only when CineSupport accepts that view, and the button's selection follows whether the
 * view has a south panel. Toggling from the button or a menu item goes through setCineActive,
 * which sets the three controls together and shows or hides the selected series view's visible
 * selection. The toolbar button's selected and enabled state is what isCineSelected and toggleCine
 * read back.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JPanel;

public final class CineController implements EventListener
{
	private BaseViewerFrame window;

	public MarkupToolbarButton cineButton;
	public AcceleratorCheckBoxMenuItem cineMenuItem;
	public AcceleratorCheckBoxMenuItem cinePresetItem;

	/**
	 * Event classes are resolved by name on first use and cached here, so the constructor and
	 * unregisterEvents pass the same Class object to add and to remove.
	 */
	public static Class imageViewSelectedEventClass;
	public static Class seriesUpdatedEventClass;

	public CineController(BaseViewerFrame window)
	{
		super();

		this.window = window;

		window.addEventListener(imageViewSelectedEventClass == null ? (imageViewSelectedEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : imageViewSelectedEventClass, this);

		ViewerSession session = window.session;

		session.addEventListener(seriesUpdatedEventClass == null ? (seriesUpdatedEventClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : seriesUpdatedEventClass, this);

		// Reads the toolbar button's current selection and applies it to all three controls and to
		// the selected series view.
		ViewerAction2 e = new ViewerAction2()
		{
			@Override
			public final void handleEvent(ActionEvent actionEvent)
			{
				boolean selected = isCineSelected();
				setCineFromAction(CineController.this, selected);
			}
		};
		cineButton = new MarkupToolbarButton("CINE", "Cine", IconLoader.load("cine.png"), e);
		// Starts disabled; updateForView enables it once a view that CineSupport accepts is seen.
		cineButton.setEnabled(false);

		// Both menu items share this action, which flips cine from the toolbar button's state
		// rather than from the item's own check mark.
		ViewerAction2 g = new ViewerAction2()
		{
			@Override
			public final void handleEvent(ActionEvent actionEvent)
			{
				toggleCine();
			}
		};
		cineMenuItem = new AcceleratorCheckBoxMenuItem("CINE", MenuStrings.EMPTY, "Cine", IconLoader.load("cine.png"), KeyEvent.VK_UNDEFINED, false, g);
		cinePresetItem = new AcceleratorCheckBoxMenuItem("CINE", MenuStrings.EMPTY, "Cine", IconLoader.load("cine.png"), KeyEvent.VK_UNDEFINED, false, g);
	}

	/**
	 * The window listener and the session listener added in the constructor are both removed
	 * here.
	 */
	public final void unregisterEvents()
	{
		window.removeEventListener(imageViewSelectedEventClass == null ? (imageViewSelectedEventClass = loadClass("MelvaVo.ImageViewSelectedEvent")) : imageViewSelectedEventClass, this);
		window.session.removeEventListener(seriesUpdatedEventClass == null ? (seriesUpdatedEventClass = loadClass("MelvaVo.SeriesUpdatedEvent")) : seriesUpdatedEventClass, this);
	}

	public static void setCineFromAction(CineController cineController, boolean active)
	{
		cineController.setCineActive(active);
	}

	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, keeping the cause, so
	 * the lazy lookups need no throws clause.
	 */
	private static Class loadClass(String s)
	{
		Class loadedClass;
		try
		{
			loadedClass = Class.forName(s);
		}
		catch (ClassNotFoundException notfound)
		{
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(notfound);
		}
		return loadedClass;
	}

	public final void toggleCine()
	{
		// Does nothing while the button is disabled, so a menu item cannot turn cine on for a view
		// CineSupport rejected.
		if (!isCineEnabled())
		{
			return;
		}
		boolean enabled = isCineSelected();
		boolean active = !enabled;
		setCineActive(active);
	}

	private void setCineActive(boolean b)
	{
		setCineSelected(b);
		// The controls change even when no series view is selected; only the view update is
		// skipped.
		SeriesView seriesView = window.imageArea.getSelectedSeriesView();
		if (seriesView == null)
		{
			return;
		}
		seriesView.setVisibleSelection(b);
	}

	public final boolean isCineSelected()
	{
		return cineButton.isSelected();
	}

	private boolean isCineEnabled()
	{
		return cineButton.isEnabled();
	}

	public final MarkupToolbarButton getCineButton()
	{
		return cineButton;
	}

	public final AcceleratorCheckBoxMenuItem getCineMenuItem()
	{
		return cineMenuItem;
	}

	public final AcceleratorCheckBoxMenuItem getCinePresetItem()
	{
		return cinePresetItem;
	}

	/**
	 * All three controls are set together so the button and both menu items show the same state.
	 */
	private void setCineSelected(boolean b)
	{
		cineButton.setSelected(b);
		cineMenuItem.setSelected(b);
		cinePresetItem.setSelected(b);
	}

	private void setCineEnabled(boolean b)
	{
		cineButton.setEnabled(b);
		cineMenuItem.setEnabled(b);
		cinePresetItem.setEnabled(b);
	}

	/**
	 * A SeriesUpdatedEvent event carries no view, so the selected view of the active series is used. It returns
	 * early when no series view is active. Any other event is expected to have an ImageView as its
	 * source.
	 */
	public final void eventReceived(EventObject eventobject)
	{
		CineController cineController;
		ImageView imageview;
		if (eventobject instanceof SeriesUpdatedEvent)
		{
			SeriesView lp = window.imageArea.getSelectedSeriesView();
			if (lp == null)
			{
				return;
			}
			imageview = lp.getSelectedView();
			cineController = this;
			
		}
		else
		{
			imageview = (ImageView) eventobject.getSource();
			cineController = this;
		}
		cineController.updateForView(imageview);
	}

	private void updateForView(ImageView imageview)
	{
		SeriesView pres = imageview.presentation;
		ViewingArea sv = pres.parentPanel;
		ViewingArea imageArea = window.imageArea;
		// Views belonging to another window's image area are ignored, so this controller reacts
		// only to its own window.
		if (sv != imageArea)
		{
			return;
		}
		if (!CineSupport.isSupported(imageview))
		{
			setCineEnabled(false);
			return;
		}
		setCineEnabled(true);
		int i = imageview.getFrameIndex();
		// Redraws the series view at the image view's current frame before the button state is
		// set.
		pres.refreshViewAt(i);
		MarkupToolbarButton selectButton = cineButton;
		JPanel panel = imageview.southPanel;
		boolean hasPanel = panel != null;
		// The button is marked selected when the view has a south panel and cleared when that
		// panel is null.
		selectButton.setSelected(hasPanel);
	}
}
