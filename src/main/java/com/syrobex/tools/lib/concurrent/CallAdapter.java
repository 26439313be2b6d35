package com.syrobex.tools.lib.concurrent;

/**
 * A CallListener that ignores every outcome; subclasses override what they need.
 */
public class CallAdapter implements CallListener {

	/**
	 * Each method does nothing, so CallListener.NULL_LISTENER is a plain instance.
	 */
	public void handleSuccess(Object result) {
	}

	public void handleException(Exception exception) {
	}

	public void handleCancel() {
	}

	public void handleFinally() {
	}
}
