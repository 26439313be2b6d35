package com.syrobex.tools.lib.concurrent;

/**
 * Runs tasks, on threads of its own choosing.
 */
public interface Executor {
	/**
	 * The executors here may return before the task has run.
	 */
	void execute(Runnable runnable);
}
