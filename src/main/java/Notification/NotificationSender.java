package Notification;

/**
 * Delivers notifications somewhere: a log, a remote server, or nowhere.
 */
public interface NotificationSender {
    /**
     * Delivering nowhere is allowed, so a notification may be dropped.
     */
    void send(Notification notification);

    void close();
}
