package com.syrobex.tools.lib.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import LandeNor.DebugManager;

/**
 * Collects the outcome of every request of a composite call into one map, request to result or
 * to the ExecutionException it failed with, and hands that map to the wrapped listener's
 * handleSuccess when all have answered.
 */
public class AccumulatingCallListener implements CompositeCallListener, CallListener {
	private final CallListener mListener;
	/**
	 * A LinkedHashMap keeps outcomes in arrival order, so extractResults lists results in that
	 * order. A second outcome for the same request replaces the first.
	 */
	private final Map mResults = new LinkedHashMap();
	private boolean mCancelled = false;

	public AccumulatingCallListener(CallListener listener) {
		mListener = listener;
	}

	public synchronized void handlePartialSuccess(Object result, Object request) {
		mResults.put(request, result);
	}

	public synchronized void handlePartialException(Exception exception, Object request) {
		// Failures are stored as ExecutionException so the extract methods can tell them apart
		// from results. One that already is an ExecutionException is not wrapped again.
		mResults.put(request, exception instanceof ExecutionException ? exception : new ExecutionException(exception));
	}

	/** A plain call's result: a map is taken as the results of its requests, anything else as its own. */
	public synchronized void handleSuccess(Object result) {
		if (result instanceof Map) {
			mResults.putAll((Map) result);
		} else {
			// A single result is keyed by itself, since it has no request.
			mResults.put(result, result);
		}
	}

	public synchronized void handleException(Exception exception) {
		// The exception is its own key, because a plain call names no request.
		handlePartialException(exception, exception);
	}

	public void handleCancel() {
		synchronized (this) {
			mCancelled = true;
		}
		// The wrapped listener is called outside the lock.
		mListener.handleCancel();
	}

	public void handleFinally() {
		Map results;
		boolean cancelled;
		synchronized (this) {
			// The copy is taken under the lock, so the wrapped listener gets a map that late
			// outcomes cannot change. It also runs without holding this lock.
			results = new LinkedHashMap(mResults);
			cancelled = mCancelled;
		}
		try {
			// After a cancel, the wrapped listener gets only handleFinally, never the partial map.
			if (!cancelled) {
				mListener.handleSuccess(results);
			}
		} finally {
			mListener.handleFinally();
		}
	}

	/** The results of the map that are not failures, a result that is a collection by its items. */
	public static List extractResults(Map results) {
		List list = new ArrayList();
		for (Iterator i = results.values().iterator(); i.hasNext();) {
			Object value = i.next();
			// A result that is a collection is flattened. For example, results [a, b] and c give
			// the list [a, b, c].
			if (value instanceof Collection) {
				list.addAll((Collection) value);
			} else if (!(value instanceof ExecutionException)) {
				list.add(value);
			}
		}
		return list;
	}

	/** The failures of the map, each an ExecutionException. */
	public static List extractExceptions(Map results) {
		List list = new ArrayList();
		for (Iterator i = results.values().iterator(); i.hasNext();) {
			Object value = i.next();
			if (value instanceof ExecutionException) {
				list.add(value);
			}
		}
		return list;
	}

	public static void logErrors(String message, Map results) {
		for (Iterator i = extractExceptions(results).iterator(); i.hasNext();) {
			ExecutionException e = (ExecutionException) i.next();
			// The cause is logged when there is one, instead of the wrapper.
			DebugManager.getDefault().printException(message, e.getCause() != null ? e.getCause() : e);
		}
	}
}
