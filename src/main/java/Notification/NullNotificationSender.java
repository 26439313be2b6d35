package Notification;

/**
 * A NotificationSender that does nothing.  This is used by clients
 * who wish to not publish notifications.
 * 
 */
public class NullNotificationSender implements NotificationSender {

    /**
     * Does nothing.
     */
    public void send(Notification notification) {
    }
    
    /**
     * Returns immediately since there are no resources to close.
     */
    public void close() {}
    
}
