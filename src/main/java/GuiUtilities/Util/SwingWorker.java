package GuiUtilities.Util;

import LandeNor.DebugManager;

import java.awt.EventQueue;

/**
 * Runs construct() in a thread of its own once start() is called, then
 * finished() in the event dispatch thread. If construct() throws, failed()
 * is called in the event dispatch thread instead of finished().
 */
public abstract class SwingWorker
{
	private Thread mThread;

	/**
	 * Does the work, outside the event dispatch thread.
	 */
	public abstract Object construct();

	/**
	 * Called in the event dispatch thread after construct() has returned.
	 */
	public void finished()
	{
	}

	/**
	 * Called in the event dispatch thread when construct() threw; logs the exception.
	 */
	public void failed(Exception exception)
	{
		DebugManager.getDefault().printException("Error in background task " + getClass().getName(), exception);
	}

	/**
	 * Starts the work in a new thread.
	 *
	 * @throws IllegalStateException if the worker was started before
	 */
	public synchronized void start()
	{
		if (mThread != null)
		{
			throw new IllegalStateException("Worker already started");
		}
		mThread = new Thread(new Runnable()
		{
			public void run()
			{
				Runnable outcome;
				try
				{
					// The value construct returns is dropped.
					construct();
					outcome = new Runnable()
					{
						public void run()
						{
							finished();
						}
					};
				}
				catch (final RuntimeException e)
				{
					outcome = new Runnable()
					{
						public void run()
						{
							failed(e);
						}
					};
				}
				// The outcome is posted only after construct has returned, so finished or failed
				// never run alongside it.
				EventQueue.invokeLater(outcome);
			}
		}, getClass().getName());
		// A daemon thread does not keep the JVM from exiting while work is still running.
		mThread.setDaemon(true);
		mThread.start();
	}
}
