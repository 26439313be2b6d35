package CaltaLor;

import LandeNor.Debug;

/**
 * Wrapper on the Debug class that adds a string prefix to each message.
 */
public class PrefixLog
{
	//-------------------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------------------

	/**
	 * Constructor.
	 * @param debug The Debug object to delegate to.
	 * @param prefix The prefix string.
	 */
	public PrefixLog (Debug debug, String prefix)
	{
		mDebug = debug;
		mPrefix = prefix;
	}

	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	/**
	 * Print a debug message.
	 * @param message The message.
	 */
	public void debug (String message)
	{
		// The prefix is joined straight onto the message with no separator, so any spacing or
		// punctuation must be part of the prefix itself.
		mDebug.printDebug (mPrefix + message);
	}

	/**
	 * Print a trace message.
	 * @param message The message.
	 */
	public void trace (String message)
	{
		mDebug.printTrace (mPrefix + message);
	}

	/**
	 * Print an error message.
	 * @param message The message.
	 * @param throwable The throwable. If this parameter is null, then the stack
	 * will not be dumped.
	 */
	public void error (String message, Throwable throwable)
	{
		// The error line is printed before the stack trace so the prefixed context comes first in
		// the output; a null throwable prints the message alone.
		mDebug.printError (mPrefix + message);

		if (throwable != null)
		{
			mDebug.printStackTrace (throwable);
		}
	}

	//-------------------------------------------------------------------------
	// private members
	//-------------------------------------------------------------------------

	private final Debug mDebug;
	private final String mPrefix;
}
