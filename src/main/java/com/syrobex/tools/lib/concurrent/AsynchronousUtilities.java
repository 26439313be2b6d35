package com.syrobex.tools.lib.concurrent;

/**
 * Turns asynchronous calls into blocking ones.
 */
public class AsynchronousUtilities {

	private AsynchronousUtilities() {
	}

	/**
	 * Starts the call and waits for its outcome: returns its result, throws the
	 * ExecutionException it failed with, or CancellationException when it was cancelled or the
	 * waiting thread was interrupted.
	 */
	public static Object blockForResult(AsynchronousCallable callable) throws ExecutionException {
		final Object[] outcome = new Object[1];
		// The state array is also the lock that the waiting thread waits on.
		final boolean[] state = new boolean[2]; // done, cancelled
		callable.call(new CallAdapter() {
			public void handleSuccess(Object result) {
				outcome[0] = result;
			}

			public void handleException(Exception exception) {
				outcome[0] = new ExecutionException(exception);
			}

			public void handleCancel() {
				state[1] = true;
			}

			public void handleFinally() {
				synchronized (state) {
					state[0] = true;
					state.notifyAll();
				}
			}
		});
		synchronized (state) {
			while (!state[0]) {
				try {
					state.wait();
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag for the caller before giving up the wait.
					Thread.currentThread().interrupt();
					throw new CancellationException();
				}
			}
		}
		// A cancel takes precedence over any outcome recorded before it.
		if (state[1]) {
			throw new CancellationException();
		}
		if (outcome[0] instanceof ExecutionException) {
			throw (ExecutionException) outcome[0];
		}
		return outcome[0];
	}
}
