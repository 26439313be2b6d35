package SoldeRo.Search;

import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Data.PacsSeriesLocation;
import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;
import SoldeRo.Gui.GlobalState;
import SoldeRo.Gui.PacsSearchSession;

import StringUtilities.StringEncoder;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Provides a public interface to the series mover servlet. 
 *
 * See the API for SeriesMoverServlet to see the servlet's responses.
 */
public class PacsSeriesMoverClient
    extends SeriesMoverClient
{
    /**
     * String to identify the client to the Series Mover servlet.
     */
    private static final String IDENTIFIER = "IV";

    /**
     * The PACS search session associated with this PACS series mover client.
     */
    private PacsSearchSession mSession;

    /**
     * Sole constructor. 
     *
     * @param session A valid PacsSearchSession object containing the session Id, host, and port
     */
    public PacsSeriesMoverClient(
        PacsSearchSession session
    )
    {
        mSession = session;
    }

    /**
     * Requests that the Series Mover servlet move a set of offline studies here.
     *
     * @param offlineStudies A List of Study objects; nothing is done if the
     *   list is empty.
     */
    public void retrieveOfflineStudies(List offlineStudies)
    {
        // An empty request does nothing and leaves the result code as it was.
        if (offlineStudies.isEmpty())
            return;

        GlobalState.trace(
                "In SeriesMoverClient.getOfflineStudies");

        // String to hold parameter
        StringBuffer postdata = new StringBuffer();

        // The two vectors are kept parallel: entry i of each forms one study/series pair, so a
        // study UID repeats once for each of its series.
        Vector vStudyUid = new Vector();
        Vector vSeriesUid = new Vector();

        for (Iterator iter = offlineStudies.iterator(); iter.hasNext();)
        {
            Study current = (Study) iter.next();
            String studyUid = current.getStudyUid();
            for (Iterator seriesIter = current.getSeriesMap().keySet().iterator();
                    seriesIter.hasNext();)
            {
                String seriesUid = (String) seriesIter.next();
                vStudyUid.add(studyUid);
                vSeriesUid.add(seriesUid);
            }
        }

        // Construct post data
        postdata.append("&studyUid=");
        postdata.append(StringJoin.vectorJoin(vStudyUid, "|"));        
        
        postdata.append("&seriesUid=");
        postdata.append(StringJoin.vectorJoin(vSeriesUid, "|"));

        // The identifier is "IV_" plus the user name, URL-encoded.
        postdata.append("&identifier=" + getIdentifier());
        
        try
        {
            URL u = mSession.getSeriesMoverServletUrl("?action=moveStudyHere");

            BufferedReader rd = post(u, postdata.toString());

            GlobalState.trace("Successfully opened connection.");
                        
            // Possible return data:
            // ERROR - rest of line = error description/stack trace
            // OK - good to keep going, ignore subsequent data
            
            // Get the first line.
            String firstLine = rd.readLine();

            if (firstLine == null)
            {
                // No data at all.  Servlet not returning data right.
                setError("No data received from server.",
                         "No data received from server.");
            }
            else if (! firstLine.startsWith("OK"))
            {
                // The servlet had some kind of error problem.
                // Collect the rest of the first line and all following
                // lines as the error data.
                StringBuffer allErrorData = new StringBuffer();
                allErrorData.append(firstLine.substring(
                        firstLine.indexOf("|") + 1));
                String moreLine;
                while ((moreLine = rd.readLine()) != null)
                {
                    allErrorData.append("\n");
                    allErrorData.append(moreLine);
                }
                setError("Retrieving offline studies returned an error.",
                         "Retrieving offline studies returned an error. " +
                         "Data returned from server:\n" + 
                         allErrorData.toString());
            }
            else
            {
                // Everything looks good
                GlobalState.trace("SeriesMoverServlet returned 'OK'.");
                setResultCode(0);
            }             
        }
        catch (Exception e)
        {
            setError(
                "Internal error: " + e.getMessage(), 
                "Exception in SeriesMoverClient.getOfflineStudies", 
                e);
        }
    }


    /**
     * @see SeriesMoverClient#updateLocationsInSeriesMap(Map)
     *
     * @return true if the servlet returned an "OK" and the parsing went ok,
     *     false otherwise.
     */
    protected boolean updateLocationsInSeriesMap(
        Map seriesList
    )
    throws IOException, ProtocolException
    {
        // String to hold parameter
        StringBuffer postdata = new StringBuffer();

        // Requests locations along with the server IP address for each series.
        URL u = mSession.getSeriesMoverServletUrl(
            "?action=getSeriesLocation&returnIpAddress=true");

        postdata.append("&seriesUid=");
        postdata.append(getSeriesUidsArgument(seriesList));
        postdata.append("&identifier=" + getIdentifier());

        BufferedReader rd = post(u, postdata.toString());

        GlobalState.trace("Successully opened connection. Parsing data...");

        return parseServletOutput(seriesList, rd);
    }

    /**
     * Get the identifier for this client.
     *
     * @return The URL encoded identifier for this client.
     */
    private String getIdentifier()
    {
        return StringEncoder.urlEncode(
            IDENTIFIER + "_" + mSession.getUsername(),
            GlobalState.getDebug());
    }

    /**
     * Parses a Series Mover servlet's output into the original series list.
     * <p>
     * The parse does not conduct a consistency check between the number of
     * returned Series results and the number of Series in the SeriesList.
     *
     * @param seriesList The series list.
     * @param seriesReader A BufferedReader object from which to read the next line
     *   of output from the servlet.
     *
     * @return true if the parsing was successful; that is, there was output
     *     and every line of it begins with "OK|" or "NA|".
     *
     * @throws IOException if reading from the servlet fails.
     */
    boolean parseServletOutput(
        Map seriesList,
        BufferedReader seriesReader
    )
    throws IOException
    {
        // Output is accepted only if there is at least one line and every line starts with "OK|"
        // or "NA|"; the first bad line stops parsing.
        boolean isFirstLine = true;
        String nextLine;
        
        // Each line of output from the SeriesMover servlet looks like:
        //   OK|seriesUid|ipAddress|offline
        // or
        //   NA|seriesUid
        // If the first line is anything else, the text after the first '|'
        // is the error message.

        while ((nextLine = seriesReader.readLine()) != null)
        {
            // Is the first line = OK?
            if (isFirstLine &&
                    ! nextLine.startsWith("OK|") &&
                    ! nextLine.startsWith("NA|"))
            {
                // The first line was not "OK".
                String printMsg = 
                    nextLine.substring(nextLine.indexOf('|') + 1);
                setError(
                    "Getting series locations returned an error: " + printMsg,
                    "SeriesMover servlet returned an error getting series locations: " + printMsg +
                    ". Aborting parsing.");
                return false;
            }
            else if (nextLine.startsWith("OK|") || nextLine.startsWith("NA|")) // Okay to read data
            {
                // Hand line off for parsing
                parseServletOutputLine (seriesList, nextLine);
            }
            else 
            {
                setError("Error parsing series location information.",
                         "Unable to parse data '" + nextLine + "'. Aborting parsing.");
                return false;
            }
          
            isFirstLine = false;
        }

        // An empty reply is an error.
        if (isFirstLine) 
        {
            setError("No data received from server.",
                     "No data received from server. Aborting parsing.");
            return false;
        }

        return true;
    }

    // Helper method for parseServletOutput
    private void parseServletOutputLine(
        Map seriesList,
        String line
    )
    {
        List values = StringSplit.split (line, "|");
        String seriesUid = (String) values.get (1);
        List series = (List) seriesList.get (seriesUid);
        // A UID that was not requested is recorded as an error but does not stop parsing of the
        // other lines.
        if (series == null) 
        {
            setError("Data consistency error",
                    "SeriesMover servlet returned result for series UID [" + seriesUid + "] " +
                    "but SeriesMoverClient does not know about this series. Skipping this series.");
            return;
        }

        // Status line from PacsSeriesMoverServlet can be: "OK" or "NA"
        if (line.startsWith("OK|"))
        {
            String ipAddress = (String) values.get (2);

            // Any value other than "true", ignoring case, counts as online.
            boolean offline = Boolean.valueOf((String) values.get (3)).booleanValue();
            Status status = offline ? Status.OFFLINE : Status.ONLINE;
            
            setSeriesLocationAndStatus(series, ipAddress, offline, status);
        }
        else
        {
            // Set series unavailable
            setSeriesLocationAndStatus(series, null, false, Status.UNAVAILABLE);
        }
    }

    private void setSeriesLocationAndStatus(
        List series,
        String ipAddress,
        boolean offline,
        Status status
    )
    {
        for(Iterator iter = series.iterator(); iter.hasNext();)
        {
            Series current = (Series) iter.next();
            // ONLINE status maps to ONLINE availability, OFFLINE to NEARLINE, and anything else to
            // UNAVAILABLE.
            SeriesLocation.InstanceAvailability availability = SeriesLocation.UNAVAILABLE;
            if (status == Status.ONLINE)
                availability = SeriesLocation.ONLINE;
            else if (status == Status.OFFLINE)
                availability = SeriesLocation.NEARLINE;
            // With no IP address, as on an "NA" line, the location is cleared to null.
            SeriesLocation seriesLocation = ipAddress != null ? 
                    new PacsSeriesLocation(
                        current.getSeriesUid(),
                        ipAddress,
                        availability) : null;

            current.setOffline(offline);
            current.setSeriesLocation (seriesLocation);
            current.setStatus(status);
        }
    }

    /**
     * Construct the seriesUid argument (parameter) for the Series Mover servlet.
     *
     * @return the constructed parameter.
     *
     * @param seriesList The map series UID In string form
     */
    private String getSeriesUidsArgument(
        Map seriesList
    )
    {
        StringBuffer seriesUidBuffer = new StringBuffer();

        for (Iterator iter = seriesList.keySet().iterator(); iter.hasNext();)
        {
            String seriesUid = (String) iter.next();
            seriesUidBuffer.append(seriesUid);
            // UIDs are separated by '|' with no trailing separator.
            if (iter.hasNext()) 
                seriesUidBuffer.append("|");
        }

        return seriesUidBuffer.toString();
    }

    /**
     * Requests the current series location (and online/offline status) for
     * a set of series.
     *
     * @param seriesUids A List of Strings whose value is the series UID for a
     *        series whose location information we want to retrieve.
     *
     * @return A List of SeriesLocation objects in which a particular SeriesLocation's
     *        position in the list corresponds to the position of a particular seriesUid
     *        in the input parameter, or null if an error occurred.
     */
    public List getLocationsForSeriesUids(
        List seriesUids
    )
    {
        // Build the series list.
        Map seriesList = new HashMap();
        
        // Placeholder study and series data; only the series UIDs matter.
        Study study = new Study("one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|13|14|");
        
        for (Iterator iter = seriesUids.iterator(); iter.hasNext();)
        {
            String uid = (String) iter.next();
 
            // The UID has to be the first field so getSeriesUid returns it as the map key.
            Series series = new Series(
                uid + "|two|three|1918/11/11 11:11|five|six|7|8|9|10|11|12|", study);
            
            List list = new ArrayList(); 
            list.add(series);
            seriesList.put(series.getSeriesUid(), list);
        }
        
        getLocationForSeries(seriesList);
        
        // Only result code 1 returns null; other failures still return a list, possibly with null
        // locations.
        if (getResultCode() == 1)
            return null;
        
        List results = new ArrayList();
        for (Iterator iter = seriesUids.iterator(); iter.hasNext();)
        {
            String uid = (String) iter.next();
            // The first series in the list for each UID holds the location, so the output order
            // follows the input order.
            results.add(
                ((Series) ((List) seriesList.get(uid)).get(0)).getSeriesLocation());
        }
        
        return results;
    }

    /**
     * Opens a URL and sends HTTP POST data.
     * 
     * @param url The URL to connect too.
     * @param queryString The data to send to the servlet.
     *
     * @return A buffered reader that allows reading from the 
     *      connection's input stream.
     *
     * @throws IOException if there is an I/O problem.
     * @throws ProtocolException if the problem is caused byt the protocol.
     */
    private BufferedReader post(
        URL url,
        String queryString
    )
    throws IOException, ProtocolException
    {
        GlobalState.trace(
                "Hitting seriesMoverServlet with the following URL: " + url +
                " Post data: " + queryString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    
        // Prepare to POST
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // The request parameters are written as the POST body, in the platform's default charset.
        conn.setRequestMethod("POST");
    
        OutputStream os = conn.getOutputStream();
        os.write(queryString.getBytes());

        // Reading the input stream sends the request and waits for the response; the output stream
        // is never explicitly closed.
        InputStreamReader isr = new InputStreamReader(conn.getInputStream());
        return new BufferedReader(isr);
    }
}
