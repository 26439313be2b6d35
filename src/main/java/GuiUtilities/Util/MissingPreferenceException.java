package GuiUtilities.Util;

/**
 * Thrown when a section or value that must be in the preferences is not there.
 */
public class MissingPreferenceException extends Exception
{
	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public MissingPreferenceException(String message)
	{
		super(message);
	}
}
