package ObdaTra;

import java.net.URLConnection;

/**
 * Reads values of HTTP connections.
 */
public class ObdaTra
{
	/** The integer value of a response header; the default when it is missing or not a number. */
	public static int getIntHeader(final URLConnection connection, final String name, final int defaultValue)
	{
		final String value = connection.getHeaderField(name);
		if (value == null)
		{
			return defaultValue;
		}
		try
		{
			// Surrounding whitespace is accepted: " 42 " gives 42, but "4.2" gives the default.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
