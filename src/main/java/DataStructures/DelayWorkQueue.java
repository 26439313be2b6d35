package DataStructures;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A synchronized queue to perform work at a specified time
 */
public class DelayWorkQueue
{
    /**
     * The things to be processed, sorted by process time
     */
    private LinkedList /*<DelayWork>*/ mQueue = new LinkedList();
    /**
     * Beyond this count the latest-scheduled items are dropped on add.
     */
    private int mCapacity;

    /**
     * Holds an object with the time it is to be processed.
     */
    private static class DelayWork
    {
        private final Object mPayload;
        private final long mProcessTime;

        public DelayWork(Object payload, long processTime)
        {
            mPayload = payload;
            // Absolute due time in milliseconds since the epoch.
            mProcessTime = processTime;
        }

        public Object getPayload()
        {
            return mPayload;
        }

        public long getProcessTime()
        {
            return mProcessTime;
        }

        public String toString()
        {
            return new StringBuffer().append(
                    getClass().getName()).append(" ").append(mProcessTime).append(
                    ": ").append(mPayload).toString();
        }
    }

    public DelayWorkQueue()
    {
        // Effectively unbounded, since the list cannot hold Integer.MAX_VALUE items in practice.
        this(Integer.MAX_VALUE);
    }

    /**
     * Constructs a new queue with the given capacity.
     * @param capacity the number of items the which the queue can hold
     */
    public DelayWorkQueue(int capacity)
    {
        mCapacity = capacity;
    }

    /**
     * Returns true if the queue is empty
     * @return true if the queue is empty
     */
    public synchronized boolean isEmpty()
    {
        return mQueue.isEmpty();
    }

    /**
     * Adds work to the queue to be processed immediately
     * @param work the work to add to the queue
     */
    public synchronized void addWork(Object work)
    {
        addWork(work, 0L);
    }
    
    /**
     * Adds work to the queue to be processed in time milliseconds
     * @param work the object to add
     * @param time the time until the object is processed
     */
    public synchronized void addWork(Object work, long time)
    {
        // The delay becomes an absolute time; a very large delay can overflow long and sort first.
        insertSorted(new DelayWork(work, time + System.currentTimeMillis()));
        // Trimming removes from the tail, so the item just added may itself be dropped if it is
        // due last.
        trimQueue();

        // Wakes waiting consumers so they can recheck the head, which may now be due sooner.
        notifyAll();
    }

    /**
     * Trims the queue according to the capacity
     */
    private void trimQueue()
    {
        // The tail holds the latest process times, so the items due last are dropped first.
        while (mQueue.size() > mCapacity) {
            DelayWork dropped = (DelayWork)mQueue.removeLast();
            DebugManager.getDefault().printTrace(
                    new StringBuffer().append("DelayWorkQueue reached capacity ").append(mCapacity).append(
                            ".  Dropping: ").append(dropped.getPayload()).toString());
        }
    }

    /**
     * Inserts the given work in the queue sorted by process time.
     * @param work the work to add
     */
    private synchronized void insertSorted(DelayWork work)
    {
        ListIterator listIterator = mQueue.listIterator();
        while (listIterator.hasNext()) {
            DelayWork currentWork = (DelayWork)listIterator.next();
            // Strict less-than puts new work after existing work with the same time, keeping FIFO
            // order among equals.
            if (work.mProcessTime < currentWork.mProcessTime) {
                // Steps back so add inserts before the later item; with no later item, add appends
                // at the end.
                listIterator.previous();
                break;
            }
        }
        listIterator.add(work);
    }

    /**
     * Returns the next delay work object
     * @return the next work object
     */
    public synchronized Object getWorkInterruptible() throws InterruptedException
    {
        while (true) {

            // If we're empty, wait for an object
            if (mQueue.isEmpty()) {
                // Released by notifyAll in addWork.
                wait();
                continue;
            }

            // Not empty, check and see if we can pull an object
            DelayWork work = (DelayWork)mQueue.get(0);

            // Check whether it is due yet
            long waitTime = work.mProcessTime - System.currentTimeMillis();
            // Rechecked after every wake, since a wait may end early, spuriously, or on new work.
            if (waitTime <= 0) {
                mQueue.removeFirst();
                return work.getPayload();
            }
            
            // Not due yet, so wait for it
            wait(waitTime);
        }
    }

    /**
     * Returns the next delay work object
     * @return the next work object
     */
    public synchronized Object getWork()
    {
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                // Interrupts are swallowed and the wait restarts, so this only returns with a
                // payload.
                return getWorkInterruptible();
            } catch (InterruptedException ie) {
            }
        }
    }
    
    /**
     * Gets all the items in the queue in their order in the queue
     * @return a list of all the items in the queue
     */
    public synchronized List /*<Object>*/ getAllItems()
    {
        List /*<Object>*/ allItems = new ArrayList ();
        for (Iterator iterator = mQueue.iterator(); iterator.hasNext();) {
            DelayWork work = (DelayWork)iterator.next();
            allItems.add(work.getPayload());
        }
        return allItems;
    }
}
