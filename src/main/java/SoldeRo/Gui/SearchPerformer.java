/*
 * Runs or cancels one search and returns the client that ran it.
 */
package SoldeRo.Gui;

import SoldeRo.Search.SearchClient;

public interface SearchPerformer {
	public SearchClient performSearch();
	public void cancelSearch();
	public void setNoExtendSession(boolean noExtend);
}
