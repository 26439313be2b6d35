package SoldeRo.Gui;

import SoldeRo.Search.SearchClient;

/**
 * Defines the events created during a query.
 *
 */
public interface SearchListener {
  /** When search results are available. */
  public void handleSearchResults(SearchClient searchClient);

  /** When the query is cancelled. */
  public void handleCancel();

  /** When a java exception occurred during the query. */
  public void handleException(Exception exception);
}
