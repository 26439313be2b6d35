/*
 * Runs image prefetch tasks one step at a time on a single background thread, fed through a
 * WorkQueue whose ImageReaderSelectStrategy reads the current target series through getTarget.
 * setTarget records a new series and raises the interrupt flag, which lets the loop set the
 * current task aside once it has no pending images.
 */
package MelvaVo;

import DataStructures.WorkQueue;

public final class ImageReaderSerializer implements Runnable {
    
    private static ImageReaderSerializer instance = null;
    private final WorkQueue workQueue;
    private volatile boolean interruptRequested;
    private SeriesKey activeTarget;
    private ImagePrefetchTask currentWork = null;
    private Thread thread;
    
    public ImageReaderSerializer() {
        interruptRequested = false;
        workQueue = new WorkQueue(new ImageReaderSelectStrategy(this));
        thread = new Thread(this, "ImageReaderSerializer");
    }
        
    public void addWork(ImagePrefetchTask work) {
        if (work != null) {
            workQueue.addWork(work);
        }
    }
    
    synchronized SeriesKey getTarget() {
        return activeTarget;
    }
    
    public synchronized void interrupt() {
        interruptRequested = true;
    }
    
    public synchronized void setTarget(SeriesKey target) {
        activeTarget = target;
        interrupt();
    }

    private synchronized void clearInterrupt() {
        interruptRequested = false;
    }    
    
    public void run() {
        while (true) {
            processNext();
        }
    }
    
    private void processNext() {
        if (currentWork != null) {
            // A task is swapped out when it has no work left, or when an interrupt is pending and
            // its pending images are done; a task that still has work is put back on the queue
            // rather than dropped.
            if (!currentWork.hasPendingWork() || (interruptRequested && !currentWork.hasPendingImages())) {
                if (currentWork.hasPendingWork()) {
                    workQueue.addWork(currentWork);
                }
                clearInterrupt();
                currentWork = (ImagePrefetchTask)workQueue.getWork();
            }
        } else {
            currentWork = (ImagePrefetchTask)workQueue.getWork();
        }
        currentWork.processNext();
    }

    public static ImageReaderSerializer getInstance() {
        // The worker thread is started only here, so an instance made with the public constructor
        // never runs its loop.
        if (instance == null) {
            instance = new ImageReaderSerializer();
            instance.thread.start();
        }
        return instance;
    }
}
