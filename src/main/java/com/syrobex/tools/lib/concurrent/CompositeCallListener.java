package com.syrobex.tools.lib.concurrent;

/**
 * Told the outcome of each request of a composite call, then cancel if the whole was cancelled,
 * then finally once every request has answered.
 */
public interface CompositeCallListener {
	void handlePartialSuccess(Object result, Object request);

	void handlePartialException(Exception exception, Object request);

	/**
	 * handleFinally still follows a cancel.
	 */
	void handleCancel();

	void handleFinally();
}
