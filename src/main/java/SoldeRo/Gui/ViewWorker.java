/*
 * Works out which series of a view set to open and hands the result to a SeriesViewer. construct
 * looks up series locations, then either views all selected series or, on the offline path, asks
 * the user whether to view the online part and whether to start retrieving offline studies; it
 * records the outcome in mSeriesToView or mErrorMessage. finished passes that outcome to the
 * viewer, restores the cursor and queues the optional callback. Both paths end in workerFinished,
 * which sets the flags that waitUntilFinished waits on and isDataLoaded reports.
 */
package SoldeRo.Gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SwingWorker;

import SoldeRo.Data.Study;
import SoldeRo.Retrieve.OfflineManager;
import SoldeRo.Retrieve.Retriever;
import SoldeRo.Search.LocationFinder;
import SoldeRo.View.LoadRequestType;
import SoldeRo.View.SeriesViewer;
import SoldeRo.View.ViewSet;
import SoldeRo.View.ViewSetLoader;

import StringUtilities.StringCheck;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ViewWorker extends SwingWorker {
    
    private SearchSession mSession;
    private Window mParentWindow;
    private ViewSet mViewSet;
    private SeriesViewer mSeriesViewer;
    private Retriever mRetriever;
    private LoadRequestType mLoadRequestType;
    private RetrievalStatusListener mRetrievalStatusListener;
    
    /**
     * Null means there is nothing to load; otherwise it holds either every selected series or only
     * the online ones.
     */
    private List mSeriesToView;

    private boolean mFinished = false;
    private boolean mDataLoaded = false;

    /**
     * When true, offline retrieval is handled by a ViewSetLoader instead of a visible status
     * window.
     */
    private boolean mLoadWhenDataComesOnline = false;
    
    /**
     * When true, the online subset is loaded without asking the user.
     */
    private boolean mAlwaysLoadAvailable = false;
    
    private String mErrorMessage = null;
    
    /**
     * Queued with EventQueue.invokeLater at the end of finished; null, as the shorter constructor
     * passes, skips it.
     */
    private final Runnable mInvokeWhenFinished;
    
    public ViewWorker(
            SearchSession session, 
            Window parentWindow,
            ViewSet viewSet,
            SeriesViewer seriesViewer, 
            LoadRequestType loadRequestType,
            Retriever retriever,
            RetrievalStatusListener retrievalStatusListener,
            boolean loadWhenDataComesOnline,
            boolean alwaysLoadAvailable,
            Runnable invokeWhenFinished) {
        super();
        mSession = session;
        mParentWindow = parentWindow;
        mViewSet = viewSet;
        mSeriesViewer = seriesViewer;
        mLoadRequestType = loadRequestType;
        mRetriever = retriever;
        mRetrievalStatusListener = retrievalStatusListener;
        mLoadWhenDataComesOnline = loadWhenDataComesOnline;
        mAlwaysLoadAvailable = alwaysLoadAvailable;
        mInvokeWhenFinished = invokeWhenFinished;
    }

    /**
     * Uses the defaults: no loading on arrival, always ask before viewing the available subset,
     * and no callback.
     */
    public ViewWorker(
            SearchSession session, 
            Window parentWindow,
            ViewSet viewSet,
            SeriesViewer seriesViewer, 
            LoadRequestType loadRequestType,
            Retriever retriever,
            RetrievalStatusListener retrievalStatusListener) {
        this(session, parentWindow, viewSet, seriesViewer, loadRequestType, retriever, retrievalStatusListener, false, false, null);
    }
    
    public Object construct() {
        try {
            // The wait cursor set here is reset only in finished.
            mParentWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // A true result means all selected series are viewed; any other result goes to the
            // offline path, which may leave mSeriesToView null.
            if(LocationFinder.updateSeriesWithLocationInfo(mSession, mViewSet.getSelectedSeries(), mRetrievalStatusListener)) {
                mSeriesToView = mViewSet.getSelectedSeries();
            } else {
                handleOfflineCase();
            }
            return null;
        } catch (LocationFinder.SeriesMoverClientException smce) {
            // Clearing the series makes finished show mErrorMessage instead of loading anything.
            mSeriesToView = null;
            mErrorMessage = "Error getting series locations: " + smce.getMessage();
            GlobalState.error(mErrorMessage, smce);
            return null;
        } catch (RuntimeException re) {
            // Releases threads blocked in waitUntilFinished before the exception propagates, with
            // mDataLoaded computed from whatever mSeriesToView holds.
            workerFinished();
            throw re;
        }
    }
    
    public void finished() {
        try {
            // Loaded series take precedence over an error; if both are absent, for example when
            // the user declines to view, nothing is shown.
            if(mSeriesToView != null) {
                mSeriesViewer.loadSeries(mSeriesToView, mLoadRequestType);
            } else if(!StringCheck.isStringBlank(mErrorMessage)) {
                mSeriesViewer.showError(mErrorMessage);
            }
        } finally {
            // Inside finally, so waiters are woken and the cursor restored even if loadSeries or
            // showError throws.
            workerFinished();
            mParentWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if(mInvokeWhenFinished != null) {
                EventQueue.invokeLater(mInvokeWhenFinished);
            }
        }
    }
    
    private void workerFinished() {
        synchronized(this) {
            // Derived at the moment the worker ends: a declined prompt leaves mSeriesToView null,
            // so this becomes false.
            mDataLoaded = mSeriesToView != null;
            mFinished = true;
            notifyAll();
        }
    }

    private void handleOfflineCase() {
        // Short-circuits: when every offline study is already being retrieved, the retrieval
        // question is skipped, but retrieval is still requested with a new handler.
        if(alreadyRetrievingStudies() || retrievalAcknowledged()) {
            // Runs before retrieval starts, so the view-available prompt comes before any status
            // window.
            handleOnlineSubset();
            OfflineManager.retrieveOfflineSubset(
                    mViewSet.getOfflineStudies(), 
                    mRetriever, 
                    createRetrievalHandler());
        } else {
            handleOnlineSubset();
        }
    }

    private boolean retrievalAcknowledged() {
        int choice =  MultiMonitorOptionDialog.showConfirmDialog(
                mParentWindow, 
                "Not all images are online.\nWould you like to retrieve images from archive?\n(Retrieval may take a few minutes)", 
                "Retrieve offline images?", 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.WARNING_MESSAGE);
        return JOptionPane.YES_OPTION == choice;
    }
    
    private RetrievalHandler createRetrievalHandler() {
        RetrievalHandler handler;
        // A status window is shown and centred on the parent only when data is not to be loaded on
        // arrival; the window itself then acts as the handler.
        if(mLoadWhenDataComesOnline) {
            handler = new ViewSetLoader(mViewSet, mRetriever, mSeriesViewer, mLoadRequestType);
        } else {
            StudyRetrieveStatus status = new StudyRetrieveStatus("Retrieving offline data", mSession, mViewSet, mRetriever, mSeriesViewer);
            GuiUtilities.centerWindowOnParent(mParentWindow, status);
            status.setVisible(true);
            handler = status;
        }
        return handler;
    }

    private void handleOnlineSubset() {
        List onlineSeries = mViewSet.getOnlineSeries();
        // With no online series, or a No answer, mSeriesToView keeps its previous value.
        if(!onlineSeries.isEmpty()) {
            if(mAlwaysLoadAvailable) {
                mSeriesToView = onlineSeries;
            } else {
                int choice = MultiMonitorOptionDialog.showConfirmDialog(
                        mParentWindow, 
                        "View available images?", 
                        "View available images?", 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE);
                if(JOptionPane.YES_OPTION == choice) {
                    mSeriesToView = onlineSeries;
                }
            }
        }
    }
    
    private boolean alreadyRetrievingStudies() {
        // Returns false at the first study not being retrieved; with three offline studies of
        // which two are being retrieved, the result is false. An empty list gives true.
        for(Iterator it = mViewSet.getOfflineStudies().iterator(); it.hasNext(); ) {
            Study study = (Study) it.next();
            if(!mRetriever.isStudyBeingRetrieved(study)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isDataLoaded() {
        return mDataLoaded;
    }
    
    protected synchronized void waitUntilFinished() throws InterruptedException {
        // Loops so a wakeup before workerFinished has run goes back to waiting.
        while(!mFinished) {
            wait();
        }
    }
}
