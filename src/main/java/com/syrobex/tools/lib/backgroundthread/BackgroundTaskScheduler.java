/*
 * Runs tasks one at a time on a single daemon thread that starts lazily, with optional delays and
 * retries. schedule records the task id in mOutstandingTasks and queues the task in mWorkQueue.
 * The first schedule starts the thread, whose loop calls processNextTask repeatedly. An id stays
 * outstanding until its task finishes, expires or throws, so while a task waits for a retry, new
 * schedules of the same id are dropped.
 */
package com.syrobex.tools.lib.backgroundthread;

import DataStructures.DelayWorkQueue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackgroundTaskScheduler {
	private final String mThreadName;
	/**
	 * Ids of queued or retrying tasks, shared between schedule callers and the worker thread,
	 * hence the synchronized set.
	 */
	private final Set mOutstandingTasks;
	private final DelayWorkQueue mWorkQueue;
	private final BackgroundThreadExceptionHandler mExceptionHandler;
	private boolean mThreadStarted;

	public BackgroundTaskScheduler(String threadName, BackgroundThreadExceptionHandler exceptionHandler) {
		this.mOutstandingTasks = Collections.synchronizedSet(new HashSet());
		this.mWorkQueue = new DelayWorkQueue();
		this.mThreadStarted = false;

		this.mThreadName = threadName;
		this.mExceptionHandler = exceptionHandler;
	}

	public void schedule(BackgroundTask task) {
		schedule(task, 0L);
	}

	public void schedule(BackgroundTask task, long executionDelay) {
		// Set.add returns false for an id already outstanding, so a duplicate is neither queued
		// nor counted twice.
		if (this.mOutstandingTasks.add(task.getId())) {
			this.mWorkQueue.addWork(task, executionDelay);
			startThread();
		}
	}

	public List getAllItems() {
		return this.mWorkQueue.getAllItems();
	}

	protected void processNextTask() {
		boolean doRetry = false;
		boolean doCleanup = false;
		BackgroundTask task = (BackgroundTask) this.mWorkQueue.getWork();
		try {
			if (task.isExpired())
				doCleanup = true;
			else if (!task.execute())
				doRetry = true;
		} catch (Throwable t) {
			doCleanup = true;
			this.mExceptionHandler.reportTaskException(task, t);
		}
		// A task that throws is cleaned up but never retried; a false result from execute means a
		// retry without cleanup.
		assert ((!doCleanup) || (!doRetry));
		try {
			if (doCleanup)
				task.cleanUp();
		} catch (Throwable t) {
			this.mExceptionHandler.reportTaskException(task, t);
		}

		// For example, execute returning false with a retry period of 500 re-queues the task with
		// delay 500, and its id stays outstanding.
		if (doRetry)
			this.mWorkQueue.addWork(task, task.getRetryPeriod());
		else
			this.mOutstandingTasks.remove(task.getId());
	}

	/**
	 * The synchronized flag check ensures that concurrent first schedules start only one thread.
	 */
	protected synchronized void startThread() {
		if (this.mThreadStarted)
			return;
		Thread pollThread = new Thread(new ProcessTasksRunnable(), this.mThreadName);
		pollThread.setDaemon(true);
		pollThread.setPriority(Thread.MIN_PRIORITY);
		pollThread.start();
		this.mThreadStarted = true;
	}

	private class ProcessTasksRunnable implements Runnable {
		private ProcessTasksRunnable() {
		}

		public void run() {
			try {
				while (true)
					BackgroundTaskScheduler.this.processNextTask();
			} catch (Throwable t) {
				BackgroundTaskScheduler.this.mExceptionHandler.reportThreadExit(t);
			}
		}
	}
}
