/*
 * Forwards every CallListener callback unchanged to the wrapped listener, so subclasses can
 * override only the callbacks they need to change.
 */
package com.syrobex.tools.lib.concurrent;

public class CallListenerWrapper implements CallListener {
	/**
	 * Set once in the constructor; each callback calls it without a null check.
	 */
	protected final CallListener mListener;

	public CallListenerWrapper(CallListener wrappee) {
		this.mListener = wrappee;
	}

	@Override
	public void handleSuccess(Object result) {
		this.mListener.handleSuccess(result);
	}

	@Override
	public void handleException(Exception exception) {
		this.mListener.handleException(exception);
	}

	@Override
	public void handleCancel() {
		this.mListener.handleCancel();
	}

	@Override
	public void handleFinally() {
		this.mListener.handleFinally();
	}
}
