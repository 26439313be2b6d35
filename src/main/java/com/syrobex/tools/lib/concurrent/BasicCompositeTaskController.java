package com.syrobex.tools.lib.concurrent;

/**
 * The controller of a composite task: each part reports through addPartialSuccess or
 * addPartialException, and finished ends the whole. The listener hears each part, a cancel, and
 * handleFinally once, through the invoker.
 */
public class BasicCompositeTaskController implements TaskController {
	private final Cancellable mCancellable;
	private final CompositeCallListener mListener;
	private final Invoker mInvoker;
	private boolean mDone = false;
	private boolean mCancelled = false;

	public BasicCompositeTaskController(Cancellable cancellable, CompositeCallListener listener, Invoker invoker) {
		mCancellable = cancellable;
		mListener = listener;
		mInvoker = invoker;
	}

	public void addPartialSuccess(final Object result, final Object request) {
		// Parts that arrive after finished or cancel are dropped.
		if (!isDone()) {
			mInvoker.invoke(new Runnable() {
				public void run() {
					mListener.handlePartialSuccess(result, request);
				}
			});
		}
	}

	public void addPartialException(final Exception exception, final Object request) {
		if (!isDone()) {
			mInvoker.invoke(new Runnable() {
				public void run() {
					mListener.handlePartialException(exception, request);
				}
			});
		}
	}

	public void finished() {
		if (finish(false)) {
			mInvoker.invoke(new Runnable() {
				public void run() {
					mListener.handleFinally();
				}
			});
		}
	}

	public void cancel() {
		// Only the first of finished and cancel takes effect. The cancel action runs on the
		// caller's thread, and the listener runs through the invoker.
		if (finish(true)) {
			mCancellable.cancel();
			mInvoker.invoke(new Runnable() {
				public void run() {
					try {
						mListener.handleCancel();
					} finally {
						// handleFinally runs even when handleCancel throws.
						mListener.handleFinally();
					}
				}
			});
		}
	}

	private synchronized boolean finish(boolean cancelled) {
		if (mDone) {
			return false;
		}
		mDone = true;
		mCancelled = cancelled;
		// Wakes threads blocked in get.
		notifyAll();
		return true;
	}

	/** Waits for the end of the whole; the parts' results went to the listener. */
	public synchronized Object get() throws ExecutionException, InterruptedException {
		while (!mDone) {
			wait();
		}
		if (mCancelled) {
			throw new CancellationException();
		}
		// Always null when the whole was not cancelled, since each part's result went to the
		// listener.
		return null;
	}

	public synchronized boolean isCancelled() {
		return mCancelled;
	}

	public synchronized boolean isDone() {
		return mDone;
	}
}
