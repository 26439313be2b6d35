/*
 * Passes each partial-success, partial-exception, cancel and finally callback straight to the
 * wrapped CompositeCallListener with its arguments in the same order. Subclasses can override
 * single callbacks and call super to keep the forwarding.
 */
package com.syrobex.tools.lib.concurrent;

public class CompositeCallListenerWrapper implements CompositeCallListener {
	/**
	 * Set once in the constructor; every callback calls it.
	 */
	protected final CompositeCallListener mWrappedCallListener;

	public CompositeCallListenerWrapper(CompositeCallListener wrappee) {
		this.mWrappedCallListener = wrappee;
	}

	@Override
	public void handlePartialSuccess(Object request, Object result) {
		this.mWrappedCallListener.handlePartialSuccess(request, result);
	}

	@Override
	public void handlePartialException(Exception exception, Object request) {
		this.mWrappedCallListener.handlePartialException(exception, request);
	}

	@Override
	public void handleCancel() {
		this.mWrappedCallListener.handleCancel();
	}

	@Override
	public void handleFinally() {
		this.mWrappedCallListener.handleFinally();
	}
}
