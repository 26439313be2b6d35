package Notification;

import DateUtilities.DateStringBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One notification. The host name and local timestamp are captured at construction; the other
 * fields make up equality.
 */
public class Notification {

    //~ Static fields/initializers ---------------------------------------------
    private static final SimpleDateFormat DATE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    //~ Instance fields --------------------------------------------------------
    private Notifier mNotifier;
    private String mHostname;
    private String mSubsystem;
    private NotificationSeverity mSeverity;
    private String mDescription;
    private NotificationType mNotificationType;
    private String mNotificationId;
    private TransferMode mTransferMode;
    private Date mLocalTimestamp;

    //~ Constructors -----------------------------------------------------------
    /**
     * Creates a notification; the host name is taken from the notifier and the timestamp is the current time.
     *
     * @param notifier
     * @param subsystem
     * @param severity
     * @param description
     * @param type
     * @param notificationId
     * @param transferMode
     */
    public Notification(final Notifier notifier, final String subsystem, final NotificationSeverity severity,
                        final String description, final NotificationType type, final String notificationId,
                        final TransferMode transferMode) {
        mNotifier = notifier;
        // The host name is copied once from the notifier, whereas the application and PACS
        // versions are read from the notifier on each call. A null notifier throws here.
        mHostname = mNotifier.getHostname();
        mSubsystem = subsystem;
        mSeverity = severity;
        mDescription = description;
        mNotificationType = type;
        mNotificationId = notificationId;
        mTransferMode = transferMode;
        // The timestamp is the moment of construction, not the moment of sending.
        mLocalTimestamp = new Date();
    }

    //~ Methods ----------------------------------------------------------------
    /**
     * {@link Notification} objects are considered equal if each of their attributes match. Attributes are: subsystem,
     * severity, description, type, notificationId, and transferMode. <br/><br/> Note, that if the objects are equal,
     * their hashcode will also be equal. <br/><br/>
     *
     * @param o
     *
     * @return
     */
    public boolean equals(final Object o) {
        // This test also returns false for null.
        if (!(o instanceof Notification)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        final Notification n = (Notification) o;
        // Notifier, host name and timestamp are excluded, so notifications created at different
        // times with equal fields compare equal. A null field in this object throws
        // NullPointerException.
        return ((mSubsystem.equals(n.mSubsystem))
        && (mSeverity.equals(n.mSeverity))
        && (mDescription.equals(n.mDescription))
        && (mNotificationType.equals(n.mNotificationType))
        && (mNotificationId.equals(n.mNotificationId))
        && (mTransferMode.equals(n.mTransferMode)));
    }

    /**
     * Generates a hashcode by XOR'ing the hashcodes of each of the attributes. Attributes are:<br/> subsystem, severity,
     * description, type, notificationId, and transferMode
     *
     * @return int
     */
    public int hashCode() {
        // Uses the same six fields as equals, so equal objects hash equally. The description can
        // change through setDescription, which changes this value.
        return (mSubsystem.hashCode()
                ^ mSeverity.hashCode()
                ^ mDescription.hashCode()
                ^ mNotificationType.hashCode()
                ^ mNotificationId.hashCode()
                ^ mTransferMode.hashCode());
    }

    /**
     * Returns the notifier object associated with the notification
     *
     * @return
     */
    public Notifier getNotifier() {
        return mNotifier;
    }

    // Tracer notifications override this to return true.
    boolean isTracer() {
        return false;
    }

    boolean shouldLog() {
        // Types are singletons without an equals override, so identity comparison is correct here.
        return (mNotificationType != NotificationType.APPLICATION_DATA);
    }

    /**
     * Description: returns the subsystem of the notification.
     *
     * @return Returns a string containing the notification subsystem.
     */
    public String getSubsystem() {
        return mSubsystem;
    }

    /**
     * Description: Returns the application version reported by the notifier
     *
     * @return A string containing the application version.
     */
    public String getAppVersion() {
        return mNotifier.getAppVersion();
    }

    /**
     * Description: returns the PACS version
     *
     * @return Returns a string containing the PACS server version.
     */
    public String getPacsVersion() {
        return mNotifier.getPacsVersion();
    }

    /**
     * Description: returns the severity of the notification
     *
     * @return Returns the notification severity.
     */
    public NotificationSeverity getSeverity() {
        return mSeverity;
    }

    /**
     * Description: returns the description of the notification
     *
     * @return Returns a string containing the description of the current notification.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Description: returns the notification type
     *
     * @return
     */
    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    /**
     * Description: Returns the notification Id
     *
     * @return
     */
    public String getNotificationId() {
        return mNotificationId;
    }

    /**
     * Description: returns the transfer mode of the notification
     *
     * @return
     */
    public TransferMode getTransferMode() {
        return mTransferMode;
    }

    /**
     * Description: Allows notification send methods to access hostname
     *
     * @return
     */
    public String getHostname() {
        return mHostname;
    }

    /**
     * Description: Allows notification send methods to access the local time stamp
     *
     * @return Date
     */
    public Date getTimestamp() {
        return mLocalTimestamp;
    }

    /**
     * Returns the local time stamp formatted as yyyy-MM-dd HH:mm:ss.SSS
     */
    public String getFormattedLocalTime() {
        // The time is formatted in the JVM's default time zone using a single static formatter
        // shared by all instances.
        return DATE_FORMAT.format(mLocalTimestamp);
    }

    public String getFormattedGmtTime() {
        // The conversion to GMT is done by DateStringBuilder from the same local timestamp.
        return DateStringBuilder.formatDate(DateStringBuilder.getDateTimeGmtMs(mLocalTimestamp));
    }

    /**
     * Changing the description changes equals and hashCode for this object.
     */
    void setDescription(final String description) {
        mDescription = description;        
    }

}
