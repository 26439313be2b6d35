package com.syrobex.tools.lib.concurrent;

/**
 * A unit of work that computes a result, run by CallableUtilities.execute.
 */
public interface Callable {
	/**
	 * An exception thrown here reaches the listener's handleException.
	 */
	Object call() throws Exception;
}
