/*
 * Gathers series UIDs as an export target and, when its result is asked for, stores one
 * outgoing-series record per UID for a single DICOM destination. loadSeries and loadImage only
 * append a UID and advance the meter. getResult hands the list to sendSeries, which runs
 * createOutgoingSeries with the PENDING state through CallableUtilities and opens the task manager
 * window on success. The records share one creation date and the session's username. Failed saves
 * are counted and reported together.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeter;

import SolneRix.DicomSeriesHeader;

import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SeriesSendTask implements ExportTarget {
	
    private ViewerSession context;

    private final DicomServerConfig destination;
    /**
     * Filled in call order; duplicates are kept, so repeated calls for one series give one record
     * per call.
     */
    private List seriesUids = new ArrayList();
    

    public SeriesSendTask(final DicomServerConfig destination, final ViewerSession context) {
        this.context = context;
        this.destination = destination;
    }

    /**
     * Starts the send of every collected UID; the value returned is always null.
     */
    public final Object getResult() throws DicomSizeException {
        sendSeries(seriesUids);
        return null;
    }

    public final Callable createTask() {
        return null;
    }
    
    public final void loadSeriesSet(final Set seriesLimits, final DicomSeriesHeader seriesHdr, 
            final DicomSeries in, final ProgressMeter pm) throws DicomSizeException {
    }

    public final void loadSeries(final DicomSeriesHeader seriesHdr, final ProgressMeter pm) 
        throws DicomSizeException {
        seriesUids.add(seriesHdr.getSeriesInstanceUid());
        // Advances the meter by the header's object count, whereas loadImage advances it by one.
        pm.advanceMeter(seriesHdr.getDicomObjects().size());
    }

    public final void loadImage(final DicomSeries dicomSeries, final DicomSeriesHeader seriesHdr, 
            final ProgressMeter pm) throws DicomSizeException {
       seriesUids.add(dicomSeries.seriesInstanceUid);
       pm.advanceMeter(1.0);
    }
    
    
    public final void setTimeout(final long timeout) { }
    
    public final boolean isCancelled() { return false; }

    /**
     * The Callable writes the records, and handleSuccess then opens the task manager window; both
     * are run with the event-thread invoker.
     */
    private void sendSeries(final List uids) {
    	CallableUtilities.execute(new Callable() {
    		public final Object call() throws Exception {
            	SeriesSendTask.this.createOutgoingSeries(OutgoingSeries.PENDING, uids);
				return null;
    		}
    	}, new CallAdapter() {
    		private SeriesSendTask task;
    		
    		public final void handleSuccess(final Object result) {
    			TaskManagerFacade.showWindow();
        	}
    	}, Invoker.EVENT_THREAD_INVOKER);
    }

    public final void createOutgoingSeries(final SendState state, final List list) {
		// One timestamp is shared by every record written in this call.
		final Date date = new Date();
		int failureCount = 0;
    	final OutgoingSeriesStore database = new OutgoingSeriesStore();
		final Iterator iterator = list.iterator();
		
		while (iterator.hasNext()) {
			final String uid = (String) iterator.next();
			
			final OutgoingSeries series = new OutgoingSeries();
			series.setProperty(OutgoingSeries.State, state);
			series.setProperty(OutgoingSeries.CreatedBy, context.username);
			series.setProperty(OutgoingSeries.CreatedOn, date);
			
			series.setProperty(DicomAttribute.SeriesInstanceUID, uid);
			series.setProperty(OutgoingSeries.DestinationDescription, destination.serverDescription);
			series.setProperty(OutgoingSeries.DestinationAeTitle, destination.aeTitle);
			series.setProperty(OutgoingSeries.DestinationHost, destination.hostname);
			series.setProperty(OutgoingSeries.DestinationPort, new Integer(destination.port));
		 	
		 	// A failed save is counted and logged, and the loop moves on to the next UID.
		 	try {
				database.saveSeries(series);
			} catch (LocalDatabaseException exception) {
			    failureCount++;
			    String errorMessage = "Error creating OutgoingSeries for series " + uid + 
					" with destination " + destination.serverDescription + " (AE Title " + 
					destination.aeTitle + ")";
			    DebugManager.getDefault().printException(errorMessage, exception);
			}
		}
		
        // Reports one total, e.g. three failed saves out of five give "Error sending 3 series to"
        // followed by the destination's display name.
        if (failureCount > 0) {
            String message = "Error sending " + failureCount + " series to " + 
                destination.getDisplayName() + "\n Please contact your PACS administrator.";
            ErrorNotifier.getInstance().recordError(context, message);  
        }		
        
        // The service is reloaded for PENDING even when some saves failed; other states skip the
        // reload.
        if (state == OutgoingSeries.PENDING) 
            DicomServiceClient.reloadService();
    }
}
