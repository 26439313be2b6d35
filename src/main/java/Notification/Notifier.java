package Notification;

import DataStructures.WorkQueue;

import GalmeVik.LocalHost;

import java.net.URL;
import java.util.Hashtable;

/**
 * Keeps one process-wide instance for getInstance plus factory methods for local, remote,
 * sender-supplied and null notifiers; the factories never touch the singleton.
 */
public class Notifier {
 
    /**
     * Placeholder versions used by the no-argument getInstance when no real versions are known.
     */
    static final String 
		UNKNOWN_APPLICATION_VERSION = "UNKNOWN_APPLICATION_VERSION",
		UNKNOWN_PACS_VERSION		= "UNKNOWN_PACS_VERSION";
		
	/**
	 * Capacity of each remote queue; once it is full, RemoteNotificationSender drops new
	 * notifications instead of blocking.
	 */
	private static final int NOTIFICATION_QUEUE_SIZE = 10;
		
	private static Notifier 
		mInstance = null;
		  
	/**
	 * Keys already reported by notifyOnlyOnce; entries are never removed, so each key is reported
	 * at most once for the life of this instance.
	 */
	private Hashtable         mUniqueKeys = new Hashtable();
	private String            mSubsystem;
	private String            mPacsVersion;
    private String            mAppVersion;
    private String            mHostname;
	private NotificationSender 	mSender;
	
	/**
	 * Creates or returns a singleton notifier local to this host.  An initial call
	 * to this method on a given JVM will specify the subsystem, pacs, and app
	 * versions for the lifetime of the JVM.
	 * Subsequent calls will ignore the parameters.
	 * 
     */
    public static synchronized Notifier getInstance(String subsystem, String pacsVersion, String appVersion) {
        // Only the first call's arguments take effect; later calls with a different subsystem or
        // versions still get the first instance.
        if (mInstance == null) {
            mInstance = createLocalNotifier(subsystem, pacsVersion, appVersion);
		}
		return mInstance;
    }
	
	/**
	 * Creates or returns a singleton notifier local to this host.  The default subsystem
	 * used is "UNKNOWN_SUBSYSTEM".
	 * 
     */
    public static synchronized Notifier getInstance() {
        // Takes the same lock as the three-argument overload, so a first call from here fixes the
        // placeholder values for the JVM.
        return getInstance("UNKNOWN_SUBSYSTEM",
				UNKNOWN_PACS_VERSION, UNKNOWN_APPLICATION_VERSION);
	}
	
	static Notifier createLocalNotifier(String subsystem,
			String pacsVersion, String appVersion) {
		
	    Notifier notifier = new Notifier(LocalHost.getLongName(), subsystem,
				pacsVersion, appVersion);
		notifier.setNotificationSender(new LocalNotificationSender());
		return notifier;
	}
	
	/**
	 * Returns a Notifier based on a {@link NotificationSender} that sends
	 * notifications to a network location.  Note that if multiple Notifier
	 * instances are created using the same URL, a separate thread will
	 * be created to handle each Notifier instance.
     */
	public static Notifier createRemoteNotifier(String subsystem,
			String pacsVersion, String appVersion,
			URL url) {
		
	    // The hostname is the local long name, as in the other factories.
	    Notifier notifier = new Notifier(LocalHost.getLongName(), subsystem, pacsVersion, appVersion);
		WorkQueue queue = new WorkQueue(NOTIFICATION_QUEUE_SIZE);
		// Each call starts its own daemon worker thread and queue, even when the URL matches an
		// earlier notifier.
		Thread t = new RemoteNotificationWorker(url, queue);
	
		NotificationSender sender = new RemoteNotificationSender(queue);
		notifier.setNotificationSender(sender);
		// The sender is attached before the thread starts, so the worker has a queue to read as
		// soon as it runs.
		t.start();	
       
		return notifier;
	}
	
	/**
	 * Returns a Notifier based on the specified sender.
	 */
	public static Notifier createNotifier(String subsystem,
			String pacsVersion, String appVersion,
			NotificationSender sender) {
		
        Notifier notifier = new Notifier(LocalHost.getLongName(), subsystem, 
                pacsVersion, appVersion);
		notifier.setNotificationSender(sender);
       
		return notifier;
	}
	
	/**
	 * Returns a notifier that does nothing.
	 * 
     */
	public static Notifier createNullNotifier() {
        // Every field is null, so getters return null; notifications are still built but the
        // sender discards them.
        Notifier n = new Notifier(null, null, null, null);
        n.setNotificationSender(new NullNotificationSender());
        return n;
    }
    
    Notifier (String host, String subsystem, String pacsVersion, String appVersion) {
        mHostname = host;
        mSubsystem = subsystem;
        mPacsVersion = pacsVersion;
        mAppVersion = appVersion;
    }
    
    /**
     * Leaves mSender null; notify, close and the other send methods throw NullPointerException
     * until setNotificationSender is called.
     */
    public Notifier() {
    }
    
    
    /**
     * Closes all resources associated with this Notifier.
     */
    public void close() {
        // For remote notifiers this closes the queue, which ends the worker thread.
        mSender.close();
        
    }
    /**
     * Sets the notification sender for this instance.  
     */
    void setNotificationSender(NotificationSender sender) {
		mSender = sender;
	}
    
    String getSubsystem() {
        return mSubsystem;
    }
    
    String getAppVersion() {
        return mAppVersion;
    }
    
    String getPacsVersion() {
        return mPacsVersion;
    }
    
    String getHostname() {
        return mHostname;
    }
    
    void setHostname(String hostname) {
        mHostname = hostname;
    }
    
    public void registerShutdown() {
		// Runs during JVM shutdown; with a remote sender the message is only queued, and the
		// daemon worker may not post it before the process exits.
		Thread t = new Thread() {
			public void run() {
				notifyMessage("Application exiting.", NotificationType.INFORMATION, "DEFAULT_NOTIFICATION_ID");
			}
		};
		
		Runtime.getRuntime().addShutdownHook(t);
	}
    
    /**
     * Convenience method for notify(NotificationSeverity...).
     */
    public void notifyMessage(String description,
			NotificationType type, String NotificationId) {
        notify(NotificationSeverity.MESSAGE, description, type, NotificationId);
    }
    
    /**
     * Convenience method for notify(NotificationSeverity...).
     */
    public void notifyMinor(String description,
			NotificationType type, String NotificationId) {
        notify(NotificationSeverity.MINOR, description, type, NotificationId);
    }
    
    /**
     * Convenience method for notify(NotificationSeverity...).
     */
    public void notifyMajor(String description,
			NotificationType type, String NotificationId) {
        notify(NotificationSeverity.MAJOR, description, type, NotificationId);
    }
    
    /**
     * Convenience method for notify(NotificationSeverity...).
     */
    public void notifyCritical(String description,
			NotificationType type, String NotificationId) {
        notify(NotificationSeverity.CRITICAL, description, type, NotificationId);
    }
    
  
    /**
     * Convenience method for notifyOnlyOnce(NotificationSeverity...).
	 */
	public void notifyMessageOnlyOnce(String key, String description,
			NotificationType type, String NotificationId) {
		notifyOnlyOnce(NotificationSeverity.MESSAGE, key, description, type, NotificationId);
	}

    /**
     * Convenience method for notifyOnlyOnce(NotificationSeverity...).
     */
	public void notifyMinorOnlyOnce(String key, String description,
			NotificationType type, String NotificationId) {
		notifyOnlyOnce(NotificationSeverity.MINOR, key, description, type, NotificationId);
	}
    
    /**
     * Convenience method for notifyOnlyOnce(NotificationSeverity...).
     */ 
	public void notifyMajorOnlyOnce(String key, String description,
			NotificationType type, String NotificationId) {
		notifyOnlyOnce(NotificationSeverity.MAJOR, key, description, type, NotificationId);
	}
    
    /**
     * Convenience method for notifyOnlyOnce(NotificationSeverity...).
     */
	public void notifyCriticalOnlyOnce(String key, String description,
			NotificationType type, String NotificationId) {
		notifyOnlyOnce(NotificationSeverity.CRITICAL, key, description, type, NotificationId);
	}
    
	/**
	 * Notifies that some action was attempted.
	 * 
	 * @param actionName         the name of the action taken
	 * @param success            whether the action was successful
	 * @param dataIdentifier     uid of the data being operated on
	 * @param dataType           type of data being operated on
	 * @param source             source of the data
	 * @param destination        destination of the data
	 * @param NotificationId     identifier of the notification
	 */
	public void notifyTracer(String actionName, boolean success,
            String dataIdentifier, String dataType, String source,
            String destination, String NotificationId) {
        
        // Tracer notifications must not go to a RemoteNotificationSender, which rejects them with
        // IllegalArgumentException.
        Notification n = new TracerNotification (this, mSubsystem, actionName, 
                NotificationId, success, dataIdentifier, dataType, 
                source, destination);
        
        notify(n);
		
	}
	
	/**
	 * Statistics are not reported; this method does nothing.
	 */
	public void notifyStatistics(String statisticName, boolean success,
			String dataIdentifier, String dataType, String source,
			String destination, float value, String NotificationId) {
	}

    /**
     * Notifies generic application data
     * @param description
     * @param NotificationId
     */
    public void notifyApplicationData(String description,
            String NotificationId) {
        Notification n = new Notification(this, mSubsystem, 
                NotificationSeverity.APPLICATION_DATA, description,
                    NotificationType.APPLICATION_DATA, NotificationId,
                            TransferMode.PROTECTED);
        // Sent with PROTECTED transfer mode, while notify(severity, ...) always uses NORMAL.
        mSender.send(n);
    }
    
	/**
     * Notifies that something has occurred.
	 * 
	 * @param severity        the severity of this notification
     * @param description     the Notification text
     * @param NotificationId  a unique string identifying this notification
	 */
	public void notify (NotificationSeverity severity, String description,
            NotificationType type, String NotificationId) {
        
        mSender.send(createNotification(severity, description, type, NotificationId));
    }
    
	public void notify (Notification n) {
        mSender.send(n);
    }
    
    public Notification createNotification (NotificationSeverity severity, String description,
            NotificationType type, String NotificationId) {
        
        return new Notification(this, mSubsystem, severity, description, type,
                                    NotificationId, TransferMode.NORMAL);
    }
    
	/**
     * Outputs a notification if it hasn't been already.
     * 
     * @param severity          the severity of the notification
     * @param key               a key for uniqueness; must be unique for this host and JVM
     * @param description       the Notification text 
	 * @param NotificationId    a unique string identifying this notification
     */
	public synchronized void notifyOnlyOnce (NotificationSeverity severity,
			String key, String description,
            NotificationType type, String NotificationId) {
        
		// Synchronized so two threads passing the same key cannot both get past this check.
		if (mUniqueKeys.containsKey(key))
			return;
		
		// The key is recorded before sending, so it counts as reported even if the send throws.
		mUniqueKeys.put(key, new Integer(1));
		notify(severity, getUniqueDescription(description, key),
				type, NotificationId);
	}
	
	private String getUniqueDescription(String description, String key) {
		String separator = " ";
		
		// A description ending in a newline already separates the key tag, so no space is added;
		// e.g. "disk full" with key "K" gives "[UNIQUE] disk full [key: K]".
		if (description.endsWith("\n"))
			separator = "";
		
		StringBuffer b = new StringBuffer();
		b.append("[UNIQUE] ");
		b.append(description);
		b.append(separator);
		b.append("[key: ");
		b.append(key);
		b.append("]");
		
		return b.toString();
	}
	
	public static String getMessage(String headline, String user, Throwable e) {
		StringBuffer b = new StringBuffer();
		b.append(headline).append("\n");
		b.append(getContext(user, e));
	
		return b.toString();
	}
	
	public static String getContext(String user, Throwable e) {
		StringBuffer b = new StringBuffer();
			b.append("(user:").append(user).append(") ");
		// A null exception message appears as the text "null"; a null e throws
		// NullPointerException.
		b.append(e.getMessage()).append("\n");
		b.append(getContext(e));
		
		return b.toString();
	}
	
	public static String getContext(Throwable e) {
		StringBuffer b = new StringBuffer();
		StackTraceElement[] trace = e.getStackTrace();
		
		if (trace.length == 0) {
			return "(no stack trace)\n";
		}

		// print the exception stack trace -- range checks are for small stack traces
		int i = 0;
		// The first three frames are always printed, or fewer when the trace is shorter.
		for (i = 0; i < Math.min(3, trace.length); i++) {
			b.append(trace[i]).append('\n');
		}

		// If the top frame is native, one more frame is printed so that some Java caller appears
		// in the output.
		if (trace[0].isNativeMethod() && i < trace.length)
			b.append(trace[i++]).append('\n');

		// skip past SDK code if we have to (e.g., Exception constructor calls)
		int skipCount = 0;
		// Stops one before the last frame, so the final frame is never counted as skipped.
		for (; i < trace.length - 1; i++) {
			String name = trace[i].getClassName();
			if (name.startsWith("java.") || name.startsWith("javax.")
					|| name.startsWith("com.sun.")
					|| name.startsWith("sun.")) {
				skipCount++;
			}
			else {
				break;
			}
		}

		int floor = 7;
		// More than two consecutive JDK frames collapse into one summary line; with two or fewer,
		// i moves back so they print normally and floor grows to make room. For example, skipCount
		// 2 rewinds i by 2 and allows 9 frames.
		if (skipCount > 2) {
			b.append("[... skipped ").append(skipCount)
					.append(" stack frames of java/sun code ...]\n");
		}
		else {
			i -= skipCount;
			floor += skipCount;
		}

		int maxprint = 0;
	
		// Prints at most floor frames after the skipped or rewound section.
		for (; i < trace.length && maxprint < floor; i++, maxprint++)
			b.append(trace[i]).append("\n");

		// Counts the frames left out of the printout, including those cut off by the floor limit.
		int remaining = trace.length - i;
		if (remaining > 0)
			b.append("[... skipped ").append(remaining)
					.append(" remaining stack frames ...]\n");
	
		return b.toString();
	}
	
	/**
	 * Manual demo: the three getInstance calls return the same instance, so "JJ" and "KK" are
	 * ignored and everything reports under "TEST_JAVA".
	 */
	public static void main(String[] args) {
		System.out.println("Testing...!");
		
	
		Notifier o = Notifier.getInstance("TEST_JAVA",
				"PACS-3-4-1-P107", "NOTIFIER-VER-3-3-6-P1-B1");
        o.registerShutdown();
		
		String tt = "Description; This is a long hints message.\n\tPlease be sure to follow <<here>> these steps:"
			+ "\n\t1. Here\n\t2. There";
		
		o.notifyMessage(tt, NotificationType.SECURITY, "DEFAULT_NOTIFICATION_ID");
		
		Notifier j = Notifier.getInstance("JJ",
                "PACS-3-4-1-P107", "NOTIFIER-VER-3-3-6-P1-B1");
        
		j.notifyMajor("New Description for Major", NotificationType.INFORMATION,
		        "NOTIFIER_TEST_1");
        Notifier k = Notifier.getInstance("KK",
                "PACS-3-4-1-P107", "NOTIFIER-VER-3-3-6-P1-B1");
        k.notifyMajor("Another Description for Major", NotificationType.INFORMATION,
                "NOTIFIER_TEST_1");
        
        o.notifyMessage("New notification system without hints", NotificationType.SECURITY,
                "NOTIFIER_TEST_1");
        
        o.notifyTracer("deleted study", true, "1.2.3.4.5.66666.7777",
                "SerInsUID", "devmod1", "devmod2", "NOTIFIER_TEST_2");

        String key = "UNIQUE_KEY_AE_TITLE";
		// Only this first call is sent; the next three reuse the key and return without sending,
		// whatever their severity.
		o.notifyMessageOnlyOnce(key, "This is the only one that will show up",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");
		
		o.notifyMinorOnlyOnce(key, "2222 This won't show since it's been reported already",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");
		
		o.notifyMajorOnlyOnce(key, "3333 This won't show since it's been reported already",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");
		
		o.notifyMessageOnlyOnce(key, "4444 This won't show since it's been reported already",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");


		o.notifyMessage("Hello this is a test with no hints and prepend PREPEND",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");
		
		o.notifyMessage("Hello this is another test with no hints and prepend PREPEND",
                NotificationType.SECURITY, "NOTIFIER_TEST_1");
	}
}
