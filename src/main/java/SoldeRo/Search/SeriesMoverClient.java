package SoldeRo.Search;

import SoldeRo.Data.Series;
import SoldeRo.Data.Study;
import SoldeRo.Gui.GlobalState;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface for a patient search client that is able to retrieve locations for
 * series and manage offline studies.
 */
public abstract class SeriesMoverClient
{

  /**
   * Result codes of the last request. OK means the request completed without
   * error; ERROR means an error occurred.
   */
  public static class ResultCode
  {
    public static final int OK = 0;

    public static final int ERROR = 1;
  }

  /**
   * Starts as OK and is never reset by this class after an error, so a caller must set it back to
   * OK before reusing the client.
   */
  private int mResultCode = ResultCode.OK;

  private String mErrorDetails = "";

  /**
   * Gets the locations for the set of series specified in a Map and updates
   * the status for these series, then updates the status of their studies.
   * The map values should be lists of Series objects.
   * 
   * If an error occurs, an indication of this error is set using
   * <code>setError</code>.
   * 
   * @param seriesToSearchMap
   *          A Map whose values are lists of Series objects.
   * 
   * @see SoldeRo.Data.Series
   */
  public void getLocationForSeries(Map seriesToSearchMap)
  {
    GlobalState.trace("In SeriesMoverClient.getLocationForSeries.");
    try
    {
      // Study status is derived from its series, so it is updated only when every series location
      // was updated; on a false return the studies keep their old status.
      if (updateLocationsInSeriesMap(seriesToSearchMap))
      {
        GlobalState.trace("Done parsing series location info.");
        // let's update the Study status,
        // but only after all series status are updated
        Study.updateStudyStatus(getStudies(seriesToSearchMap));
      }
    }
    catch (Exception ex)
    {
      // Any exception, including a ClassCastException from a map value that is not a list of
      // Series, becomes a user-visible error instead of propagating.
      setError("Internal error: " + ex.getMessage(),
        "Exception in SeriesMoverClient.getLocationForSeries", ex);
    }
  }

  /**
   * Updates the status of all the series provided in the seriesToSearchMap.
   * 
   * @param seriesToSearchMap
   *          Map whose values are lists of series objects.
   * @return true on success, false on failure.
   * @exception IOException
   *              Any I/O Exception from the connection
   * @exception ProtocolException
   *              Any Protocol Exception from the connection
   */
  protected abstract boolean updateLocationsInSeriesMap(Map seriesToSearchMap)
    throws IOException, ProtocolException;

  /**
   * Utility function to obtain a studies set from seriesToSearchMap
   * 
   * @param seriesToSearchMap
   *          Map whose values are lists of series objects.
   * @return a Set of the Study objects of the series in seriesToSearchMap
   */
  protected static Set getStudies(Map seriesToSearchMap)
  {
    // A set so that a study shared by several series is updated once; for example three series of
    // one study yield one entry.
    Set studies = new HashSet();
    Iterator keyIt = seriesToSearchMap.values().iterator();
    while (keyIt.hasNext())
    {
      // Each map value must be a List whose elements are Series, or the casts throw.
      Iterator seriesIt = ((List)keyIt.next()).iterator();
      while (seriesIt.hasNext())
      {
        Series series = (Series)seriesIt.next();
        studies.add(series.getStudy());
      }
    }
    return studies;
  }

  /**
   * Finds locations for a list of series specified by series instance uid.
   * 
   * @param seriesInstanceUids
   *          a list of series instance uids to search.
   * @return a list with the location information.
   */
  public abstract List getLocationsForSeriesUids(List seriesInstanceUids);

  /**
   * Returns any error details associated with failed requests.
   * 
   * @return The error message.
   */
  public String getErrorDetails()
  {
    return mErrorDetails;
  }

  /**
   * Returns the result code indicating the outcome of the series location
   * request.
   * 
   * @return ResultCode.OK if no errors occurred, ResultCode.ERROR otherwise.
   */
  public int getResultCode()
  {
    return mResultCode;
  }

  /**
   * Sets the result code indicating the outcome of the series location request.
   * 
   * @param resultCode
   *          ResultCode.OK if no errors occurred, ResultCode.ERROR otherwise.
   */
  public void setResultCode(int resultCode)
  {
    mResultCode = resultCode;
  }

  /**
   * Sets the result code to ResultCode.ERROR, sets the error details provided
   * by <code>getErrorDetails</code> to the specified text and logs the error.
   * 
   * @param userErrorString
   *          A string describing the error to the user.
   * @param logErrorString
   *          Logging information about the error.
   */
  protected void setError(String userErrorString, String logErrorString)
  {
    // The result code is set before the details, so a reader checking the code always has a
    // message to show.
    setResultCode(ResultCode.ERROR);
    mErrorDetails = userErrorString;
    GlobalState.error(logErrorString);
  }

  /**
   * Same as the two-argument form, but logs the exception's stack trace as well.
   */
  protected void setError(String userErrorString, String logErrorString,
    Exception e)
  {
    setResultCode(ResultCode.ERROR);
    mErrorDetails = userErrorString;
    GlobalState.error(logErrorString, e);
  }

  /**
   * Initiates a recall of the specified studies from offline storage.
   * 
   * @param studies
   *          Each object is an instance of the Study class.
   */
  public abstract void retrieveOfflineStudies(List studies);

}
