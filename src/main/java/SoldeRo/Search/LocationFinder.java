package SoldeRo.Search;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Gui.RetrievalStatusListener;
import SoldeRo.Gui.SearchSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to get series location information for a list of series.
 */
public class LocationFinder
{
    /**
     * Get Location information for series.
     * 
     * Checks the all series in the passed list to see if their SeriesLocation
     * objects are empty ; if so, the series mover client is asked to make
     * contact and get the information for these series. 
     *
     * @param searchSession Used to created the appropriate type of SeriesMoverClient.
     * @param seriesList The series list to update; the series will have their location
     *      information adjusted once this method returns successfully.
     * @param listener the listener used to update the results table if necessary
     * @return true if all the series were online, false otherwise.
     * @throws SeriesMoverClientException if an error occured getting location
     *      information for the series.
     */
    public static boolean updateSeriesWithLocationInfo (
        SearchSession         searchSession,
        List                  seriesList,
        RetrievalStatusListener listener
    )
    throws SeriesMoverClientException
    {
        // Stays true only if every series in the list, including those that already had a
        // location, ends up with ONLINE status.
        boolean allOnLine = true;
        
        // Gather all series that don't yet have location information
        int numSeries = seriesList.size();

        // Series are grouped by UID so a duplicate UID is requested once and the single answer is
        // applied to every series sharing it.
        Map seriesListsByUid = new HashMap();
        for (int i = 0; i < numSeries; i++)
        {
            Series series = (Series) seriesList.get(i);
            if (series.isLocationEmpty()) 
            {
                // But if 2 series with the same seriesUid come in on the list,
                // we add both of them to the list for that uid...
                List thisSeriesList = (List) seriesListsByUid.get(series.getSeriesUid());
                if (thisSeriesList == null)
                {
                    thisSeriesList = new ArrayList();
                    seriesListsByUid.put(series.getSeriesUid(), thisSeriesList);
                }
                thisSeriesList.add(series);
            }
        }

        // Do we have anything to do?
        if (seriesListsByUid.size() > 0) 
        {
            // Ask the series mover client for location information for our series...
            SeriesMoverClient smc = searchSession.createSeriesMoverClient();
            // Results are written into the Series objects inside the map, which are the same
            // objects held in seriesList.
            smc.getLocationForSeries(seriesListsByUid);
            
            // Was there an error getting this info?
            if (smc.getResultCode() == 1) 
                throw new SeriesMoverClientException(smc.getErrorDetails());

            // The listener is only told to refresh when a lookup was actually made and did not
            // fail.
            listener.updateRetrievalStatus();
        }

        // Let's make sure all series are online now.
        int seriesListSize = seriesList.size();
        for (int i = 0; i < seriesListSize; i++) 
        {
            Series series = (Series) seriesList.get(i);
            // Stops at the first series that is not online; a status left null by the lookup also
            // counts as not online.
            if (!Status.ONLINE.equals(series.getValue("Status"))) 
            {
                allOnLine = false;
                break;
            }
        }

        return allOnLine;
    }

    /**
     * Wrapper for errors that occur when reading from the series mover client.
     */
    public static class SeriesMoverClientException
        extends Exception
    {
        /**
         * Sole constructor.
         * @param error The error details.
         */
        SeriesMoverClientException(
            String error
        )
        {
            super(error);
        }
    }
}
