package SoldeRo.Search;

public interface BaseSearchSpecification
{
	/**
	 * Action names sent to the server to choose the kind of search.
	 */
	String ACTION_DEFAULT_SEARCH       = "appletsearch";
	String ACTION_RELATED_SERIES_SEARCH = "relatedSeriesSearch";
	/**
	 * Obtain the parameters that make up this search specfication
	 * 
	 * @return String representation of the search paramters
	 */
	abstract public String getSearchParametersString();
	
	abstract public String getSearchAction();
}
