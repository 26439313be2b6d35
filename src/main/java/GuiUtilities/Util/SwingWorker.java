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
	private Object mValue;
	private Thread mThread;
	private boolean mDone = false;

	/**
	 * Does the work, outside the event dispatch thread.
	 *
	 * @return the value that get() returns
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
				try
				{
					final Object value = construct();
					setValue(value);
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							finished();
						}
					});
				}
				catch (final RuntimeException e)
				{
					setValue(null);
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							failed(e);
						}
					});
				}
			}
		}, getClass().getName());
		mThread.setDaemon(true);
		mThread.start();
	}

	private synchronized void setValue(Object value)
	{
		mValue = value;
		mDone = true;
		notifyAll();
	}

	/**
	 * Interrupts the thread running the work.
	 */
	public synchronized void interrupt()
	{
		if (mThread != null)
		{
			mThread.interrupt();
		}
	}

	/**
	 * Waits for construct() to end and returns its value, or null if it threw or the wait was
	 * interrupted.
	 */
	public synchronized Object get()
	{
		while (!mDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return mValue;
	}
}
