package com.syrobex.tools.lib.concurrent;

/**
 * Thrown when the result of a task is asked for and the task was cancelled.
 */
public class CancellationException extends RuntimeException {

	/**
	 * Unchecked, so get can throw it without declaring it beside ExecutionException.
	 */
	public CancellationException() {
		super();
	}

	public CancellationException(String message) {
		super(message);
	}
}
