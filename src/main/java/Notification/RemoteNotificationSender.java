package Notification;

import DataStructures.WorkQueue;

import LandeNor.Debug;
import LandeNor.DebugManager;

/**
 * A NotificationSender that queues notifications for delivery to a
 * remote web service.  The operation is asynchronous.
 * 
 */
public class RemoteNotificationSender implements NotificationSender {
    
    private WorkQueue mQueue;
    
    /**
     * Creates a new sender using the specified queue.
     */
    public RemoteNotificationSender(WorkQueue queue) {
        mQueue = queue;
    }

    /**
     * Queues the specified notification for delivery and returns immediately.
     */
    public void send(Notification notification) {
        // Tracers are refused here, not queued, so they never reach the worker.
        if (notification.isTracer())
            throw new IllegalArgumentException("tracer notifications not handled");
        
        Debug dbg = DebugManager.getDefault();
        dbg.printTrace("Queuing remote notification " + notification.getNotificationId());
        // A false return means the bounded queue is full; the notification is dropped with a
        // warning and the caller is not blocked.
        if (!mQueue.addWork(notification)) {
            dbg.printWarning("Remote notification queue full -- dropping notification");
        }
        
    }
    
    public void close() {
        mQueue.close();  // this causes the worker thread to terminate.
    }

}
