package GuiUtilities.Worker;

import GuiUtilities.Dialog.ProgressDialog;
import GuiUtilities.Dialog.ProgressMeterDialog;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.ImageIcon;

public class WorkerControllerUtilities
{
	/**
	 * @param worker The actual work being done
	 * @param parent Parent window for the dialog
	 * @param icon Icon for the dialog
	 * @param text Text for the dialog
	 */
	public static WorkerController createCancellableController(Worker worker, Window parent, ImageIcon icon, String text)
	{
		return createCancellableController(worker, parent, icon, text, null);
	}
	
	/**
	 * @param worker The actual work being done
	 * @param parent Parent window for the dialog
	 * @param icon Icon for the dialog
	 * @param text Text for the dialog
	 * @param dialogSize The size of the progress dialog
	 */
	public static WorkerController createCancellableController(Worker worker, Window parent, ImageIcon icon, String text, final Dimension dialogSize)
	{
		// One-element holder lets the anonymous dialog refer to the controller, which can only be
		// built after the dialog exists; it is filled before this method returns.
		final WorkerController[] controller = new WorkerController[1];
		
		ProgressDialog progressDialog = new ProgressDialog(parent, icon, text)
		{
			@Override
			public void cancel() 
			{
				// Cancel from the dialog goes through the controller, which ends in the worker's
				// handleCancel and disposal of this dialog.
				controller[0].cancel();
			}
			
			@Override public Dimension getPreferredSize()
			{
				// A null dialogSize keeps the dialog's own preferred size.
				return dialogSize != null ? dialogSize : super.getPreferredSize();
			}
		};
		
		controller[0] = new WorkerController(new ProgressWorker(progressDialog, worker));
		return controller[0];
	}

	/**
	 * @param worker The actual work being done
	 * @param parent Parent window for the dialog
	 * @param icon Icon for the dialog
	 * @param text Text for the dialog
	 */
	public static WorkerController createUncancellableController(Worker worker, Window parent, ImageIcon icon, String text)
	{
		// The dialog offers no cancel, so the task runs until success or exception unless
		// cancelled through the returned controller.
		ProgressDialog progressDialog = ProgressDialog.createUncancellableProgressDialog(parent, icon, text);
		return new WorkerController(new ProgressWorker(progressDialog, worker));
	}
	
	public static WorkerController createCancellableProgressController(
			ProgressMeterWorker worker, Window parent, ImageIcon icon, String text)
	{
		ProgressMeterDialog progressDialog = new ProgressMeterDialog(parent, icon, text);
		// The worker gets the dialog as its progress meter before the task starts, so it can
		// report progress from its first step.
		worker.setProgressMeter(progressDialog);
		
		ProgressWorker progressWorker = new ProgressWorker(progressDialog, worker);
		WorkerController controller = new WorkerController(progressWorker);
		
		// Set after the controller exists so the dialog's cancel reaches the running task.
		progressDialog.setCancellable(controller);
		
		return controller;
	}
}
