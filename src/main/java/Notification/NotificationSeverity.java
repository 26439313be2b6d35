package Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification Severity is an enumeration class.  To add a new NotificationSeverity, simply add it to the
 * key value list, mapped by the same name as the instance.
 *
 * @see NotificationType
 * @see Notifier
 */
public class NotificationSeverity {
    /**
     * This map must stay declared above the constants, because static initializers run in textual
     * order and each constructor writes into it. If it were declared below, class initialization
     * would fail.
     */
    private static Map mSeverityMap = new HashMap();

    public static final NotificationSeverity MESSAGE =
            new NotificationSeverity("MESSAGE");
    public static final NotificationSeverity MINOR =
            new NotificationSeverity("MINOR");
    public static final NotificationSeverity MAJOR =
            new NotificationSeverity("MAJOR");
    public static final NotificationSeverity CRITICAL =
            new NotificationSeverity("CRITICAL");
    public static final NotificationSeverity APPLICATION_DATA =
            new NotificationSeverity("APPLICATION_DATA");
    public static final NotificationSeverity TRACER =
            new NotificationSeverity("TRACER");

    private String mName;

    /**
     * Returns the notification severity object represented by the string key.
     *
     * @param key the severity name
     * @return the severity, or null if none is registered under the key
     */
    public static NotificationSeverity getInstance(final String key) {
        // Returns null for an unknown or null key.
        return (NotificationSeverity) mSeverityMap.get(key);
    }

    /**
     * Private constructor to safely instantiate a notification severity object
     *
     * @param name The key mapping to a severity level for this object
     */
    private NotificationSeverity(final String name) {
        this.mName = name;
        // Instances register themselves by name, so a repeated name would replace the earlier
        // entry.
        mSeverityMap.put(name, this);
    }

    /**
     * Outputs a string representation of the NotificationSeverity object
     */
    public String toString() {
        // The result includes Object's identity string; use getName for the plain name.
        return super.toString() + ": " + this.mName;
    }

    /**
     * Returns the name of the severity
     *
     * @return the severity name
     */
    public String getName() {
        return this.mName;
    }

}
