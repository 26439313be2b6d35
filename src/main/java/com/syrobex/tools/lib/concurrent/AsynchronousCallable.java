package com.syrobex.tools.lib.concurrent;

/**
 * Starts a call that reports to the given listener, and returns the controller of that call.
 */
public interface AsynchronousCallable {
	/**
	 * Callers here accept a null controller.
	 */
	TaskController call(CallListener listener);
}
