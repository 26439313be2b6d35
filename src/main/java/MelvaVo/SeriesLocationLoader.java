package MelvaVo;

import DataModels.SearchFramework.ReferencedImageLocator;
import DataModels.SearchFramework.SeriesLocation;

import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.Search.SeriesMoverClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the series mover of the search session (the PACS's, or a CD's DICOMDIR) for the locations
 * of the selected series. The result holds one two-item array per series: its location (or the
 * exception for a series without one) and the series' SeriesIdentifier, the key its callers read
 * (ExportTask).
 */
public final class SeriesLocationLoader implements Callable
{
    /**
     * The loader keeps these as given; call reads series and its order at the time it runs.
     */
    private final SearchSession session;
    private final List series;
    private final List models;
    private final ReferencedImageLocator locator;

    public SeriesLocationLoader(SearchSession session, List series, List models, ReferencedImageLocator locator)
    {
        this.session = session;
        this.series = series;
        this.models = models;
        this.locator = locator;
    }

    public Object call() throws Exception
    {
        List uids = new ArrayList(series.size());
        for (Iterator it = series.iterator(); it.hasNext();) {
            uids.add(((SeriesIdentifier) it.next()).getSeriesInstanceUid());
        }
        SeriesMoverClient client = session.createSeriesMoverClient();
        // Each entry is read by the index of its uid, so the client's list must follow the order
        // of uids and be at least as long.
        List locations = client.getLocationsForSeriesUids(uids);
        // Null means the whole request failed; one series without a location only marks that
        // series' entry.
        if (locations == null) {
            throw new Exception(client.getErrorDetails());
        }
        List results = new ArrayList(uids.size());
        for (int i = 0; i < uids.size(); i++) {
            SeriesLocation location = (SeriesLocation) locations.get(i);
            Object id = series.get(i);
            if (location == null) {
                // Item 0 is then an Exception instead of a SeriesLocation, so readers must check
                // its type. Item 1 is still the identifier.
                results.add(new Object[] { new Exception("No location for series " + uids.get(i)), id });
            }
            else {
                location.setReferencedImageLocator(locator);
                results.add(new Object[] { location, id });
            }
        }
        return results;
    }
}
