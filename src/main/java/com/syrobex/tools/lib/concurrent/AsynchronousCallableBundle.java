package com.syrobex.tools.lib.concurrent;

/**
 * An asynchronous call together with the key its outcome is reported under.
 */
public class AsynchronousCallableBundle {
	private final AsynchronousCallable mCallable;
	private final Object mKey;

	/**
	 * The key, not the callable, is the request that the outcome is reported under.
	 */
	public AsynchronousCallableBundle(AsynchronousCallable callable, Object key) {
		mCallable = callable;
		mKey = key;
	}

	public AsynchronousCallable getCallable() {
		return mCallable;
	}

	public Object getKey() {
		return mKey;
	}
}
