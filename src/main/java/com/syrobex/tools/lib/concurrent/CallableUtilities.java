package com.syrobex.tools.lib.concurrent;

/**
 * Runs Callables on background threads and reports their outcome to a CallListener through an
 * Invoker.
 */
public class CallableUtilities {

	private static final Executor DEFAULT_THREAD_CACHE = new Executor() {
		// The cached pool grows on demand and reuses idle threads.
		private final java.util.concurrent.ExecutorService mThreads =
			java.util.concurrent.Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "CallableUtilities");
					// Daemon threads, so pending calls do not keep the JVM from exiting.
					thread.setDaemon(true);
					return thread;
				}
			});

		public void execute(Runnable runnable) {
			mThreads.execute(runnable);
		}
	};

	private CallableUtilities() {
	}

	/** The shared pool of daemon threads that calls run on unless another executor is given. */
	public static Executor getDefaultThreadCache() {
		return DEFAULT_THREAD_CACHE;
	}

	/**
	 * The callable as an asynchronous call: each call runs it on the default threads and tells
	 * the listener through the invoker.
	 */
	public static AsynchronousCallable buildAsynchronousCallable(final Callable callable, final Invoker invoker) {
		return new AsynchronousCallable() {
			public TaskController call(CallListener listener) {
				return execute(callable, listener, invoker);
			}
		};
	}

	public static TaskController execute(Callable callable, CallListener listener, Invoker invoker) {
		return execute(callable, listener, invoker, DEFAULT_THREAD_CACHE);
	}

	/**
	 * Runs the callable on the executor. A Cancellable callable is cancelled with the task; the
	 * thread running it is interrupted.
	 */
	public static TaskController execute(final Callable callable, CallListener listener, Invoker invoker, Executor executor) {
		// The thread running the callable, or null when none does. It is guarded by its own lock.
		final Thread[] runner = new Thread[1];
		final BasicTaskController controller = new BasicTaskController(new Cancellable() {
			public void cancel() {
				if (callable instanceof Cancellable) {
					((Cancellable) callable).cancel();
				}
				synchronized (runner) {
					if (runner[0] != null) {
						// Only the thread still running this callable is interrupted, because
						// runner is cleared when it ends.
						runner[0].interrupt();
					}
				}
			}
		}, listener, invoker);
		executor.execute(new Runnable() {
			public void run() {
				// A task cancelled before it got a thread never runs.
				if (controller.isDone()) {
					return;
				}
				synchronized (runner) {
					runner[0] = Thread.currentThread();
				}
				try {
					// When the task was cancelled during the call, this result is ignored because
					// finish already ran.
					controller.setResult(callable.call());
				} catch (Exception e) {
					controller.setException(e);
				} finally {
					synchronized (runner) {
						runner[0] = null;
					}
					// Clears a pending interrupt from a cancel so it does not reach the next task
					// on this pooled thread.
					Thread.interrupted();
				}
			}
		});
		return controller;
	}
}
