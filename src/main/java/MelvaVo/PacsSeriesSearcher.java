/*
 * Series searcher for a viewer session that runs study searches and series-location lookups as
 * background tasks whose listeners are called through the event-thread invoker. One
 * SeriesModelCache and one QueryResultCache are created per searcher and handed to every study
 * search, and findLocations reads series models back from that cache by series instance UID.
 * findSeries runs no search: it returns an already-finished controller that holds the study
 * model's hidden-series property.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.Search.SeriesSearcher;

import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.util.List;

import org.apache.commons.collections.Transformer;

public final class PacsSeriesSearcher extends SeriesSearcher
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private ViewerSession session;
    private SeriesModelCache seriesLookup;
    private SearchCallbackHandler searchCallback;
    private QueryResultCache resultCollector;
    /**
     * Passed by value into each SeriesSearchTask when findStudies is called, so setResultListener
     * must run first for a search to see it; it is null until then.
     */
    public DataSource resultListener;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public PacsSeriesSearcher(final ViewerSession session)
    {
        this.session = session;

        searchCallback = new SearchCallbackHandler(this);
        seriesLookup = new SeriesModelCache();
        resultCollector = new QueryResultCache();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public TaskController findStudies(final Match searchTerm, final int layer, final boolean buildSeriesModel, final CallListener listener)
    {
        return CallableUtilities.execute(new SeriesSearchTask(session, searchTerm, buildSeriesModel, resultListener, seriesLookup, resultCollector), listener,
            Invoker.EVENT_THREAD_INVOKER);
    }

    public TaskController findSeries(final DataModel studyDataModel, final CallListener listener)
    {
        // NULL_INSTANCE as the cancellable means no running work stands behind this controller.
        BasicTaskController task = new BasicTaskController(Cancellable.NULL_INSTANCE, listener, Invoker.EVENT_THREAD_INVOKER);
        task.setResult(studyDataModel.getProperty(PatientStudyDataModel.HiddenSeriesProperty));

        return task;
    }

    public TaskController findLocations(final List selectedSeries, final CompositeCallListener listener)
    {
        Transformer seriesLookupTransformer = new org.apache.commons.collections.Transformer()
        {
            public Object transform(final Object obj)
            {
                // Maps each selected SeriesIdentifier to the cached series model under its UID; a
                // UID not in the cache yields whatever the cache returns for a miss.
                return getSeriesLookup(PacsSeriesSearcher.this).get(((SeriesIdentifier)(obj)).getSeriesInstanceUid());
            }
        };

        // The search session in effect at call time is the one given to the loader.
        final SearchSession oldSession = session.searchSession;

        final SeriesLocationLoader strategy = new SeriesLocationLoader(oldSession, selectedSeries, CollectionUtilities.collect(selectedSeries, seriesLookupTransformer), searchCallback);

        // The listener is created before any controller exists and only gets its taskController
        // after the composite controller wrapping the execution has been built.
        final ViewerTaskListener viewerListener = new ViewerTaskListener();

        TaskController controller = CallableUtilities.execute(new com.syrobex.tools.lib.concurrent.Callable()
        {
            public Object call() throws Exception
            {
                return strategy.call();
            }
        }, viewerListener, Invoker.EVENT_THREAD_INVOKER);

        // The composite controller reports to the caller's listener and is the one returned.
        BasicCompositeTaskController viewerController = new BasicCompositeTaskController(controller, listener, Invoker.EVENT_THREAD_INVOKER);
        viewerListener.taskController = viewerController;

        return viewerController;
    }

    public void setResultListener(final DataSource resultListener)
    {
        this.resultListener = resultListener;
    }

    public static SeriesModelCache getSeriesLookup(PacsSeriesSearcher searcher)
    {
        return searcher.seriesLookup;
    }
}
