package com.syrobex.tools.lib.concurrent;

/**
 * Told the outcome of an asynchronous call: exactly one of success, exception or cancel, then finally.
 */
public interface CallListener {
	void handleSuccess(Object result);

	void handleException(Exception exception);

	void handleCancel();

	void handleFinally();
}
