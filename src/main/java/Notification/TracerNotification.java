/*
 * Represents a traced action as a Notification fixed to TRACER severity and type and PROTECTED
 * transfer, adding a success flag and the data identifier, type, source and destination.
 * Notifier.notifyTracer builds it with the action name as its description.
 */
package Notification;

/**
 * An extension of {@link Notification} representing a request tracer operation.
 */
public class TracerNotification extends Notification {
    
    private boolean mSuccess;
    private String  mDataId, mDataType, mSource, mDestination;
    
    public TracerNotification(Notifier notifier, String subsystem,
            String description, String notificationId,
            boolean success, String dataIdentifier, String dataType, 
            String source, String destination) {
        
        super(notifier, subsystem, NotificationSeverity.TRACER,
                description, NotificationType.TRACER, notificationId, TransferMode.PROTECTED);
        
        mSuccess = success;
        mDataId = dataIdentifier;
        mDataType = dataType;
        mSource = source;
        mDestination = destination;
    }

    /**
     * Returning true makes RemoteNotificationSender.send reject this notification with an
     * IllegalArgumentException, so a remote notifier cannot carry tracers.
     */
    public boolean isTracer() {
        return true;
    }
    
    /**
     * Tracer notifications are not logged.
     */
    boolean shouldLog() {
        return false;
    }
    
    public String getDescription() {
        // For example, description "deleted study" with success true yields "deleted study, action
        // succeeded : true".
        StringBuffer b = new StringBuffer().append(super.getDescription());
        b.append(", action succeeded : ").append(mSuccess);
        return b.toString();
    }
    
    public String getDataId() {
        return mDataId;
    }
    
    public String getDataType() {
        return mDataType;
    }
    
    public String getDestination() {
        return mDestination;
    }
    
    public String getSource() {
        return mSource;
    }
    
    public boolean isSuccess() {
        return mSuccess;
    }
    
}
