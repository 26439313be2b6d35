package GuiUtilities.Dialog;

/**
 * Checks the validity of a value and returns an appropriate error message.
 */
public interface ValueValidator
{
	/**
	 * Returns null or an empty string for a valid entry, otherwise the message shown under the
	 * field.
	 */
	String validateValue( String entry );
}
