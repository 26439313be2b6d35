/*
 * Caps how many tasks run at once on an underlying executor and keeps the extra tasks in a
 * first-in, first-out queue. mRunning counts the started tasks and is guarded by this object's
 * monitor.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.LinkedList;

/**
 * Runs tasks on another executor with at most a given number running at once; the rest wait in
 * order.
 */
public class BoundedExecutor implements Executor {
	private final int mLimit;
	private final Executor mExecutor;
	private final LinkedList mWaiting = new LinkedList();
	private int mRunning = 0;

	public BoundedExecutor(int limit, Executor executor) {
		mLimit = limit;
		mExecutor = executor;
	}

	public void execute(Runnable runnable) {
		synchronized (this) {
			if (mRunning >= mLimit) {
				mWaiting.addLast(runnable);
				return;
			}
			mRunning++;
		}
		// The task is started after the lock is released, so the underlying executor's execute
		// never runs while the monitor is held.
		start(runnable);
	}

	private void start(final Runnable runnable) {
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					Runnable next;
					synchronized (BoundedExecutor.this) {
						// A finished task hands its slot straight to the oldest waiting task, so
						// mRunning drops only when the queue is empty. With a limit of 2 and three
						// tasks, the third starts when either of the first two ends, and mRunning
						// stays 2.
						next = (Runnable) (mWaiting.isEmpty() ? null : mWaiting.removeFirst());
						if (next == null) {
							mRunning--;
						}
					}
					if (next != null) {
						start(next);
					}
				}
			}
		});
	}
}
