/*
 * Sends exceptions raised while handling GUI events to the debug log and to a viewer session's
 * notifier. The static reportException chooses a session, first from the frame the event came
 * from, then from the registry's first viewer, and passes the exception to that session's handler.
 * handleException logs it and sends a notification that carries the action command. A
 * NullPointerException thrown inside the AWT off-screen image source is dropped before any of
 * this.
 */
package MelvaVo;

import DateUtilities.DateStringBuilder;

import GuiUtilities.Event.ExceptionHandler;

import Notification.NotificationType;
import Notification.Notifier;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

public final class ExceptionReporter implements ExceptionHandler {
	private ViewerSession session;

	public ExceptionReporter(ViewerSession session) {
		this.session = session;
	}

	public final void handleException(EventObject event, String msg, Throwable t, Exception trace) {
		// Stays empty unless the event is an ActionEvent, so the subject then has no command name
		// at its end.
		String commandName = "";
		if (event instanceof ActionEvent) {
			commandName = ((ActionEvent) event).getActionCommand();
			msg += " (handling action " + commandName + ")";
		}
		DebugLog.exception(msg, t);
		if (trace != null) {
			DebugLog.exception("Event fired with the following stack trace:", trace);
		}

		// Notification failures are caught and logged, so reporting one exception cannot throw
		// another out of the handler.
		try {
			String subject = DateStringBuilder.getCurrentDateAndHour() + " " + t.getClass().getName() + " " + "IV_1" + " " + commandName;
			session.notifier.notifyMajorOnlyOnce(subject, msg + ": " + t + "\n" + Notifier.getContext(session.username, t), NotificationType.INTERNAL,
			                                     "IV_1");
		} catch (Throwable ex) {
			DebugLog.exception("Error notifying about previous exception", ex);
		}
	}

	public static void reportException(EventObject event, String msg, Throwable t) {
		if (isOffScreenImageError(t)) {
			return;
		}
		ViewerSession session = null;
		SessionFrame viewerFrame = EventUtil.findFrame(event);
		if (viewerFrame != null && viewerFrame.session != null) {
			session = viewerFrame.session;
		} else {
			// When several sessions exist, the first one in the registry copy is used and the
			// message says so.
			List sessionList = ViewerRegistry.getInstance().copyViewers();
			if (sessionList.size() > 0) {
				session = (ViewerSession) sessionList.get(0);
				if (sessionList.size() > 1) {
					msg += " (notifying to arbitrary server because multiple viewer sessions found)";
				}
			}
		}
		if (session != null) {
			session.exceptionHandler.handleException(event, msg, t, null);
		} else {
			DebugLog.exception(msg, t);
		}
	}

	public static boolean isOffScreenImageError(Throwable t) {
		if (t instanceof NullPointerException) {
			StackTraceElement[] element = t.getStackTrace();
			if (element != null && element.length >= 2) {
				StackTraceElement e0 = element[0];
				StackTraceElement e1 = element[1];
				if (e0 == null || e1 == null) {
					return false;
				}
				// Matches only when the two innermost frames are OffScreenImageSource.sendPixels
				// called from OffScreenImageSource.produce.
				if (e0.toString().startsWith("sun.awt.image.OffScreenImageSource.sendPixels") && e1.toString().startsWith("sun.awt.image.OffScreenImageSource.produce")) {
					return true;
				}
			}
		}
		return false;
	}
}
