package com.syrobex.tools.lib.concurrent;

/**
 * Runs a chain of asynchronous tasks under one TaskController: each step starts the next with
 * startNewTask, and the last one ends the whole with setResult or setException. Cancelling the
 * controller cancels the step that is running.
 */
public class TaskControllerHelper {

	/** Told when a step ends without starting another step or ending the whole. */
	public interface TaskControllerHelperListener {
		void endOfTasks(TaskControllerHelper taskControllerHelper);
	}

	private final BasicTaskController mController;
	private final TaskControllerHelperListener mHelperListener;
	private TaskController mCurrent;
	/**
	 * Numbers the steps. Only the latest step may report the end of the chain.
	 */
	private int mStarted = 0;

	public TaskControllerHelper(CallListener listener, Invoker invoker) {
		this(listener, invoker, null);
	}

	public TaskControllerHelper(CallListener listener, Invoker invoker, TaskControllerHelperListener helperListener) {
		mHelperListener = helperListener;
		mController = new BasicTaskController(new Cancellable() {
			public void cancel() {
				TaskController current;
				synchronized (TaskControllerHelper.this) {
					current = mCurrent;
				}
				if (current != null) {
					current.cancel();
				}
			}
		}, listener, invoker);
	}

	public void startNewTask(AsynchronousCallable callable, final CallListener listener) {
		final int step;
		synchronized (this) {
			step = ++mStarted;
		}
		TaskController current = callable.call(new CallListenerWrapper(listener) {
			public void handleFinally() {
				super.handleFinally();
				boolean ended;
				synchronized (TaskControllerHelper.this) {
					// A step ends the chain only when no later step was started and the whole is
					// still open. For example, step 1 that started step 2 sees mStarted equal to 2
					// and stays silent.
					ended = step == mStarted && !mController.isDone();
				}
				if (ended && mHelperListener != null) {
					mHelperListener.endOfTasks(TaskControllerHelper.this);
				}
			}
		});
		synchronized (this) {
			// A later step may have started from inside this call, so mCurrent is not set back to
			// this step.
			if (step == mStarted) {
				mCurrent = current;
			}
		}
		// A cancel that ran while this step was starting could not see it, so the step is
		// cancelled here.
		if (mController.isCancelled() && current != null) {
			current.cancel();
		}
	}

	/**
	 * A step made of several requests: listener hears each of them, and the step ends when the
	 * composite call finishes.
	 */
	public void startNewTask(final CompositeAsynchronousCallable callable, final CompositeCallListener listener) {
		startNewTask(new AsynchronousCallable() {
			public TaskController call(final CallListener stepListener) {
				return callable.compositeCall(new CompositeCallListenerWrapper(listener) {
					public void handleFinally() {
						super.handleFinally();
						// The step ends only when the composite call finishes, so the helper sees
						// its end.
						stepListener.handleFinally();
					}
				});
			}
		}, new CallAdapter());
	}

	public void setResult(Object result) {
		mController.setResult(result);
	}

	public void setException(Exception exception) {
		mController.setException(exception);
	}

	public TaskController getTaskController() {
		return mController;
	}
}
