/*
 * Runs a low-priority daemon thread that asks the JVM to collect garbage up to ten times, ten
 * seconds apart, with at most one such thread at a time. start creates the thread only when no
 * instance is live, stop asks it to end early, and the thread clears the shared instance when it
 * exits so a later start can launch a new one.
 */
package MelvaVo;

public final class IdleCleaner implements Runnable
{
	public static final long MAX_ITERATIONS               = 10l;
	public static final long ITERATION_DELAY_MILLISECONDS = 1000l * 10l;

	private static IdleCleaner instance = null;
	private static Object      lock     = "lock";

	private volatile boolean stopRequested = false;

	private IdleCleaner()
	{
		DebugLog.trace("New IdleCleaner");
		Thread newThread = new Thread(this);
		newThread.setDaemon(true);
		newThread.setPriority(Thread.MIN_PRIORITY);
		newThread.start();
	}

	private void requestStop()
	{
		DebugLog.trace("IdleCleaner is stopping");
		this.stopRequested = true;
	}

	@Override
	public final void run()
	{
		// The stop flag is checked only between iterations, so stop takes effect after the current
		// sleep of up to 10 s; left alone the loop lasts about 10 x 10 s = 100 s.
		for (int iteration = 0; ((iteration < MAX_ITERATIONS) && (!this.stopRequested)); iteration++)
		{
			DebugLog.trace("IdleCleaner iteration : " + (iteration + 1));
			System.gc();
			try
			{
				Thread.sleep(ITERATION_DELAY_MILLISECONDS);
			}
			catch (final InterruptedException interruptedException)
			{
				DebugLog.trace("IdleCleaner sleeping thread interrupted");
				break;
			}
		}
		DebugLog.trace("IdleCleaner end iteration");

		synchronized (lock)
		{
			instance = null;
		}
	}

	public static void start()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new IdleCleaner();
			}
		}
	}

	public static void stop()
	{
		synchronized (lock)
		{
			if (instance != null)
			{
				instance.requestStop();
			}
		}
	}
}
