package com.syrobex.tools.lib.concurrent;

/**
 * Wraps the exception that a task ended with.
 */
public class ExecutionException extends Exception {

	/**
	 * getCause gives the exception the task ended with.
	 */
	public ExecutionException(Throwable cause) {
		super(cause);
	}

	public ExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
