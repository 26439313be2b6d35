/*
 * Adds a save-presentation-state menu item and toolbar button to a viewer. A click collects the
 * presentation states of the window's image views as DICOM objects. A DicomUploader then sends
 * them in a call run through CallableUtilities, and the result is reported on the status bar or to
 * the ErrorNotifier. The imageLoaded and saving flags together decide whether both controls are
 * enabled. Controls are disabled when an upload starts and re-enabled in handleFinally.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * This Extension manages the creation of Presentations from the current view
 * state and their subsequent saving.
 */
final public class PresentationStateSaveTool extends ViewerExtension
{
	final static private ImageIcon icon = IconLoader.loadIcon("save-presentation.png");

	/**
	 * Both controls share one icon but each gets its own listener instance.
	 */
	private final ToolMenuItem saveMenuItem;
	private final ToolbarButton saveToolbarButton;

	private boolean saving = false;
	private boolean imageLoaded = false;

	public PresentationStateSaveTool(final ViewerWindow viewerFrame)
	{
		super(viewerFrame.session);

		this.saveMenuItem = new ToolMenuItem(
		"save-presentation", "Save Presenation State", icon, KeyEvent.VK_P,
			this.createButtonListener());
		this.saveToolbarButton = new ToolbarButton(
			"IMAGE-LAYOUT", "Save Presentation State", icon,
				this.createButtonListener());

		// Starts disabled because no image is loaded yet.
		this.updateEnabled(false);
	}

	public final void setActive(final boolean isActive)
	{
		this.imageLoaded = isActive;
		// Passing the current saving flag keeps it unchanged while imageLoaded is updated.
		this.updateEnabled(this.saving);
	}

	public final boolean contributeMenu(
		final MenuType menuType, final MinimalMenuInterface menu)
	{
		if(menuType != MenuEventType.PRESENTATION_MENU)
		{
			return false;
		}

		menu.add(this.saveMenuItem);
		return true;
	}

	public final boolean contributeToolBar(
		final ToolBarContext toolBarType, final JToolBar toolBar)
	{
		if(toolBarType != ToolBarContext.AFTER_LAYOUT)
		{
			return false;
		}

		toolBar.add(this.saveToolbarButton);
		return true;
	}

	public final void handleEvent(final ViewerEvent viewEvent)
	{
		// Nothing to do
	}

	private void updateEnabled(final boolean saving)
	{
		this.saving = saving;
		// Enabled only when an image is loaded and no save is running: imageLoaded true with
		// saving true gives false.
		final boolean enabled = this.imageLoaded && !this.saving;
		this.saveToolbarButton.setEnabled(enabled);
		this.saveMenuItem.setEnabled(enabled);
	}

	private CommandHandler createButtonListener()
	{
		return new CommandHandler()
		{
			public final void handleAction(final ActionEvent event)
			{
				// The target window is resolved from the event at click time.
				final ViewerWindow viewerWindow = EventUtil.findWindow(event);
				runSave(viewerWindow);
			}
		};
	}

	private void runSave(final ViewerWindow viewerFrame)
	{
		final List objectSet = buildObjects(viewerFrame);
		// An empty list means either nothing to save or a build error, and the dialog for that
		// case was already shown. Returning here leaves the controls enabled.
		if(objectSet.isEmpty())
		{
			return;
		}

		final DicomObject[] objects = (DicomObject[])objectSet
			.toArray(new DicomObject[objectSet.size()]);
		final ViewerSession session = viewerFrame.session;
		final DicomUploader saver = SelvaZaTasks.forObjects(
			session.serverUrl, session.username, session.sessionId, objects);

		// Disables both controls before the upload starts, so a second click cannot start another
		// save while one runs.
		this.updateEnabled(true);
		viewerFrame.statusBar.setMessage("Saving Presentation State...");

		final CallListener callListener = this.createCallListener(viewerFrame);
		// The listener's callbacks update the status bar and the controls, and they are run
		// through the event-thread invoker.
		CallableUtilities.execute(createCallable(saver), callListener, Invoker.EVENT_THREAD_INVOKER);
	}

	private static List buildObjects(final ViewerWindow viewerFrame)
	{
		final String title = "Save Presentation State";
		try
		{
			final List objects = ImageViewUtil.collectStates(viewerFrame);
			// The warning is shown, but the empty list is still returned so runSave stops.
			if(objects.isEmpty())
			{
				MultiMonitorOptionDialog.showMessageDialog(
					viewerFrame,  "No Presentation State to save!\n" +
					"Please select a non-empty image.", title, JOptionPane.WARNING_MESSAGE);
			}

			return objects;
		}
		catch(final DicomException e)
		{
			DebugManager.getDefault().printException("Error building presentation DICOM objects", e);
			final String message = "There was an error saving the Presentation State.\n" +
				"Please contact your PACS Administrator for support.";
			MultiMonitorOptionDialog.showMessageDialog(viewerFrame, message, title, JOptionPane.ERROR_MESSAGE);
			// Returning an empty list on error lets runSave's single isEmpty check cover both
			// failure cases.
			return Collections.EMPTY_LIST;
		}
	}

	private Callable createCallable(final DicomUploader saver)
	{
		return new CancellableCallable()
		{
			public final Object call() throws Exception
			{
				saver.upload();
				// The uploader itself is the result, so handleSuccess can check isSuccess: an
				// upload can finish without throwing and still fail.
				return saver;
			}

			public final void cancel()
			{
				// Cancellation of the call is forwarded to the uploader.
				saver.cancel();
			}
		};
	}

	private CallListener createCallListener(final ViewerWindow viewerFrame)
	{
		return new CallAdapter()
		{
			public final void handleSuccess(final Object parameter)
			{
				final DicomUploader saver = (DicomUploader)parameter;
				if(saver.isSuccess())
				{
					viewerFrame.statusBar.setMessage("Presentation State Saved.");
				}
				else
				{
					ErrorNotifier.getInstance().recordError(viewerFrame.session,
						"Error saving Presentation State.  Plase contact your PACS administrator for support.");
				}
			}

			// Exceptions are logged and reported here; the controls are re-enabled in handleFinally.
			public final void handleException(final Exception error)
			{
				DebugManager.getDefault().printException("Error saving presentation state", error);
				viewerFrame.statusBar.setMessage("Error saving Presentation State.");
				ErrorNotifier.getInstance().recordError(viewerFrame.session,
					"Error saving Presentation State.  Plase contact your PACS administrator for support.");
			}

			public final void handleFinally()
			{
				// Runs after success and after an exception alike. It clears saving and re-enables
				// the controls when an image is still loaded.
				updateEnabled(false);
			}
		};
	}
}
