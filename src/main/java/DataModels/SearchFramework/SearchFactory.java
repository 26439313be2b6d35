package DataModels.SearchFramework;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Creates search services: each call gives a task that, when called, runs
 * the search for a Match and returns the list of models found.
 */
public interface SearchFactory
{
    /**
     * Creates a search for the given Match.
     *
     * @param match the Match that the results must satisfy
     * @param maximumResultSize the largest number of results wanted
     * @return a task whose call() returns the results
     */
    CancellableCallable create( Match match, int maximumResultSize );
}
