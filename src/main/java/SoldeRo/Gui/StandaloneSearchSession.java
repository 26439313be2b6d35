/*
 * A search session whose clients do nothing: the search client runs no search and reports null
 * results and a null specification, and the series mover finds no locations and retrieves nothing.
 */
package SoldeRo.Gui;

import SoldeRo.Search.BaseSearchSpecification;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SearchSpecification;
import SoldeRo.Search.SeriesMoverClient;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandaloneSearchSession extends SearchSession
{

	public StandaloneSearchSession(String key)
	{
		super(key);
	}


	public SearchClient createSearchClient()
	{
		return new StandaloneSearchClient();
	}

	public SeriesMoverClient createSeriesMoverClient()
	{
		return new StandaloneSeriesMoverClient();
	}
	
	/**
	 * Search client that does nothing; callers of getSearchResults and getSearchSpecification
	 * receive null, not empty values.
	 */
	private static class StandaloneSearchClient extends SearchClient
	{
		protected SearchSpecification createPatientSearchSpecification(Set uids, boolean b)
		{
			// Patient search specifications cannot be built in this session; any caller gets an
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		public void performSearch()
		{
			/* nothing */
		}

		public void cancelSearch() throws IOException
		{
			/* nothing */
		}

		public List getSearchResults()
		{
			return null;
		}

		public BaseSearchSpecification getSearchSpecification()
		{
			return null;
		}

		public void setSearchSpecification(BaseSearchSpecification searchSpecification)
		{
			/* nothing */
		}
	}
	
	private static class StandaloneSeriesMoverClient extends SeriesMoverClient
	{
		/**
		 * Always reports that no locations were updated, whatever map is passed.
		 */
		protected boolean updateLocationsInSeriesMap(Map seriesMap) throws IOException, ProtocolException
		{
			return false;
		}

		public void retrieveOfflineStudies(List seriesMapList)
		{
			/* nothing */
		}

		public List getLocationsForSeriesUids(List seriesUids)
		{
			// Returns null rather than an empty list, so callers must handle null.
			return null;
		}
	}
	
}
