/*
 * Background worker that searches the series of a teaching case and starts loading them. call runs
 * a RelatedSeriesRequest over the case's series UIDs and returns its load set. handleSuccess gives
 * that list to a ProcessingSeriesLoader whose SeriesLoadCollector gets this worker, the list and
 * an empty list for the loaded series. A failure is logged and shown as an error dialog over the
 * parent window.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.Worker;

import SoldeRo.Gui.SearchSession;
import SoldeRo.Search.RelatedSeriesRequest;
import SoldeRo.Search.SearchRequest;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 *  Searches the series of a teaching case and loads them
 */
public final class TeachingCaseLoadWorker implements Worker
{
    private final SearchSession session;
    private final TeachingCase teachingCase;
    private final TeachingCaseManager loadCallback;
    private final Window parentWindow;
    private final ViewerSession connection;
    
	public TeachingCaseLoadWorker( SearchSession session, TeachingCase teachingCase, TeachingCaseManager loadCallback, Window parentWindow, ViewerSession connection )
    {
        this.session = session;
        this.teachingCase = teachingCase;
        this.loadCallback = loadCallback;
        this.parentWindow = parentWindow;
        this.connection = connection;
    }


    public Object call()
        throws Exception
    {
        // The UIDs are copied into a new ArrayList before the request receives them.
        SearchRequest searchRequest = new RelatedSeriesRequest( session, new ArrayList( teachingCase.getSeriesUids() ), true, DebugLog.getDebug() );
        searchRequest.performSearch();
     
        return searchRequest.getLoadSet();
    }


    public void handleCancel()
    {
        // nothing to clean up
    }


    public void handleSuccess( Object result )
    {
        // Expects the list returned by call.
        List loadSet = (List) result;
        ArrayList loadedList = new ArrayList();
        
        // loadedList starts empty and is passed to the collector alongside the full load set.
        SeriesLoadCollector collector = new SeriesLoadCollector( this, loadedList, loadSet );
        ProcessingSeriesLoader loader = new ProcessingSeriesLoader( session, connection, collector );        
        loader.load( loadSet );
    }


    public void handleException( Exception ex )
    {
        DebugLog.exception( "Error occurred loading teaching case series", ex );
        
        String title = "Error Loading Teaching Case";
        String message = title + ".\n" + "Please contact your PACS administrator for assistance.";
        // DEFAULT_OPTION with the error message type gives a dialog with a single confirm button.
        MultiMonitorOptionDialog.showConfirmDialog( parentWindow, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE );
    }


    /**
     * Static readers for the private fields of a given worker.
     */
    public static Window getParentWindow( TeachingCaseLoadWorker worker )
    {
        return worker.parentWindow;
    }


    public static TeachingCase getTeachingCase( TeachingCaseLoadWorker worker )
    {
        return worker.teachingCase;
    }


    public static TeachingCaseManager getLoadCallback( TeachingCaseLoadWorker worker )
    {
        return worker.loadCallback;
    }
}
