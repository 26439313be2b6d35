package com.syrobex.tools.lib.backgroundthread;

/**
 * Work for the BackgroundTaskScheduler: tried until it succeeds or expires, then cleaned up.
 */
public interface BackgroundTask {
	/** Tasks with equal ids are scheduled once at a time. */
	Object getId();

	/**
	 * Once this is true, the task is no longer tried.
	 */
	boolean isExpired();

	/** Returns false to be tried again after the retry period. */
	boolean execute() throws Exception;

	long getRetryPeriod();

	/**
	 * Runs after the task has succeeded or expired.
	 */
	void cleanUp() throws Exception;
}
