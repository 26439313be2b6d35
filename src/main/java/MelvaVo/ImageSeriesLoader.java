package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.ReferencedImageLocator;
import DataModels.SearchFramework.SearchFactory;
import DataModels.SearchFramework.SeriesLocationProvider;
import DataModels.SearchFramework.Term;

import SoldeRo.Search.SeriesIdentifier;
import SoldeRo.Search.SeriesSearcher;
import SoldeRo.Search.SeriesSearcherResults;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Searcher of a source that answers study and series queries through search factories (a DICOM
 * node by C-FIND, or the files of a cache folder) and gives series locations through a location
 * provider. The series it found are kept, so images referred to by a key image series can be
 * located (ReferencedImageLocator).
 */
public final class ImageSeriesLoader extends SeriesSearcher implements ReferencedImageLocator
{
    private final SearchFactory studyFactory;
    private final SearchFactory seriesFactory;
    private final SeriesLocationProvider locationProvider;
    /** The series models found so far, each merged with its study. */
    private final List dataModels = Collections.synchronizedList(new ArrayList());
    private DataSource dataSource;

    public ImageSeriesLoader(SearchFactory studyFactory, SearchFactory seriesFactory, SeriesLocationProvider locationProvider)
    {
        this.studyFactory = studyFactory;
        this.seriesFactory = seriesFactory;
        this.locationProvider = locationProvider;
    }

    /**
     * The source whose results this searcher gives; every study found is tagged with it.
     */
    public final void register(DataSource source)
    {
        this.dataSource = source;
    }

    public static List getDataModels(ImageSeriesLoader loader)
    {
        return loader.dataModels;
    }

    public static ReferencedImageLocator locatorFor(ImageSeriesLoader loader)
    {
        return loader;
    }

    /**
     * The result is a SeriesSearcherResults; it is truncated when the source gave maxResults
     * studies.
     */
    public final TaskController findStudies(final Match searchCriteria, final int maxResults, boolean stageForRetrieve, final CallListener callback)
    {
        final CancellableCallable search = studyFactory.create(searchCriteria, maxResults);
        CallListener toResults = new CallListenerWrapper(callback) {
            public void handleSuccess(Object result) {
                List studies = (List) result;
                mListener.handleSuccess(new SeriesSearcherResults(studies, maxResults > 0 && studies.size() >= maxResults));
            }
        };
        return CallableUtilities.execute(search, new LocatorCallListener(dataSource, toResults), Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * The series of one study; each is tagged with the source, as the studies are, and merged with
     * the study model.
     */
    public final TaskController findSeries(final DataModel study, final CallListener callback)
    {
        String studyUid = (String) study.getProperty(DicomAttribute.StudyInstanceUID);
        Match match = new Match(new Clause(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, studyUid)));
        return CallableUtilities.execute(seriesFactory.create(match, UNLIMITED),
            new LocatorCallListener(dataSource, new DataModelListener(this, study, callback)), Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * The location of each series, given by its SeriesIdentifier, from the series model this
     * searcher found; each partial result is a SeriesLocation that can find the images it refers
     * to, for its SeriesIdentifier.
     */
    public final TaskController findLocations(List seriesCriteria, CompositeCallListener callback)
    {
        List bundles = new ArrayList(seriesCriteria.size());
        for (Iterator it = seriesCriteria.iterator(); it.hasNext();)
        {
            final SeriesIdentifier id = (SeriesIdentifier) it.next();
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                public TaskController call(CallListener listener) {
                    Callable locate = locationProvider.createSeriesLocationProvider(findModel(id.getSeriesInstanceUid()));
                    return CallableUtilities.execute(locate, listener, Invoker.SYNCHRONOUS_INVOKER);
                }
            }, id));
        }
        return AsynchronousCallableExecutor.doAllFunctions(bundles, new SeriesLocationListener(this, callback), Invoker.EVENT_THREAD_INVOKER, -1);
    }

    /**
     * Locates the series with the given UIDs among those this searcher found.
     */
    public final TaskController findSeries(List seriesUids, List referredToSopInstanceList, CompositeCallListener callback)
    {
        List found = new ArrayList();
        synchronized (dataModels)
        {
            for (Iterator it = dataModels.iterator(); it.hasNext();)
            {
                DataModel model = (DataModel) it.next();
                if (seriesUids.contains(model.getProperty(DicomAttribute.SeriesInstanceUID)))
                {
                    found.add(new SeriesIdentifier((String) model.getProperty(DicomAttribute.StudyInstanceUID),
                        (String) model.getProperty(DicomAttribute.SeriesInstanceUID)));
                }
            }
        }
        return findLocations(found, callback);
    }

    /** The series model with the given UID that this searcher found last. */
    private DataModel findModel(String seriesUid)
    {
        synchronized (dataModels)
        {
            for (int i = dataModels.size() - 1; i >= 0; i--)
            {
                DataModel model = (DataModel) dataModels.get(i);
                if (seriesUid.equals(model.getProperty(DicomAttribute.SeriesInstanceUID)))
                {
                    return model;
                }
            }
        }
        return null;
    }
}
