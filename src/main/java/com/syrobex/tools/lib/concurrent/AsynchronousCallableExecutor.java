/*
 * Runs a list of asynchronous calls as one composite task, with an optional limit on how many run
 * at once. doAllFunctions starts the first batch, and each call's handleFinally removes that call
 * from the running list, lowers the outstanding count, then either starts the next waiting call
 * or, on the last one, finishes the controller. The waiting list's monitor guards the waiting
 * list, the running list and the count, which the cancel hook also uses.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs many asynchronous calls as one composite task.
 */
public class AsynchronousCallableExecutor {

	private AsynchronousCallableExecutor() {
	}

	/**
	 * Starts every call of the list (AsynchronousCallables, or AsynchronousCallableBundles whose
	 * key names the request), at most concurrencyLimit at once (all at once when it is not
	 * positive). The listener hears each outcome keyed by its request, and handleFinally when all
	 * have answered or the whole was cancelled.
	 */
	public static TaskController doAllFunctions(List callables, CompositeCallListener listener, Invoker invoker, final int concurrencyLimit) {
		final LinkedList waiting = new LinkedList(callables);
		final List running = new ArrayList();
		// A one-element array so the anonymous listeners can lower it; it counts every call not
		// yet finished, whether started or waiting.
		final int[] outstanding = { callables.size() };
		final BasicCompositeTaskController[] controller = new BasicCompositeTaskController[1];
		controller[0] = new BasicCompositeTaskController(new Cancellable() {
			public void cancel() {
				List started;
				// Clearing the queue stops finishing calls from starting more, and copying the
				// running list lets the cancels run outside the lock.
				synchronized (waiting) {
					waiting.clear();
					started = new ArrayList(running);
				}
				for (Iterator i = started.iterator(); i.hasNext();) {
					((TaskController) i.next()).cancel();
				}
			}
		}, listener, invoker);
		// With no calls, no handleFinally would ever call finished, so the controller finishes
		// here.
		if (callables.isEmpty()) {
			controller[0].finished();
			return controller[0];
		}
		// For example, a limit of 3 with 10 calls starts 3 now, while a limit of 0 starts all 10.
		int first = concurrencyLimit > 0 ? Math.min(concurrencyLimit, callables.size()) : callables.size();
		for (int i = 0; i < first; i++) {
			startNext(waiting, running, outstanding, controller[0]);
		}
		return controller[0];
	}

	private static void startNext(final LinkedList waiting, final List running, final int[] outstanding,
			final BasicCompositeTaskController controller) {
		Object next;
		synchronized (waiting) {
			if (waiting.isEmpty() || controller.isDone()) {
				return;
			}
			next = waiting.removeFirst();
		}
		final AsynchronousCallable callable;
		final Object request;
		if (next instanceof AsynchronousCallableBundle) {
			callable = ((AsynchronousCallableBundle) next).getCallable();
			request = ((AsynchronousCallableBundle) next).getKey();
		} else {
			callable = (AsynchronousCallable) next;
			request = next;
		}
		// The call may finish before call returns, so started[0] can still be null when
		// handleFinally runs.
		final TaskController[] started = new TaskController[1];
		TaskController task = callable.call(new CallListener() {
			public void handleSuccess(Object result) {
				controller.addPartialSuccess(result, request);
			}

			public void handleException(Exception exception) {
				controller.addPartialException(exception, request);
			}

			public void handleCancel() {
				controller.addPartialException(new CancellationException(), request);
			}

			public void handleFinally() {
				boolean last;
				synchronized (waiting) {
					if (started[0] != null) {
						running.remove(started[0]);
					}
					last = --outstanding[0] == 0;
				}
				if (last) {
					controller.finished();
				} else {
					startNext(waiting, running, outstanding, controller);
				}
			}
		});
		synchronized (waiting) {
			started[0] = task;
			// A null task, or one already done, is not added to running.
			if (task != null && !task.isDone()) {
				running.add(task);
			}
		}
	}
}
