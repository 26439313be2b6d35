/*
 * Tracks two time-limited queues of study/series entries: a pending list filled from data models
 * by enqueueAll, and an active list filled by touch. New entries are appended at the tail with a
 * fresh timestamp, so each list stays ordered oldest first. Adding a new entry, removing one or
 * letting one expire notifies every registered SelectionHandler with a DataModelEvent. Entries
 * older than their list's TTL (10 minutes pending, 30 seconds active) are dropped on every query,
 * and also by a one-shot Swing Timer that re-arms itself for the next earliest expiry.
 */
package MelvaVo;

import DataModels.DataModel;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

public final class EventBus {
	
	/** Event bus is enabled */
    public static final boolean	ENABLED_ACTIVE = true;
    
	/** pending series with TTL set to 10 min. */
    public static final boolean	ENABLED_PENDING = true;
    public static final int				PENDING_TTL_MS = 600000;
	
	
	/** active series with TTL set to 30 sec. */
	public static final long			ACTIVE_TTL_MS = 30000;


	/**
	 * Entries promoted by touch, oldest first; they carry no DataModel.
	 */
	private LinkedList					activeEntries = new LinkedList();
	/**
	 * At most one outstanding one-shot timer; scheduleExpiry stops the old one before replacing
	 * it.
	 */
	private Timer						expiryTimer;
	/**
	 * Entries added by enqueueModel, oldest first; each keeps its DataModel so removal events can
	 * carry it.
	 */
	private LinkedList					pendingEntries = new LinkedList();
	/**
	 * Copied before each dispatch in fireEvent.
	 */
	private List						listeners = new ArrayList();
	
    /**
     * Makes a series active, or refreshes it. Only a series that was not already active triggers a
     * notification, so repeated touches within 30 seconds just extend its life silently.
     */
    public final void touch(final String studyInstanceUid, final String seriesInstanceUid) {
        final QueueEntry e = new QueueEntry(studyInstanceUid, seriesInstanceUid);
        // A matching pending entry is dropped without any event.
        pendingEntries.remove(e);
        // Removing and re-adding moves the entry to the tail with a new timestamp, which keeps the
        // list age-ordered. QueueEntry equality ignores timestamp and model.
        final boolean added = !activeEntries.remove(e);
        activeEntries.add(e);
        if(added)
        {
	        notifyListeners(
	                	true,  // active
	                    false,  // removing
	                    studyInstanceUid,
	                    seriesInstanceUid);
        }
        expireEntries();
        scheduleExpiry();
    }
    
    /**
     * Get next expired entries delay in ms
     * 
     * @return	next expiration delay
     */
    private int nextExpiryDelay(){
        // MAX_VALUE stands for "no active entry". scheduleExpiry returns early when both lists are
        // empty, so both lists are never empty here.
        int        activeDelay = Integer.MAX_VALUE;

        if (!activeEntries.isEmpty()){
            activeDelay = computeDelay(activeEntries,ACTIVE_TTL_MS);
        }

        if (!pendingEntries.isEmpty()){
            final int pendingDelay = computeDelay(pendingEntries,PENDING_TTL_MS);

            if (pendingDelay < activeDelay){
                return pendingDelay;
            }
        }
        return activeDelay;
    }

    private boolean isIdle()
    {
        return activeEntries.isEmpty() && pendingEntries.isEmpty();
    }
    
    /**
     * Returns the head entry's remaining lifetime, ttl - (now - timestamp); for example, an active
     * entry created 12000 ms ago gives 30000 - 12000 = 18000. The list must be non-empty, since
     * getFirst throws otherwise. The result can be zero or negative once the head is due.
     */
    private static int computeDelay(LinkedList pList, long pTtlMs){
        int        activeDelay;
        final QueueEntry firstEntry = (QueueEntry) pList.getFirst();

        activeDelay =
            (int)(pTtlMs - System.currentTimeMillis()	+ firstEntry.timestamp);
        return activeDelay;
    }
    
    /**
     * Returns true, if the data model is active
     * 
     * @param model - data model
     * @return	true, if the data model is active
     */
	public final boolean isActive(final DataModel model) {
	    // Effectively a series match: containsEntry ignores the study UID whenever the model has a
	    // series UID.
	    return containsModel(model, activeEntries);
	}

	public final boolean isActiveStudy(String studyInstanceUID) {
        // A null series UID makes containsEntry scan by study instead.
        return containsEntry(studyInstanceUID, null, activeEntries);
    }
	
    private boolean hasActive(String studyInstanceUID, String seriesInstanceUID) {
        return containsEntry(studyInstanceUID, seriesInstanceUID, activeEntries);
    }

    private boolean isActiveSeries(String serieslInstanceUID) {
        return containsEntry(null, serieslInstanceUID, activeEntries);
    }

    private boolean isPendingSeries(String serieslInstanceUID) {        
        return containsEntry(null, serieslInstanceUID, pendingEntries);
    }

    public final boolean isPending(final DataModel model) {
        return containsModel(model, pendingEntries);
    }

    /**
     * Drops every pending entry of the study and fires one removal event for each.
     */
    public final void removePendingStudy(final String studyInstanceUid) {
        removeEntry(studyInstanceUid, false);
    }

    /**
     * Matches on study UID. Every match is removed, and all of them are announced once the list has
     * been walked.
     */
    private void removeEntry(final String uid, final boolean fromActive){
        final LinkedList list = fromActive ? activeEntries : pendingEntries;
        final List removed = new ArrayList();

        for(final Iterator iter = list.iterator(); iter.hasNext();){
            final QueueEntry entry = (QueueEntry) iter.next();

            // uid must be non-null, or this throws.
            if (uid.equals(entry.studyUid)){
                iter.remove();

                removed.add(entry);
            }
        }
        // Events are fired only after the walk. A listener that queries the bus triggers
        // expireEntries, which could modify the list under the live iterator.
        for(final Iterator it = removed.iterator(); it.hasNext();){
            final QueueEntry entry = (QueueEntry) it.next();

            // fromActive doubles as the activated flag of the removal event.
            fireEvent(fromActive, true,entry.studyUid, entry.seriesUid, entry.model);
        }
    }

    /**
     * Linear scan that matches on series UID alone and ignores the study. Entry series UIDs must
     * be non-null.
     */
    private static QueueEntry findBySeries(List pList, String pUid){
        for(final Iterator it = pList.iterator(); it.hasNext();){
            final QueueEntry entry = (QueueEntry) it.next();

            if (entry.seriesUid.equals(pUid)){
                return entry;
            }
        }
        return null;
    }

    
    /**
     * Checks if the data model is in the given series list
     * 
     * @param model - The data model to check in the list
     * @param pList - list of series entries
     * @return True, if contained
     */
    private boolean containsModel(final DataModel model, List pList)
    {
        // Both UIDs are read as String properties. A model without a series UID falls back to the
        // study-only scan.
        final String seriesInstanceUid =
		        (String)model.getProperty(DicomAttribute.SeriesInstanceUID);

	    return containsEntry(
	            (String)model.getProperty(DicomAttribute.StudyInstanceUID),
	            seriesInstanceUid,
	            pList);
    }

    
    /**
     * Check if series list contains the studyInstanceUID and seriesInstanceUID 
     */
    private boolean containsEntry(
        String            studyInstanceUID,
        String            seriesInstanceUID,
        List            pList){

        // Pruning before every lookup keeps stale entries out of the answer even if the timer has
        // not fired yet. This may itself fire removal events.
        expireEntries();
        
        // When a series UID is given it takes precedence, and the study UID is not checked.
        if (null != seriesInstanceUID)
        {
            return containsSeries(pList, seriesInstanceUID);
        }
        else
        {
            for(final Iterator it = pList.iterator(); it.hasNext();){
                final QueueEntry entry = (QueueEntry) it.next();
                
                if (entry.studyUid.equals(studyInstanceUID))
                {
                    return true;
                }
            }
            return false;
        }
    }

    
    private boolean containsSeries(List pList, String pUid){
        return (findBySeries(pList, pUid) != null);
    }

    /**
     * Adds {@link DataModel} to the pending series.
     */
    public final void enqueueAll(final List models){

        // Fires one event per genuinely new series, then expires and reschedules once for the
        // whole batch.
        for (final Iterator it = models.iterator();it.hasNext();){
            final DataModel model = (DataModel) it.next();

            enqueueModel(model);
        }
        expireEntries();
        scheduleExpiry();
    }

    /**
     * Adds {@link DataModel} to the pending series.<br>
     * Every new model notifies a listeners.
     * 
     * @param model - The pending series {@link DataModel}
     */
	private void enqueueModel(final DataModel model){
        final String           seriesInstanceUid =
            (String)model.getProperty(DicomAttribute.SeriesInstanceUID);
        final String           studyInstanceUid =
            (String)model.getProperty(DicomAttribute.StudyInstanceUID);

        final QueueEntry       e = new QueueEntry(model,studyInstanceUid, seriesInstanceUid);
        // Re-enqueueing a known series replaces it at the tail with the new model and timestamp,
        // and fires no event.
        final boolean newEntry = !pendingEntries.remove(e);

        pendingEntries.add(e);

        if (newEntry){
	        // activated=false marks this as a pending, not active, addition.
	        fireEvent(false, false,studyInstanceUid,
	            seriesInstanceUid,model);
        }
	}

    /**
     * Removes expired entries
     */
    private void expireEntries(){
          // Pending entries are expired before active ones, and each expired entry fires a removal
          // event.
          expireList(pendingEntries, PENDING_TTL_MS, false);
          expireList(activeEntries,ACTIVE_TTL_MS,true);
    }

    private void expireList(LinkedList pList, long pTTlMs,boolean fromActive){

        while (pList.size()>0){
            final long             timestamp =
                            ((QueueEntry) pList.getFirst()).timestamp;

            // An entry exactly TTL old counts as expired. For example, with a 30000 ms TTL a head
            // 31000 ms old is removed, while the next one at 29000 ms ends the loop.
            if ((System.currentTimeMillis() - timestamp) < pTTlMs){
                // Entries are ordered by age, so the remaining ones are not expired yet.
                break;
            }
            final QueueEntry       entry =
                                            (QueueEntry) pList.removeFirst();

            fireEvent(fromActive, true,
            	entry.studyUid,entry.seriesUid, entry.model);
        }
    }

    private void scheduleExpiry(){

        // Expiring first ensures the delay is computed from a live head rather than from an entry
        // already past its TTL.
        expireEntries();
        if (isIdle()){
            // Do not create further timers when no entries are in the list.
            return;
        }

        // Clamps a zero or negative delay (a head reaching its TTL during the computation) to 1
        // ms. The int cast is safe because both TTLs fit in an int.
        final int delay = Math.max(1, nextExpiryDelay());

        // Without stopping the old timer, every touch or enqueue would leave one more timer
        // queued.
        if (expiryTimer != null){
            expiryTimer.stop();
        }

        final ActionListener             listener =
											new ActionListener(){
											public final void actionPerformed(final ActionEvent e){
										        
										        // Runs on the Swing event thread. It expires due
										        // entries and arms the next timer, and the chain
										        // ends once both lists are empty.
										        scheduleExpiry();
										    }
										};

        expiryTimer = new Timer(delay, listener);
        expiryTimer.setRepeats(false);
        expiryTimer.start();
    }

    
    private void notifyListeners(final boolean activated, final boolean removed,
        final String studyInstanceUid, final String seriesInstanceUid){
        // Events from touch carry no DataModel.
        fireEvent(activated, removed, studyInstanceUid, seriesInstanceUid, null);
    }

    private void fireEvent(final boolean activated, final boolean removed,
        final String pStudyUid, final String pSeriesUid, final DataModel pModel)
    {
        // The snapshot lets a handler add or remove listeners while the event is being dispatched.
        final List tmp = new ArrayList(listeners);

        // The third argument passes the inverse of activated, so it is true for pending-side
        // events.
        final DataModelEvent event =
            new DataModelEvent(
                    this,
                    removed,
                    !activated,
                    pStudyUid,
                    pSeriesUid,
                    pModel);

        for (final Iterator it = tmp.iterator();it.hasNext();)
        {
            ((SelectionHandler) it.next()).handle(event);
        }
    }

    
    

    public final void addListener(final SelectionHandler listener)
    {
        listeners.add(listener);
    }

    public final void removeListener(final SelectionHandler listener)
    {
        // Removal relies on the listener's equals and removes only the first match.
        listeners.remove(listener);
    }
}
