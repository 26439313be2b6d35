package com.syrobex.tools.lib.concurrent;

/**
 * An asynchronous call made of several requests: subclasses start them in compositeCall. Called
 * as a plain AsynchronousCallable, the listener must take the composite outcome (an
 * AccumulatingCallListener does); any other listener gets the collected map.
 */
public abstract class CompositeAsynchronousCallable implements AsynchronousCallable {

	public abstract TaskController compositeCall(CompositeCallListener listener);

	public TaskController call(CallListener listener) {
		// A listener that is already composite is used as it is. Any other gets the collected map
		// in handleSuccess.
		return compositeCall(listener instanceof CompositeCallListener
			? (CompositeCallListener) listener
			: new AccumulatingCallListener(listener));
	}
}
