package com.syrobex.tools.lib.concurrent;

/**
 * Told the outcome of an asynchronous call: exactly one of success, exception or cancel, then finally.
 */
public interface CallListener {
	/** A listener that ignores every outcome. */
	CallListener NULL_LISTENER = new CallAdapter();

	void handleSuccess(Object result);

	void handleException(Exception exception);

	void handleCancel();

	/**
	 * Called after whichever of the other three happened.
	 */
	void handleFinally();
}
