/*
 * Runs queued storage jobs on a single minimum-priority thread, created together with the
 * singleton on the first getInstance call. Before each job runs, the worker waits until at least
 * IDLE_MS has passed since the last setLastActivity call. After each job it sleeps for up to
 * MAX_SLEEP_MS.
 */
package MelvaVo;

import DataStructures.WorkQueue;

/**
 * Performs asynchronous storage operations while limiting the impact on
 * foreground processing
 */
public final class LocalStorageUpdater implements Runnable
{
	private static final int MAX_SLEEP_MS = 25;
	private static final int IDLE_MS = 1000;

	/**
	 * Written by callers and read by the worker thread; volatile makes each new timestamp visible
	 * to the worker.
	 */
	public volatile long lastActivityTime = 0;
	private final WorkQueue queue;
	private volatile boolean running;
	private static LocalStorageUpdater instance;

	private LocalStorageUpdater(WorkQueue queue)
	{
		this.queue = queue;

		// The thread is started in the constructor. The synchronized getInstance ensures only one
		// instance, and so only one worker, is ever created.
		Thread worker = new Thread(this, "CacheAndDatabaseUpdater.LocalStorageUpdater");
		worker.setPriority(Thread.MIN_PRIORITY);
		running = true;
		worker.start();
	}

	public synchronized static LocalStorageUpdater getInstance()
	{
		if (instance == null)
			instance = new LocalStorageUpdater(new WorkQueue());
		return instance;
	}

	public void enqueue(Runnable runnable)
	{
		queue.addWork(runnable);
	}

	public void setLastActivity(long time)
	{
		lastActivityTime = time;
	}

	public void run()
	{
		while (running)
		{
			Runnable runnable = (Runnable) queue.getWork();

			// The job is taken first and then held until activity has been quiet for a full
			// second.
			waitForIdle();

			try
			{
				long startTime = System.currentTimeMillis();
				runnable.run();
				long elapsed = System.currentTimeMillis() - startTime;
				// The pause matches the job's own duration, capped at 25 ms. A 10 ms job is
				// followed by a 10 ms sleep; a 200 ms job by a 25 ms sleep.
				long sleep = Math.min(elapsed, MAX_SLEEP_MS);
				Thread.sleep(sleep);
			}
			catch (Exception e)
			{
			}
		}
	}

	private void waitForIdle()
	{
		long idleMs = idleTime();

		while (idleMs < IDLE_MS)
		{
			// Sleeps just past the remaining quiet time. For example, 300 ms idle gives 701 ms.
			// Activity recorded during the sleep restarts the wait on the next check.
			long sleepMs = IDLE_MS - idleMs + 1;
			try
			{
				Thread.sleep(sleepMs);
			}
			catch (InterruptedException e)
			{
			}

			idleMs = idleTime();
		}
	}

	private long idleTime()
	{
		long idleMs = System.currentTimeMillis() - lastActivityTime;
		// A timestamp later than the current clock counts as zero idle time rather than a negative
		// value.
		if (idleMs < 0)
			idleMs = 0;
		return idleMs;
	}
}
