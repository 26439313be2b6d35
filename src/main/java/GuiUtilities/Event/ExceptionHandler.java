package GuiUtilities.Event;

import java.util.EventObject;

/**
 * Handles an exception that was thrown in an event listener.
 */
public interface ExceptionHandler
{
	/**
	 * Event occurrs asynchronously to the code that fired the event. Thus the stackTrace
	 * exception additionally holds the stack trace of the specific fireEvent call that
	 * triggered the specified error.
	 */
	public void handleException( EventObject event, String message, Throwable error, Exception stackTrace );
}
