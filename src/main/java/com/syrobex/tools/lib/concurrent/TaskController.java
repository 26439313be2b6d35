package com.syrobex.tools.lib.concurrent;

/**
 * Controls a running task: cancel it, ask whether it is done, or wait for its result.
 */
public interface TaskController extends Cancellable {
	/**
	 * Blocks until done. In the controllers here it throws CancellationException when the task was
	 * cancelled.
	 */
	Object get() throws ExecutionException, InterruptedException;

	boolean isCancelled();

	boolean isDone();
}
