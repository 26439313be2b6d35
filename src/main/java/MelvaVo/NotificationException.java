package MelvaVo;

import Notification.NotificationSeverity;
import Notification.NotificationType;

/** 
 * An exception based on {@link Exception} that merges information 
 * from an exception and an associated error message together.
 */
public final class NotificationException extends Exception {
   /** The notification type of this exception. */
   public final NotificationType type;
   /** The associated details of the error this object wraps. */
   public final String details;
   /** The severity */
   public final NotificationSeverity severity;
   /** The message of the exception cause. */
   public final String causeMessage;

   /**
    * Constructs this object with a specific type, details, and underlying cause.
    *
    * @param exceptionMsg    The exception's message.
    * @param exceptionCause  The original exception cause.
    * @param _type           The notification type of this object.
    * @param _details        The associated details object.
    */
   public NotificationException(String exceptionMsg, Exception exceptionCause, NotificationType _type, String _details) {
      // The cause is not chained with initCause; only its stack trace and message are copied onto
      // this exception.
      super(exceptionMsg);
      // exceptionCause must not be null, or this line throws a NullPointerException.
      setStackTrace(exceptionCause.getStackTrace());
      type = _type;
      details = _details;
      // Severity is always MAJOR; no constructor argument sets it.
      severity = NotificationSeverity.MAJOR;
      causeMessage = exceptionCause.getMessage();
   }

   /** @return Return the notification type of this exception. */
   public final NotificationType getType() { return type; }

   /** @return Get the associated details object of the error the exception wraps - may be <code>null</code>. */
   public final String getDetails() { return details; }

   /**
    * @return the severity of this exception.
    * @see Notification.NotificationSeverity
    */
   public final NotificationSeverity getSeverity() { return severity; }
   
   /** @return the message of this exception's cause. */
   public final String getCauseMessage() { return causeMessage; }
}
