/*
 * Adapts a SearchPerformer to the Worker callbacks: call runs the search, and the success, cancel
 * and exception handlers forward to the SearchListener.
 */
package SoldeRo.Gui;

import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SoldeRo.Search.SearchClient;

import java.awt.Dimension;
import java.awt.Window;

/**
 * Runs the search of a {@link SearchPerformer} as a cancellable worker
 * and reports the outcome to a SearchListener.
 */
public class SearchWorker implements Worker {
	private SearchPerformer mSearchRequester;
	private SearchListener mSearchListener;

	/**
	 * Shows a cancellable progress dialog with an animated icon and a fixed 275 by 185 size while
	 * the worker runs.
	 */
	public static WorkerController createProgressSearcher(Window frame,
		SearchPerformer searchPerformer, SearchListener searchListener) {
		return WorkerControllerUtilities.createCancellableController(
				new SearchWorker(searchPerformer, searchListener), frame,
				GlobalState.getImageIcon("/SoldeRo/Gui/Icons/searching.gif"),
				"Searching..", new Dimension(275, 185));
	}

	public SearchWorker(SearchPerformer searchRequester, SearchListener searchListener) {
		mSearchRequester = searchRequester;
		mSearchListener = searchListener;
	}

	public Object call() throws Exception {
		return mSearchRequester.performSearch();
	}

	public void handleCancel() {
		try {
			mSearchRequester.cancelSearch();
		} catch(Exception e) {
			GlobalState.error("Caught Exception when trying to cancel search.", e);
		} finally {
			// In finally, so the listener learns of the cancel even if cancelSearch throws.
			mSearchListener.handleCancel();
		}
	}

	public void handleSuccess(Object returnedValue) {
		// The cast matches performSearch, which returns the SearchClient that ran the search.
		mSearchListener.handleSearchResults((SearchClient) returnedValue);
	}

	public void handleException(Exception e) {
		GlobalState.error("Unexpected Exception", e);
		mSearchListener.handleException(e);
	}
}
