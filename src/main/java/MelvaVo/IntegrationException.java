package MelvaVo;

/**
 * <code>IntegrationException</code> is thrown when an error occurs when 
 * integrating with another system such as Pro Medicus. 
 */
public final class IntegrationException extends Exception {

	/**
	 * Creates a <code>IntegrationException</code> with a message.
	 */
	public IntegrationException(String message) {
		super(message);
	}

	/**
	 * Creates a <code>IntegrationException</code> with an underlying cause.
	 */
	public IntegrationException(ProMedicusCall cmd, Throwable t) {
		// The message includes the call's toString so the failing command can be identified. The
		// cause is kept for its stack trace.
		super("Error invoking Pro Medicus: " + cmd.toString(), t);
	}
	

}
