package Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * In addition to the standard components of notification, each notification contains a notification type
 * which identifies the NotificationType for that notification.  To add a new NotificationType, simply add
 * it to the key value list, mapped by the same name as the instance.
 *
 * @see NotificationSeverity
 */
public final class NotificationType {

    //~ Static fields/initializers ---------------------------------------------
    private static final Map mNotificationTypeMap = new HashMap();

    /**
     * The type map must stay declared above these constants, because static initializers run in
     * textual order and each constructor writes into it. The class is final and its only instances
     * are these constants, so identity comparison is valid.
     */
    public static final NotificationType CONFIGURATION =
            new NotificationType("CONFIGURATION");
    public static final NotificationType CLIENT_CONFIGURATION =
            new NotificationType("CLIENT_CONFIGURATION");
    public static final NotificationType DATA_ERROR =
            new NotificationType("DATA_ERROR");
    public static final NotificationType DATABASE =
            new NotificationType("DATABASE");
    public static final NotificationType FILE_IO =
            new NotificationType("FILE_IO");
    public static final NotificationType INFORMATION =
            new NotificationType("INFORMATION");
    public static final NotificationType INTERNAL =
            new NotificationType("INTERNAL");
    public static final NotificationType MEMORY =
            new NotificationType("MEMORY");
    public static final NotificationType NETWORK =
            new NotificationType("NETWORK");
    public static final NotificationType PROTOCOL =
            new NotificationType("PROTOCOL");
    public static final NotificationType SECURITY =
            new NotificationType("SECURITY");
    public static final NotificationType SYSTEM =
            new NotificationType("SYSTEM");
    /**
     * Notifications of this type are skipped when LocalNotificationSender appends to its log file.
     */
    public static final NotificationType APPLICATION_DATA =
            new NotificationType("APPLICATION_DATA");
    public static final NotificationType TRACER =
            new NotificationType("TRACER");

    //~ Instance fields --------------------------------------------------------
    private String mName;

    //~ Constructors -----------------------------------------------------------
    /**
     * Private constructor to safely instantiate a notification type object
     *
     * @param name key mapping to a specific notification type
     */
    private NotificationType(final String name) {
        this.mName = name;
        // Instances register themselves by name, so a repeated name would replace the earlier
        // entry.
        mNotificationTypeMap.put(name, this);
    }

    //~ Methods ----------------------------------------------------------------
    /**
     * Returns the notification type object represented by the string key.
     *
     * @param key the type name
     *
     * @return the type, or null if none is registered under the key
     */
    static NotificationType getInstance(final String key) {
        // Package-private lookup. Returns null for an unknown or null key.
        return (NotificationType) mNotificationTypeMap.get(key);
    }

    /**
     * Returns a string representation of the notification type
     */
    public String toString() {
        // The result includes Object's identity string; getName returns only the name.
        return super.toString() + ": " + this.mName;
    }

    /**
     * Accessor for mName
     *
     * @return the type name
     */
    public String getName() {
        return this.mName;
    }
}
