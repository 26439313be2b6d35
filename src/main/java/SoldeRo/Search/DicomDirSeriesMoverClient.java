package SoldeRo.Search;

import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;

import com.syrobex.lib.dicomtools.DicomDir;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the SeriesMoverClient interface for retrieving locations from
 * an offline source.
 *
 * This class does not support successive searches with a single instance
 * (for instance, if a DICOMDIR is updated and a new search is performed,
 * the same instance cannot be used).
 */
public class DicomDirSeriesMoverClient extends SeriesMoverClient
{
    /**
     * The DICOMDIR file to read the series locations from.
     */
    private File mDicomFile;

    /**
     * A Map containing the series UIDs as keys, and Series as values.
     * this allows quick access to the relevant series objects when given
     * a series UID to search for.
     */
    private Map mSeriesMap;

    /**
     * Sole constructor.
     */
    public DicomDirSeriesMoverClient(File dicomFile)
    {
        mDicomFile = dicomFile;
    }

    /**
     * Only an empty list is accepted; a DICOMDIR has no offline studies to move, so any non-empty
     * request is treated as a caller error.
     */
    public void retrieveOfflineStudies(List offlineStudies)
    {
        if (offlineStudies.isEmpty())
            return;

        throw new IllegalStateException(
                "DicomDirSeriesMoverClient does not have off-line studies.");
    }

    /**
     * Returns one entry per requested UID, in the same order; a UID not found in the DICOMDIR
     * yields a null entry at its position.
     */
    public List getLocationsForSeriesUids(List seriesUids)
    {
        Map seriesMap = getSeriesMap();

        List allLocations = new ArrayList(seriesUids.size());
        for (Iterator iter = seriesUids.iterator(); iter.hasNext();)
        {
            String seriesUid = (String) iter.next();
            Series currentSeries = (Series) seriesMap.get(seriesUid);

            // if no series currently exists, 'add' the null series location 
            if (currentSeries == null)
                allLocations.add(null);
            else
                allLocations.add(currentSeries.getSeriesLocation());
        }

        return allLocations;
    }

    /**
     * Get the series map, or create one if null.
     * 
     * This usually requires reading the DICOMDIR and converting it to Series
     * objects, so the first call to this method may take some time.
     *
     * @return a Map mapping Series UID's to Series objects.
     */
    private Map getSeriesMap()
    {
        // The map is built once and cached, so a DICOMDIR changed after the first call is never
        // re-read by this instance.
        if (mSeriesMap != null)
            return mSeriesMap;

        try
        {
            DicomDir dicomDir = DicomDir.readDicomDir(mDicomFile);
            List studies = DicomDirSearchConverter.convertStudies(dicomDir);
            
            mSeriesMap = Study.getSeriesMap(studies);
        }
        catch (Exception e)
        {
            setError(
                "Error reading DICOMDIR",
                "Error getting series map",
                e);
            // On any read or conversion failure the error is recorded and an empty map is cached,
            // so later lookups return null locations and the file is not read again.
            mSeriesMap = Collections.EMPTY_MAP;
        }

        return mSeriesMap;
    }

    /**
     * Every series in each list gets the location of the DICOMDIR series with the same UID and is
     * marked online; a UID absent from the DICOMDIR leaves its series unchanged. Always returns
     * true.
     */
    protected boolean updateLocationsInSeriesMap(
        Map seriesLists
    )
    throws IOException, ProtocolException
    {
        Map seriesMap = getSeriesMap();

        for (Iterator iter = seriesLists.keySet().iterator(); iter.hasNext();)
        {
            String seriesUid = (String) iter.next();
            List series = (List) seriesLists.get(seriesUid);

            // A UID absent from the DICOMDIR (or an unreadable DICOMDIR) gives null here; that
            // UID is skipped so the remaining series are still updated.
            Series matchingSeries = (Series) seriesMap.get(seriesUid);
            if (matchingSeries == null)
                continue;

            updateSeriesList(series, matchingSeries.getSeriesLocation());
        }

        return true;
    }

    private void updateSeriesList(
        List series,
        SeriesLocation location
    )
    {
        for (Iterator iter = series.iterator(); iter.hasNext();)
        {
            Series current = (Series) iter.next();

            // The same SeriesLocation object is shared by every series in the list.
            current.setSeriesLocation(location);
            current.setStatus(Status.ONLINE);
            current.setOffline(false);
        }
    }
}
