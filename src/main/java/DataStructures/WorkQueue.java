package DataStructures;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A synchronized queue of things to process
 */
public class WorkQueue
{
    /**
     * Sentinel compared by identity; get methods return it once the queue is closed and drained.
     */
    public static final Object SHUTDOWN_CONSUMER = new Object();
    
    /**
     * The thing to be processed
     */
    private LinkedList /*<Object>*/ mQueue = new LinkedList();
    private int mCapacity = Integer.MAX_VALUE;
    private boolean mClosed = false;
    /**
     * Chooses which queued item is removed next; the default takes the head, giving FIFO.
     */
    private WorkQueueSelectStrategy mSelectStrategy = new DefaultSelectStragegy();

    /**
     * Constructs a new queue with default capacity
     */
    public WorkQueue()
    {
    }

    /**
     * Constructs a new queue with the given capacity.
     * @param capacity the number of items the which the queue can hold
     */
    public WorkQueue(int capacity)
    {
        mCapacity = capacity;
    }

    /**
     * Constructs a new queue with the given selection strategy.
     * @param strategy a strategy for providing work items
     */
    public WorkQueue(WorkQueueSelectStrategy strategy)
    {
        mSelectStrategy = strategy;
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
     * Closes the queue.  Once the remaining work is drained, this causes the get methods to return a
     * "SHUTDOWN_CONSUMER" object and allows the producer to properly shutdown the consumer threads as they indicate
     * they want more work.
     */
    public synchronized void close()
    {
        mClosed = true;
        // Wakes every waiting consumer so each can see the closed flag and receive
        // SHUTDOWN_CONSUMER.
        notifyAll();
    }

    /**
     * Adds work to the queue returning true if successful
     * @param work the work to add to the queue
     * @return true if the work was added successfully, false if the add failed due to the queue being closed or the
     * the queue was full
     */
    public synchronized boolean addWork(Object work)
    {
        //noinspection SimplifiableIfStatement
        if (!mClosed && (mQueue.size() < mCapacity)) {
            // Adds are refused once closed, but queued work is still handed out before shutdown.
            mQueue.addLast(work);

            notifyAll();
            return true;
        }
        return false;
    }

    /**
     * Returns the next work object
     * @return the next work object
     */
    public synchronized Object getWorkInterruptible() throws InterruptedException
    {
        // If we're empty and the queue is open, wait for an object
        while(!mClosed && mQueue.isEmpty()) wait();

        // return SHUTDOWN_CONSUMER if we are closed and there is no more work
        if (mClosed && mQueue.isEmpty()) {
            return SHUTDOWN_CONSUMER;
        }

        // The strategy gets a read-only view so it cannot change the queue; its index must be in
        // range or remove throws.
        int index = mSelectStrategy.getWorkIndex(Collections.unmodifiableList(mQueue));
        return mQueue.remove(index);
    }

    /**
     * Returns the next work object
     * @return the next work object
     */
    public synchronized Object getWork()
    {
        while (true) {
            try {
                return getWorkInterruptible();
            } catch (InterruptedException ie) {
                // Keep trying
            }
        }
    }

    private static class DefaultSelectStragegy
            implements WorkQueueSelectStrategy
    {
        /**
         * For the specified queue, returns the index of the next object to pull.
         * @param queue the queue to pull data from
         * @return the index of the object to return
         */
        public int getWorkIndex(List queue)
        {
            return 0;
        }
    }
}
