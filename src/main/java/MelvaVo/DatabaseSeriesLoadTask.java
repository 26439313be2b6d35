/*
 * Loads one series whose images come from a data model and the local database. run passes the
 * task's location to load(item), which stores the model, registers the series with the host's
 * store, locks its directory, builds a processor and reports success or failure to the host. The
 * no-argument load needs that stored model: it merges the series' database instances into it and
 * wraps the result in a reader.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.SeriesLocation;

import SolneRix.DicomSeriesHeader;
import SolneRix.SolneRixException;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseSeriesLoadTask extends SeriesTask {
	
	private SeriesLoadHost host;
	private DataModel model;
	
	public DatabaseSeriesLoadTask(SeriesLoadHost host, SeriesLocation location) {
		
        super(location);
		this.host = host;
    }

    public void run() {
    	
		load((DataModelSeriesLocation) super.location);
    }
    
    public final void load(DataModelSeriesLocation item) {
    	
		DicomSeries series = null;
		
		final String seriesUid = item.getSeriesUid();
		
		try {
			// Kept in a field because the no-argument load merges database instances into this
			// model; until this line runs the field is null.
			this.model = item.dataModel;
			SeriesProcessor proc;
			
			series = host.getSeriesStore().addSeries(new DataModelWrapper(model), item);
			if (!series.lockDirectory()) {
				DebugManager.getDefault()
					.printWarning("Failed to acquire series directory lock -- images may be missing");
			}
			proc = this.fetch();
			this.host.onSeriesLoaded(1, proc, item);
		} catch(Throwable t) {
			// Any Throwable, memory exhaustion included, is logged and turned into a failure
			// callback instead of escaping run.
			final String prefix;
			if (t instanceof OutOfMemoryError) {
				prefix = "Out of memory (RAM). Cannot load series ";
			} else {
				prefix = "Cannot load series ";
			}
			final String message = prefix + seriesUid;
			DebugManager.getDefault().printException(message, t);
			this.host.onSeriesFailed(message, item);
		} finally {
			// Runs on success and failure alike; series stays null if addSeries threw, so nothing
			// is released then.
			if (series != null) {
				series.releaseViewReference();
			}
		}
    }
    
	public final SeriesProcessor load()
		throws DicomException, LocalDatabaseException, IOException, SolneRixException {
		
		final String seriesUid = super.location.getSeriesUid();
		
		final Collection file = new LocalDatabaseAccess().findInstances(seriesUid);
		final List merged = DicomObjectMerger.mergeAll(model, new ArrayList(file));
		
		final DicomSeriesReader reader = this.createReader(new DicomSeriesHeader(merged, true));
		// Report any incomplete messages that might be attached to this series.
		final String incomplete = reader.takeIncompleteMessage();
		if (incomplete != null) {
			final String message = new StringBuffer()
				.append("Series ")
				.append(seriesUid)
				.append(": ")
				.append(incomplete)
				.toString();
			DicomObjectMerger.postInternalMessage(host.getMessageTarget(), message);
		}
		
		return reader;
	}
	
	/**
	 * Overridable factory for the reader that the no-argument load returns.
	 */
	public DicomSeriesReader createReader(DicomSeriesHeader header)
		throws IOException, DicomException, SolneRixException {
		
		return new DicomSeriesReader(header);
	}
}
