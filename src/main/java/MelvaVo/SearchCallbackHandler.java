package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.ReferencedImageLocator;

import SoldeRo.Search.SeriesIdentifier;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds, for the series locations of a PACS searcher, the series that their images refer to (for
 * example the images a key image series marks), among the series the searcher has found.
 */
public final class SearchCallbackHandler implements ReferencedImageLocator
{
    private final PacsSeriesSearcher searcher;

    public SearchCallbackHandler(PacsSeriesSearcher searcher)
    {
        this.searcher = searcher;
    }

    /**
     * Locates the series with the given UIDs (after their studies' UIDs, as ReferencedSeriesLoader
     * passes them); series the searcher has not found are skipped.
     */
    public final TaskController findSeries(List studyUids, List seriesUids, CompositeCallListener listener)
    {
        List identifiers = new ArrayList();
        for (Iterator it = seriesUids.iterator(); it.hasNext();)
        {
            String seriesUid = (String) it.next();
            // Only series already in the searcher's lookup are located; their study UID comes from
            // the found model, not from studyUids.
            DataModel model = PacsSeriesSearcher.getSeriesLookup(searcher).get(seriesUid);
            if (model != null)
            {
                identifiers.add(new SeriesIdentifier((String) model.getProperty(DicomAttribute.StudyInstanceUID), seriesUid));
            }
        }
        // When no series is found, an empty list is still passed on.
        return searcher.findLocations(identifiers, listener);
    }
}
