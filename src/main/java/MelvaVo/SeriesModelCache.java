/*
 * Caches data models by series UID through weak references, so a cached model can still be garbage
 * collected. Collected references land on a queue that add and get drain first; this drops each
 * one from its UID's list and removes lists that become empty. Both public methods are
 * synchronized, which also guards that cleanup.
 */
package MelvaVo;

import DataModels.DataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class SeriesModelCache {
	
	/**
	 * Keeps its UID because the model it refers to is gone by the time the reference is dequeued.
	 */
	private static final class ReferenceToSeries extends WeakReference {
		
		private final String seriesUid;
		
		ReferenceToSeries(DataModel model, String seriesUid, ReferenceQueue q) {
			
			super(model, q);
			
			this.seriesUid = seriesUid;
		}
		
		final String getSeriesUid() {
			
			return seriesUid;
		}
	}
	
	private final Map modelsBySeries = new HashMap();
	private final ReferenceQueue collectedQueue = new ReferenceQueue();
	
	/**
	 * Appends a new reference, so several models may share one UID; the newest one wins in get.
	 */
	public final synchronized void add(DataModel model) {
		
		expungeStale();
		
		final String seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
		List references = getReferenceList(seriesUid);
		references.add(new ReferenceToSeries(model, seriesUid, collectedQueue));
		modelsBySeries.put(seriesUid, references);
	}
	
	/**
	 * For an unknown UID it returns a new empty list that is not yet in the map; add stores it
	 * with put.
	 */
	private final List getReferenceList(String seriesUid) {
	
		final List references = (List) modelsBySeries.get(seriesUid);
		if (references == null) {
			return new LinkedList();
		}
		return references;
	}
	
	public final synchronized DataModel get(String seriesUid) {
		
		expungeStale();
		
		final List references = getReferenceList(seriesUid);
		if (references.isEmpty()) {
			return null;
		}
		// Find the last model in this list.
		ListIterator i;
		// Walks back from the newest entry: if B was added after A, and B was collected but not
		// yet dequeued, A is returned.
		for (i = references.listIterator(references.size()); i.hasPrevious();) {
			Reference reference = (Reference) i.previous();
			DataModel model = (DataModel) reference.get();
			if (model != null) {
				return model;
			}
		}
		
		return null;
	}
	
	private final void expungeStale() {
		
		for (ReferenceToSeries reference; (reference = (ReferenceToSeries) collectedQueue.poll()) != null;) {
			final List references = getReferenceList(reference.getSeriesUid());
			references.remove(reference);
			if (references.isEmpty()) {
				modelsBySeries.remove(reference.getSeriesUid());
			}
		}
	}
}
