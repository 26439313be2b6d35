/*
 * Gives every CompositeCallListener callback an empty body, so subclasses override only the
 * callbacks they care about.
 */
package com.syrobex.tools.lib.concurrent;

public class CompositeCallAdapter implements CompositeCallListener {

	@Override
	public void handlePartialSuccess(Object request, Object result) {

	}

	@Override
	public void handlePartialException(Exception exception, Object request) {

	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFinally() {

	}
}
