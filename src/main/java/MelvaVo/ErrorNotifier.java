/*
 * Keeps one process-wide, in-memory log of LogEntry objects. When a severity, type and help key
 * are all supplied, it also raises the notice through the session's Notifier. Every public entry
 * point ends in addNotification. They differ only in whether a synthetic exception supplies the
 * stack for Notifier.getMessage, whether a once-only key is passed, and the seen flag handed to
 * refreshAll. After each entry is stored, the given session refreshes, or every registered session
 * does when none is given.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import Notification.NotificationSeverity;
import Notification.NotificationType;
import Notification.Notifier;

import java.util.ArrayList;
import java.util.Iterator;

public final class ErrorNotifier {

	/**
	 * Created lazily by getInstance; every caller shares the one notifications list.
	 */
	private static ErrorNotifier instance;
	private ArrayList notifications = new ArrayList();
	
	private ErrorNotifier() { }
	
	public static ErrorNotifier getInstance() {
		if(instance == null) {
			instance = new ErrorNotifier();	
		}
		
		return instance;	
	}
	
	/**
	 * Passes seen as false. notifyWithStack is the same call with seen true.
	 */
	public final void notify(final ViewerSession session, final String text, final String user, 
	        final NotificationSeverity severity, final NotificationType type, final String help) {
		notifyWithCause(session, text, user, new Exception("Synthetic stack trace"), severity, type, help);
	}
	
	/**
	 * Reads session.username, so session must not be null on this path; the throwable only feeds
	 * the text built by Notifier.getMessage.
	 */
	private void notifyWithCause(final ViewerSession session, final String text, final String user, 
	        final Throwable throwable, final NotificationSeverity severity, final NotificationType type, final String help) {		
		addNotification(session, text, Notifier.getMessage(user, 
				session.username, throwable), null, severity, type, help, false);
	}

	public final void notifyWithStack(final ViewerSession session, final String text,
			final String user, final NotificationSeverity severity, 
			final NotificationType type, final String help) {
	    notifyWithException(session, text, user, new Exception("Synthetic stack trace"),
				severity, type, help);
	}

	public final void notifyWithException(final ViewerSession session, final String text,
			final String user, final Throwable throwable, 
			final NotificationSeverity severity, 
			final NotificationType type, final String help) {
		addNotification(session, text, Notifier.getMessage(user, session.username, throwable), 
				null, severity, type, help, true);
	}

	/**
	 * onceOnly becomes the key passed to Notifier.notifyOnlyOnce; a null key falls back to an
	 * ordinary notify inside addNotification.
	 */
	public final void notifyOnlyOnce(final ViewerSession session, final String text, 
	        final String user, final String onceOnly, final NotificationSeverity severity, 
	        final NotificationType type, final String help) {
	    notifyOnlyOnceWithException(session, text, user, new Exception("Synthetic stack trace"), 
	            onceOnly, severity, type, help);
	}
	
	public final void notifyOnlyOnceWithException(final ViewerSession session, final String text,
			final String user, final Throwable throwable, final String onceOnly, 
			final NotificationSeverity severity, final NotificationType type, final String help) {
		addNotification(session, text, Notifier.getMessage(user, session.username, throwable), 
				onceOnly, severity, type, help, true);
	}
	
	/**
	 * With severity, type and help all null, only the log changes and no Notifier is called. A
	 * null session is allowed here and refreshes every registered session.
	 */
	public final void recordError(final ViewerSession session, final String message) {
		addNotification(session, message, null, null, null, null, null, true);
	}
	
	public final void recordInfo(final ViewerSession session, final String message) {
		addNotification(session, message, null, null, null, null, null, false);
	}
	
	/**
	 * Notifies the user that there is not enough memory to open the given series.
	 * @param session
	 * @param seriesHdr may be null
	 */
	public final void notifyInsufficientMemory(final ViewerSession session, 
	        final SeriesHeader seriesHdr) {
		StringBuffer text = new StringBuffer();
		String insufficientMemoryMessage = "\nYour computer does not have enough memory to load large studies.\n";
		String suggestionMessage = "Try to load one series at a time or view a smaller series.\n";
		StringBuffer errorMessage = new StringBuffer("Insufficient memory to load series: ");
		String seriesUid = "";
		
		text.append(insufficientMemoryMessage);
		text.append(suggestionMessage);
		
		// With a header, the user text and the logged detail both name the patient, study and
		// series; without one, only the unknown-UID placeholder goes into the detail.
		if (seriesHdr != null) {
			seriesUid = seriesHdr.getSeriesInstanceUid();
			String patientName = seriesHdr.getPatientName();
			String patientId = seriesHdr.getPatientId();
			String studyDescription = seriesHdr.getStudyDescription();
			String studyNumber = seriesHdr.getStudyId();
			String seriesDescription = seriesHdr.getSeriesDescription();
			String seriesNumber = seriesHdr.getSeriesNumber();
			int imageCount = seriesHdr.getNumberOfImages();

			text.append("   Patient " + patientName + "(" + patientId + ")\n");
			text.append("   Study  #" + studyNumber + ": " + studyDescription + "\n");
			text.append("   Series #" + seriesNumber + ": " + seriesDescription + " (" + imageCount + " images)\n");
			
			errorMessage.append("series UID " + seriesUid + ", ");
			errorMessage.append("patient ID " + patientId + ", ");
			errorMessage.append("accession number " + seriesHdr.getStudyAccessionNumber());
			
		} else {
			errorMessage.append("(unknown series UID)");
		}
		
		text.append("\nInsufficient memory - unable to open series " + seriesUid);
		// Divides the byte count twice by 1024 to give megabytes, e.g. 2147483648 becomes 2048.
		errorMessage.append(" (reported physical memory: " + 
		        (ViewerManager.getInstance().physicalMemory / 1024 / 1024) + " MB)");

		// Goes through notifyWithStack, so the notice is stored with seen true and raised as MAJOR
		// under MEMORY with help key IV_10.
		notifyWithStack(session, text.toString(), 
		        errorMessage.toString(), NotificationSeverity.MAJOR, 
		        NotificationType.MEMORY, "IV_10");	
	}
	
	private void addNotification(final ViewerSession session, final String text, final String user, 
	        final String onceOnly, final NotificationSeverity severity, final NotificationType type, 
	        final String help, final boolean seen) {    
		
	    LogEntry logEntry = new LogEntry(text);
		// The Notifier is called only when all three of severity, type and help are present; if
		// any is null, the entry stays in the log alone.
		if (severity != null && type != null && help != null) {
			// user is already the text built by Notifier.getMessage, so the notice shows it
			// instead of text whenever it is present.
			final String message = (user==null)? text : user;
			final Notifier notifier = session.notifier;
			
			if (onceOnly == null) {
				notifier.notify(severity, message, type, help); 
			} else {
			    notifier.notifyOnlyOnce(severity, onceOnly, message, type, help);
			} 
		}
		
		// The entry is marked important if either test holds: the severity is CRITICAL or the type
		// is PROTOCOL.
		if (severity == NotificationSeverity.CRITICAL || type == NotificationType.PROTOCOL){
			logEntry.important = true; 
		}
		
		// The entry is added before detail and origin are set; those fields are then filled on the
		// same stored object.
		notifications.add(logEntry);
		
		if (session != null) {
			logEntry.detail = session.getOrganizationCode();
			logEntry.origin = session.username;
			session.refreshAll(seen);
		} else {
			// Without a session, no detail or origin is recorded, and every registered session
			// refreshes with the same seen flag.
			Iterator iter = ViewerRegistry.getInstance().iterator();
			while (iter.hasNext()) {
				((ViewerSession)iter.next()).refreshAll(seen);
			}
		}
	}
	
	public final Iterator getNotifications() { return notifications.iterator(); }
	
	/**
	 * Clears the notifications and calls resetWindows() on every ViewerSession in the SessionRegistry.
	 *
	 */
	public final void clearNotifications() {
		// Empties the log and resets windows, whereas resetAll only flushes windows and keeps the
		// log.
		notifications.clear();
		Iterator iter = ViewerRegistry.getInstance().iterator();
		while (iter.hasNext()) ((ViewerSession)iter.next()).resetWindows();
	}
	
	public static void resetAll() {
		Iterator iter = ViewerRegistry.getInstance().iterator();
		while (iter.hasNext()) ((ViewerSession)iter.next()).flushWindows();
	}
	
	/**
	 * True if the log holds any notification.
	 */
	public final boolean hasNotifications() {
		return notifications.size() > 0;
	}
	
	public final boolean hasUnseen() {
		// Returns true at the first entry whose read flag is false; an empty log gives false.
		for (LogEntry l : (ArrayList<LogEntry>)notifications) {
			if (l.read == false) {
				return true;	
			}	
		}
		
		return false;
	}
}
