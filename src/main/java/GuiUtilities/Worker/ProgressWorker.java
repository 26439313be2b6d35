/*
 * Wraps a Worker with a progress dialog. call queues the dialog to be shown and then runs the
 * wrapped worker's call on the calling thread. Each completion callback disposes the dialog before
 * delegating to the worker.
 */
package GuiUtilities.Worker;

import GuiUtilities.Dialog.ProgressDialog;

import javax.swing.SwingUtilities;

/**
 * A worker which shows a progress dialog while it's running
 */
public class ProgressWorker implements Worker
{
	final ProgressDialog mProgressDialog;
	final Worker mWorker;
	
	public ProgressWorker(ProgressDialog progressDialog, Worker worker)
	{
		mProgressDialog = progressDialog;
		mWorker = worker;
	}
	
	public Object call() throws Exception
	{
		showProgressDialog();
		return mWorker.call();
	}

	public void handleCancel()
	{
		disposeProgressDialog();
		mWorker.handleCancel();
	}

	public void handleSuccess(Object result)
	{
		disposeProgressDialog();
		mWorker.handleSuccess(result);
	}

	public void handleException(Exception exception)
	{
		disposeProgressDialog();
		mWorker.handleException(exception);
	}

	private void showProgressDialog()
	{
		// Showing is queued on the Swing event thread because call may run elsewhere, so the
		// dialog appears some time after the work has begun.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override public void run()
			{
				mProgressDialog.show();
			}
		});
	}
	
	private void disposeProgressDialog()
	{
		mProgressDialog.dispose();
	}
	
}
