package MelvaVo;

/**
 * A vanilla exception carrying a text message.
 */
public final class ImageLoadException extends Exception {
	/**
	 * Create a new <code>ImageLoadException</code> with the given message.
	 *
	 * @param s
	 *        a text message
	 */
	public ImageLoadException(final String s) {
		// Only a message is stored; there is no cause.
		super(s);
	}
}
