/*
 * Holds the single outcome of one task and passes it to a listener. setResult, setException and
 * cancel all go through the synchronized finish, so only the first of them to arrive records
 * anything, and later calls return without effect. The call that wins then runs the listener's
 * handler and handleFinally through the invoker, outside the lock. Meanwhile get blocks on the
 * same monitor until finish has run.
 */
package com.syrobex.tools.lib.concurrent;

/**
 * The controller of one task: the task reports its outcome through setResult or setException, a
 * user may cancel it. The first outcome wins; the listener hears it through the invoker, then
 * handleFinally.
 */
public class BasicTaskController implements TaskController {
	private final Cancellable mCancellable;
	private final CallListener mListener;
	private final Invoker mInvoker;
	private boolean mDone = false;
	private boolean mCancelled = false;
	private Object mResult;
	private Exception mException;

	public BasicTaskController(Cancellable cancellable, CallListener listener, Invoker invoker) {
		mCancellable = cancellable;
		mListener = listener;
		mInvoker = invoker;
	}

	public void setResult(final Object result) {
		if (finish(result, null, false)) {
			mInvoker.invoke(new Runnable() {
				public void run() {
					// The try/finally makes sure handleFinally still runs when handleSuccess
					// throws, as in the other two outcome paths.
					try {
						mListener.handleSuccess(result);
					} finally {
						mListener.handleFinally();
					}
				}
			});
		}
	}

	public void setException(final Exception exception) {
		if (finish(null, exception, false)) {
			mInvoker.invoke(new Runnable() {
				public void run() {
					try {
						mListener.handleException(exception);
					} finally {
						mListener.handleFinally();
					}
				}
			});
		}
	}

	public void cancel() {
		if (finish(null, null, true)) {
			// The task's own Cancellable is told before the listener hears handleCancel, and only
			// when this cancel was the call that won finish.
			mCancellable.cancel();
			mInvoker.invoke(new Runnable() {
				public void run() {
					try {
						mListener.handleCancel();
					} finally {
						mListener.handleFinally();
					}
				}
			});
		}
	}

	private synchronized boolean finish(Object result, Exception exception, boolean cancelled) {
		if (mDone) {
			return false;
		}
		mDone = true;
		mResult = result;
		mException = exception;
		mCancelled = cancelled;
		// Wakes every thread that is blocked in get.
		notifyAll();
		return true;
	}

	public synchronized Object get() throws ExecutionException, InterruptedException {
		while (!mDone) {
			wait();
		}
		// The order of these checks decides the answer. A cancelled task throws
		// CancellationException even though mResult and mException are null. A task ended with
		// setResult(null) returns null.
		if (mCancelled) {
			throw new CancellationException();
		}
		if (mException != null) {
			throw new ExecutionException(mException);
		}
		return mResult;
	}

	public synchronized boolean isCancelled() {
		return mCancelled;
	}

	public synchronized boolean isDone() {
		return mDone;
	}
}
