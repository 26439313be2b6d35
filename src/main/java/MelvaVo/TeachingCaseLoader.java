package MelvaVo;

import DataModels.PatientModels.Series;

import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.BaseRelatedSeriesRequest;
import SoldeRo.Search.RelatedSeriesRequest;
import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 *  Loads the series of teaching cases.
 */
public final class TeachingCaseLoader
{
	
	private TeachingCaseLoader()
	{
	}


    /**
     * Loads the series for a teaching case
     * 
     *  loadReferencesOnly  if true, searches the series of the case and loads them through the session's layout manager 
     *                      if false, searches the series related to the references and loads them into the given settings container
     */
    public static void loadRelatedSeries( EditorSettings settings, Window parent, TeachingCase tcase, List references, boolean loadReferencesOnly, LoadRequestType loadType )
    {
    	ViewerSession session = settings.session;
        TeachingFileLoadRequest loadRequest = new TeachingFileLoadRequest( parent, tcase, references, loadType, loadReferencesOnly );
        SearchSession searchSession = session.searchSession;

        // Load the series 
        
        // choose the window access and the search request
        ViewingFrameProvider windowAccess;
        BaseRelatedSeriesRequest relatedRequest;
        // With references only, the case's own series are loaded through the layout manager.
        // Otherwise the series related to the references go into the given settings.
        if ( loadReferencesOnly )
        {
            windowAccess = session.getLayoutManager();
            relatedRequest = new TeachingCaseSeriesRequest( searchSession, tcase );
        }
        else
        {
        	// load into the given settings container
            windowAccess = settings;
            // Copied into a new ArrayList before the request is built.
            relatedRequest = new RelatedSeriesRequest( searchSession, new ArrayList( Series.getUidList( references ) ), true, DebugLog.getDebug() );
        }
        final ImageLoadView loadView = new ImageLoadView( session, windowAccess, loadRequest, true );
        RelatedSeriesSearchLauncher.launchRelatedSeriesSearch( session, loadView, parent, relatedRequest, loadType );
    }


    /**
     * Loads the series of the given teaching case for editing, in a cancellable worker.
     * 
     * @param owner the parent window
     * @param module the module giving the session and the case manager
     * @param teachingCase the case to load
     */
    public static void openCaseEditor( Window owner, TeachingFileModule module, final TeachingCase teachingCase )
    {
    	ViewerSession session = ((BasePreference) module).session;
    	SearchSession searchSession = session.searchSession;
 
    	// The worker runs under a cancellable controller with a progress icon and title.
    	WorkerController controller = WorkerControllerUtilities.createCancellableController(
            new TeachingCaseLoadWorker( searchSession, teachingCase, module.caseManager, owner, session ), owner, IconLoader.load( "case-frame.png" ), "Loading Teaching Case to Edit");
        controller.start();
    }
}
