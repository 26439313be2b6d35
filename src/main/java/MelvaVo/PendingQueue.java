/*
 * Holds two FIFO queues, one of SeriesEntry items and one of SeriesTask listeners, with every
 * method synchronized on the queue object.
 */
package MelvaVo;

import java.util.LinkedList;

/**
 * Queues of pending series entries and series tasks.
 */
public final class PendingQueue {
    public LinkedList entries = new LinkedList();
    public LinkedList listeners = new LinkedList();

    public synchronized boolean hasEntries() {
        return hasPendingEntries() || hasListeners();
    }

    public synchronized boolean hasPendingEntries() {
        return !entries.isEmpty();
    }

    public synchronized void enqueue(SeriesEntry entry) {
        entries.add(entry);
    }

    /**
     * removeFirst throws NoSuchElementException on an empty queue, so check hasPendingEntries
     * first; the check and the take are separate locked calls.
     */
    public synchronized SeriesEntry dequeue() {
        return (SeriesEntry) entries.removeFirst();
    }

    public synchronized boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public synchronized void queueListener(SeriesTask listener) {
        listeners.add(listener);
    }

    /**
     * Same empty-queue rule as dequeue; check hasListeners first.
     */
    public synchronized SeriesTask takeListener() {
        return (SeriesTask) listeners.removeFirst();
    }

    public synchronized int listenerCount() {
        return listeners.size();
    }

    private PendingQueue() {}

    /**
     * The access argument is ignored; construction just delegates to the private constructor.
     */
    public PendingQueue(PendingQueueAccess pendingqueueaccess)
    {
        this();
    }
}
