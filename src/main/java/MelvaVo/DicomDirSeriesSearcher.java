package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import SoldeRo.Gui.SearchSession;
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

/**
 * Searcher of the CD viewer's source, a DICOMDIR: the series locations are those of the DICOMDIR
 * (the series mover client of its search session). Its studies are listed by the search session's
 * client in the CD's study list, not through this searcher.
 */
public final class DicomDirSeriesSearcher extends SeriesSearcher
{
    private final SearchSession session;

    public DicomDirSeriesSearcher(final SearchSession session)
    {
        this.session = session;
    }

    public TaskController findStudies(final Match searchTerm, final int maxResults, final boolean stageForRetrieve, final CallListener listener)
    {
        BasicTaskController task = new BasicTaskController(Cancellable.NULL_INSTANCE, listener, Invoker.EVENT_THREAD_INVOKER);
        task.setException(new UnsupportedOperationException("The studies of a DICOMDIR are listed by its search session"));
        return task;
    }

    /**
     * The series of a study of the DICOMDIR come with its study model.
     */
    public TaskController findSeries(final DataModel studyDataModel, final CallListener listener)
    {
        BasicTaskController task = new BasicTaskController(Cancellable.NULL_INSTANCE, listener, Invoker.EVENT_THREAD_INVOKER);
        task.setResult(studyDataModel.getProperty(PatientStudyDataModel.HiddenSeriesProperty));
        return task;
    }

    /**
     * The partial results are the series' locations, each for its SeriesIdentifier.
     */
    public TaskController findLocations(final List selectedSeries, final CompositeCallListener listener)
    {
        final SeriesLocationLoader strategy = new SeriesLocationLoader(session, selectedSeries, selectedSeries, null);
        final ViewerTaskListener viewerListener = new ViewerTaskListener();
        TaskController controller = CallableUtilities.execute(new com.syrobex.tools.lib.concurrent.Callable()
        {
            public Object call() throws Exception
            {
                return strategy.call();
            }
        }, viewerListener, Invoker.EVENT_THREAD_INVOKER);
        BasicCompositeTaskController viewerController = new BasicCompositeTaskController(controller, listener, Invoker.EVENT_THREAD_INVOKER);
        viewerListener.taskController = viewerController;
        return viewerController;
    }
}
