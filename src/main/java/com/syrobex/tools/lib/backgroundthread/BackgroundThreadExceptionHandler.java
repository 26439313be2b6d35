package com.syrobex.tools.lib.backgroundthread;

/**
 * Told what went wrong in a BackgroundTaskScheduler's thread.
 */
public interface BackgroundThreadExceptionHandler {
	/**
	 * t is what the call on this task threw.
	 */
	void reportTaskException(BackgroundTask task, Throwable t);

	/**
	 * The thread has ended, with t as the cause.
	 */
	void reportThreadExit(Throwable t);
}
