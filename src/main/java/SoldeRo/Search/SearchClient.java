/*
 * Base for search clients, holding the result code and error details that subclasses set after
 * running a search. Subclasses supply how a patient specification is built, how the search runs
 * and is cancelled, and how results are exposed. The static helper creates a client through the
 * session, runs a patient search synchronously and then filters the returned list down to exact
 * patient ID matches. If that filtering removes every study, the helper turns an OK outcome into
 * NO_RESULTS. The result code stays NOT_STARTED and the error details stay empty until something
 * sets them.
 */
package SoldeRo.Search;

import SoldeRo.Data.Study;
import SoldeRo.Gui.GlobalState;
import SoldeRo.Gui.SearchSession;

import StringUtilities.ToString;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SearchClient {

    /**
     * Not all of these result codes may be used for all derived classes.
     */
    public static class ResultCode {

        /**
         * Search not yet started.
         */
        public static final int NOT_STARTED = -1;

        /**
         * Search successful AND data was found.
         */
        public static final int OK = 0;

        public static final int ERROR = 1;

        public static final int NO_RESULTS = 2;

        public static final int TOO_MANY_RESULTS = 3;

        public static final int CANCELLED = 4;

        public static final int UNSUPPORTED_SEARCH_ACTION = 5;
    }

    private String mErrorDetails = "";
    /**
     * Remains NOT_STARTED until setResultCode is called, so a client read before performSearch
     * reports this value.
     */
    private int mResultCode = ResultCode.NOT_STARTED;

    /**
     * Searches all studies of the specified patients, keeping only the studies
     * whose patient ID matches one of the specified IDs exactly.
     */
    public static SearchClient searchAllStudiesForPatients(SearchSession searchSession,
                                                           Set exactSearchPatientIds,
                                                           boolean includeTeachingCasePr) {

        // The session chooses the concrete client class; the helper only drives it through the
        // abstract methods.
        SearchClient searchClient = searchSession.createSearchClient();

        searchClient.setSearchSpecification(
            searchClient.createPatientSearchSpecification(exactSearchPatientIds,
                                                          includeTeachingCasePr));

        // performSearch returns nothing, so the results and the result code are read only after it
        // has finished.
        searchClient.performSearch();

        List searchResults = searchClient.getSearchResults();

        // Any non-OK outcome, or OK with a null list, is returned untouched so the caller sees the
        // client's own code and details.
        if (searchClient.getResultCode() != ResultCode.OK ||
            searchResults == null) {
            return searchClient;
        }

        GlobalState.trace("Iterating through search results to remove studies that do not exactly match patient IDs "
            + ToString.set(exactSearchPatientIds));

        // Removal goes through the iterator so the list can shrink during the loop without a
        // concurrent-modification error.
        for (Iterator i = searchResults.iterator(); i.hasNext();) {
            Study study = (Study) i.next();
            // Exact set membership: with {"123"}, a study whose PatID is "1234" or "123 " is
            // dropped.
            if (!exactSearchPatientIds.contains((String) study.getValue("PatID"))) {
                i.remove();
            }
        }

        // if no studies left in list, treat as NO_RESULTS case, in case servlet returned OK
        // with non null empty list.

        if (searchResults.size() == 0) {
            GlobalState.trace("No studies left in result list. "
                + "Setting searchResults to null and resultCode to NO_RESULTS.");
            // The emptied list is left in place; callers learn of the outcome from NO_RESULTS and
            // the "No results found" details.
            searchClient.setResultCode(ResultCode.NO_RESULTS);
            searchClient.setErrorDetails("No results found");
        }

        GlobalState.trace("Finished removing invalid studies from result list.");

        return searchClient;
    }

    protected abstract SearchSpecification createPatientSearchSpecification(Set exactSearchPatientIds,
                                                           boolean includeTeachingCasePr);

    public abstract void cancelSearch() throws IOException;

    public abstract List getSearchResults();

    public abstract BaseSearchSpecification getSearchSpecification();

    public abstract void performSearch();

    public abstract void setSearchSpecification(BaseSearchSpecification searchSpecification);

    /**
     * Package-private, so only classes in this package set the outcome that getErrorDetails and
     * getResultCode report.
     */
    void setErrorDetails(String errorDetails) {
        mErrorDetails = errorDetails;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }

    void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
