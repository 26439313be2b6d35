package SoldeRo.Search;

import DataModels.UserModels.SessionException;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.GlobalState;
import SoldeRo.Gui.PacsSearchSession;

import StringUtilities.StringJoin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Concrete implementation of SearchClient, specifically for PACS-based
 * searches.
 */
public class PacsSearchClient
    extends SearchClient
{
    /**
     * The return content type of the search servlet in the case of a successful
     * 'relatedSeriesSearch' action.
     */
    private static final String CONTENT_TYPE_SEARCH_RESULTS =
        "application/x-ims-search-results";

    /**
     * These JVM-wide properties affect every HttpURLConnection in the process, not just this
     * client.
     */
    private static final String CONNECT_TIMEOUT_KEY =
        "sun.net.client.defaultConnectTimeout";
    private static final String READ_TIMEOUT_KEY =
        "sun.net.client.defaultReadTimeout";

    /**
     * A value of "-1" means no timeout, which the verification step replaces.
     */
    private static final String NO_TIMEOUT = "-1";

    /**
     * Returned from Search servlet when too many results have been found.
     */
    public static final String FURTHER_CONSTRAIN_QUERY = "Sorry, you must further constrain your query !";

    /**
     * The time, in ms, until search client times out on unsuccessful connection 
     * establishment.  5 min.
     */
    private static final String CONNECT_TIMEOUT = "300000"; // 5 min

    /**
     * The time, in ms, until the search client times out on unsuccessful attempts
     * to read from an already established connection.  Set to 5 min.
     */
    private static final String READ_TIMEOUT = "300000"; // 5 min

    /**
     * The PACS search session associated with this PACS search client.
     */
    private PacsSearchSession mSession;

    /**
     * The search specification that defines the search we are conducting.
     */
    private BaseSearchSpecification mSearchSpecification;

    /**
     * The connection that we open to the search servlet.
     */
    private HttpURLConnection mConnection;

    /**
     * The input stream from the connection.
     */
    private InputStream mInputStream;

    /**
     * Whether the current search has been cancelled. Used to check after the
     * blocking call to the server has returned, without an exception being
     * thrown.
     */
    private boolean mCancelled;

    /**
     * Our results. After performing the search, a List of Study objects in
     * which each Study has a list of Series in it.
     */
    private List mSearchResults;
    
    /**
     * Reset at the start of each search and set only when the server's error text matches the
     * session-expired description.
     */
    private boolean mSessionExpired = false;
    
    /**
     * Sole constructor. 
     *
     * @param session A valid PacsSearchSession object containing the session Id, host, and port
     */
    public PacsSearchClient(
        PacsSearchSession session
    )
    {
        mSession = session;
    }

    /**
     * @see SearchClient#isSessionExpiredError()
     *
     * @return true if the last search failed because of a session expired
     *          error.
     */
    public boolean isSessionExpiredError()
    {
        return mSessionExpired;
    }
    
    /**
     * Cancels the active search, if any. When this method returns, the mInputStream
     * has been closed.
     *
     * @throws IOException if we fail to cancel
     */
    public void cancelSearch() throws IOException
    {
        mCancelled = true;
        // Result code 4 marks a cancelled search.
        setResultCode(4);
        mSearchResults = null;
        setErrorDetails("Cancelled search");

        // Closing the stream unblocks a read in progress on the search thread; the flag set above
        // lets that thread treat the resulting exception as a cancel rather than an error.
        if (mInputStream != null)
        {
            // This will close the HttpURLConnection
            mInputStream.close();
        }
    }

    /**
     * Ensure that the timeout properties for the current HttpURLConnection are valid,
     * and if they're not, set them to our predefined values.  This must be
     * called before the HttpURLConnection is created (I'm not sure why).
     *
     * If the timeouts are set to -1, only a successful connection or an error
     * by the remote host will cause a timeout, which is a problem if we have
     * an unreliable network.  Therefore, we need to verify that these properties
     * are not set to -1.  If they are, either because of what's in the 
     * system properties file or from what the user sets them to, we'll reset
     * them to our own predefined tolerable values.
     */
    private void verifyAndSetTimeoutProperties()
    {
        // Connection will time out if can't make the connection within 5 minutes
        String connectTimeout = System.getProperty(CONNECT_TIMEOUT_KEY);
        // Only unset or "-1" values are replaced; any other user-configured timeout is kept as is.
        if (connectTimeout == null || connectTimeout.equals(NO_TIMEOUT))
        {
            GlobalState.trace(
                    "Setting system property " + CONNECT_TIMEOUT_KEY + " to " + CONNECT_TIMEOUT 
                    + " (was " + connectTimeout + ")");
            System.setProperty(CONNECT_TIMEOUT_KEY, CONNECT_TIMEOUT);
        }

        // Connection will time out if not read any input for 5 minutes
        String readTimeout = System.getProperty(READ_TIMEOUT_KEY);
        if (readTimeout == null || readTimeout.equals(NO_TIMEOUT))
        {
            GlobalState.trace(
                    "Setting system property " + READ_TIMEOUT_KEY + " to " + READ_TIMEOUT 
                    + " (was " + readTimeout + ")");
            System.setProperty(READ_TIMEOUT_KEY, READ_TIMEOUT);
        }
    }
   
    /**
     * @see SearchClient#createPatientSearchSpecification(Set, boolean)
     *
     * @param patientIds a set of Strings whose values carry the informations
     *  to perform the query.
     *  @param noExtendSession True if session should not be extended.
     *  
     * @return A SearchSpecification object containing the patient search specification.
     */
    protected SearchSpecification createPatientSearchSpecification(
        Set patientIds,
        boolean noExtendSession
    )
    {
        // All patient ids are joined with the session's delimiter into one EQUALS term.
        String patientIdString = StringJoin.arrayJoin(
            patientIds.toArray(),
            mSession.getPatientIdDelimiter());

        SearchSpecification spec = new SearchSpecification();

        // Patient id is the one search fields used.
        spec.addSearchTerm(new SearchTerm(
            patientIdString,
            "EQUALS",
            "sf0",
            "comparator0"));

        // -1 is passed as the date selection for patient id searches.
        spec.setDateSelection(-1);
        spec.setNoExtendSession(noExtendSession);

        return spec;
    }

    /**
     * Perform a PACS search using the object's search specifications. This is
     * done in a blocking manner. Callers should create a new thread.
     * 
     */
    public void performSearch()
    {
        // Stays "???" in the error message if the failure happens before the URL is built.
        String host = "???";
        try
        {
            // Timeout properties are fixed before any connection is opened.
            verifyAndSetTimeoutProperties();

            // Both flags are cleared so a reused client does not report a previous search's state.
            mCancelled = false;
            mSessionExpired = false;
            String postdata = getSearchParametersFromSpecification();
            URL u = mSession.getSearchServletUrl(postdata);
            
            host = u.getHost();
            
            // Keep the session id out of the trace
            GlobalState.trace(
                "Performing a search with the following URL: "
                + u.toString().replaceAll("SID=[^&]*", "SID=***"));

            mConnection = (HttpURLConnection) u.openConnection();

            // Don't let the connection use cached results.
            mConnection.setUseCaches(false);

            // If we've specified certain search actions, we expect very distinct
            // content types returned from the search servlet. If it doesn't
            // match, we have a problem: maybe the search servlet knew about
            // "ebs_accession" or whatever, but doesn't yet know about "relatedSeriesSearch".
            String action = getSearchAction();
            // Asking for the content type opens the connection and waits for the response headers.
            String contentType = mConnection.getContentType();

            // A relatedSeriesSearch request is only valid when the servlet answers with the
            // search-results content type; any other reply means it does not know that action.
            if ("relatedSeriesSearch".equals(action) &&
                ! CONTENT_TYPE_SEARCH_RESULTS.equals(contentType))
            {
                String msg = "Server does not support the " +
                    "relatedSeriesSearch" +
                    " search action.";

                // Do set error details and result code, just in case somebody
                // is unfortunate enough to check for the result code without
                // knowing that we've set this shortcut.
                setResultCode (5);
                setErrorDetails(msg);
                mSearchResults =  null;
                GlobalState.warning(
                    "Search action was [" + action + "], expected content type [" +
                    CONTENT_TYPE_SEARCH_RESULTS + "] but got content type [" +
                    contentType + "] instead. " + msg);
                return;
            }

            mInputStream = mConnection.getInputStream();

            // A cancel that arrived while the blocking call was in progress leaves the cancel
            // state in place and skips parsing.
            if (mCancelled)
            {
                GlobalState.trace(
                    "Search client cancelled. Aborting search.");

                return;
            }

            GlobalState.trace(
                "Obtained input stream. Parsing data...");

            // Parse the InputStream
            InputStreamReader inputStreamReader = new InputStreamReader(mInputStream);
            BufferedReader br = new BufferedReader(inputStreamReader);

            mSearchResults = parseStudiesAndSeries(br);
        }
        catch (Exception e)
        {
            // An exception caused by the stream being closed during a cancel is not reported as an
            // error.
            if (mCancelled)
            {
                GlobalState.trace(
                        "Search client cancelled. Aborting search.");

                return;
            }

            // Result code 1 marks a connection or reading failure.
            setResultCode(1);
                        
            String error = e.toString();
            
            // Long exception text is cut to 97 characters plus "...", so the detail part never
            // exceeds 100 characters.
            if (error.length() > 100)
            	setErrorDetails("Error connecting to server: " + host + "\n" + error.substring(0, 97) + "...");
            else
            	setErrorDetails("Error connecting to server: " + host + "\n"+ error);
            
            GlobalState.error("Error in SearchClient: ", e);
            mSearchResults = null;
        }
    }

    /**
     * Assemble the series into their respective studies. You will want to have
     * the input stream ready prior to calling this method.
     *
     * @param br A BufferedReader that encapsulates the InputStream from the
     *     PACS search servlet.
     *
     * @return A List containing Study objects which each have a List of Series
     *      associated with it.
     *
     * @throws IOException If an error occurs reading from the stream.
     */
    private List parseStudiesAndSeries(
        BufferedReader br
    )
    throws IOException
    {
        // Result codes set here: 0 success, 1 missing or truncated data, 2 server error, 3 too
        // many results.
        String next_line = null;
        Study current_study = null;
        boolean first_line = true;
        List studies = new ArrayList();

        // Read the stream one line at a time.
        while ((next_line = br.readLine()) != null)
        {
            if (first_line)
            {
                first_line = false;

                // Check to see if the first line is an error code.      

                if (next_line.startsWith("-1"))
                {
                    // First line begins with -1.  This indicates that some 
                    // kind of error occurred in the query.
                    GlobalState.trace("First line starts with -1: " +
                            "Search returned [" + next_line.substring(3) + "]" + 
                            ". Returning null.");

                    String errorDetails = next_line.substring(3); 
                    setErrorDetails(errorDetails);
                    
                    if(isSessionExpired(next_line))
                    	mSessionExpired = true;
                    
                    // The server's "further constrain" message is classed with the
                    // too-many-results code 3 rather than as a general error 2.
                    setResultCode(FURTHER_CONSTRAIN_QUERY.equals(errorDetails) ?
                        3 :
                        2);
                    
                    return null;
                }
                else if (next_line.startsWith("-2"))
                {
                    // This indicates that the query result was too large
                    // to be sent.
                    GlobalState.trace("First line starts with -2: " +
                            "Search would have returned too many results. " +
                            "Returning null.");
                    setResultCode(3);
                    setErrorDetails(next_line.substring(3));
                    return null;
                }
            }

            // Lines with at most one token are skipped; they are neither studies nor series.
            int studySeriesNum = getStudySeriesNum(next_line);

            // A study line followed by its series lines.
            if (studySeriesNum > 0)
            {
                current_study = new Study(next_line);
                studies.add(current_study);

                // The study line gives how many series lines follow it directly, and each of those
                // is read here.
                for (int i = 0; i < studySeriesNum; i++)
                {
                    // We have to ensure that there are still series left
                    // in the stream.
                    String seriesLine = br.readLine();
                    // A stream that ends before all announced series arrive discards the whole
                    // result.
                    if (seriesLine == null)
                    {
                        // There's been a consistency problem. Error.
                        setResultCode(1);
                        setErrorDetails("Data consistency error");

                        GlobalState.error(
                            "Expected " + studySeriesNum + 
                            " series for study with UID [" + 
                            current_study.getValue("StuInsUID") + 
                            " but only obtained " + i + "." );

                        return null;
                    }

                    // Create the series object from the series line and add
                    // it to the current study.
                    current_study.addSeries(new Series(seriesLine, current_study));
                }
            }
        }

        //  If there are no entries at all!!!!
        if (first_line)
        {
            setResultCode(1);
            setErrorDetails("No data received from server");

            GlobalState.error(
                getErrorDetails() + " (returning null)");

            return null;
        }
        else // Success!
        {
            setResultCode(0);
            return studies;
        }
    }

    
    private boolean isSessionExpired(String next_line) 
    {
    	// Compares the text after the three-character prefix with the session-expired description.
    	return next_line.substring(3).equals(SessionException.SESSION_EXPIRED.getDescription());
	}

	/**
     * Get the number of series of the study described by the passed line.
     * <p>
     * If the line has more than one '|'-separated token, its third token
     * is the number of series of the study.
     *
     * @param line The line to test.
     *
     * @return The number of series of the study, or -1 if the line has at
     *      most one token.
     */
    private int getStudySeriesNum(
        String line
    )
    {
        int result = -1;
        StringTokenizer strTok = new StringTokenizer(line, "|");

        // The third field must be an integer; a non-numeric value throws NumberFormatException,
        // and exactly two fields throw ArrayIndexOutOfBoundsException. Empty fields keep their
        // place, as in Study.
        if (strTok.countTokens() > 1)
        {
            result = Integer.parseInt(line.split("\\|", -1)[2]);
        }

        return result;
    }

    /**
     * Generate the search parameters (post data).
     *
     * @return The post data.
     */
    protected String getSearchParametersFromSpecification()
    {
        // Values are appended without URL encoding.
        StringBuffer searchStringBuffer = new StringBuffer();

        searchStringBuffer.append("?UserName=" + mSession.getUsername());
        searchStringBuffer.append("&SID=" + mSession.getSessionId());

        // Specify which search action we want the search servlet to perform.
        // The search action you specify determines the set and layout of
        // parameters we need send to the servlet and also determines the set
        // and layout of the results we get back.
        searchStringBuffer.append("&Action=" + mSearchSpecification.getSearchAction());

        // Add on the individual search parameters
        searchStringBuffer.append(mSearchSpecification.getSearchParametersString());

        return searchStringBuffer.toString();
    }

    /**
     * Get the current search specification.
     *
     * @return Returns the current search specification object.
     */
    public BaseSearchSpecification getSearchSpecification()
    {
        return mSearchSpecification;
    }

    /**
     * Set the current search specification.
     *
     * @param searchSpecification The search specification to set.
     */
    public void setSearchSpecification(
        BaseSearchSpecification searchSpecification
    )
    {
        this.mSearchSpecification = searchSpecification;
    }

    /**
     * @see SearchClient#getSearchResults()
     *
     * @return the list of Study parsed for the last search.
     */
    public List getSearchResults()
    {
        return mSearchResults;
    }

    /**
     * Simple wrapper to get the search action. Here just in case we need to
     * do something more complex.
     *
     * @return the current search action.
     */
    protected String getSearchAction()
    {
        return mSearchSpecification.getSearchAction();
    }
}
