/*
 * Creates one shared Debug for the MelvaVo namespace when the class loads, writing to stdout with
 * the WARNING|TRACE key filter, and installs it as the global default. The static methods forward
 * messages to it by severity, and setVerbose widens it to all keys.
 */
package MelvaVo;

import LandeNor.Debug;
import LandeNor.DebugManager;

/**
 * Facade of {@link LandeNor.Debug} for the MelvaVo namespace.
 */
public final class DebugLog
{
	private static final String DEFAULT_KEYS = "ALL";
	private static final String DEFAULT_KEY_FILTER = "WARNING|TRACE";

	private static Debug debug;
	private static boolean verbose = false;

	static {
		debug = new Debug("MelvaVo", "stdout", DEFAULT_KEY_FILTER);
		DebugManager.setGlobalDefault(debug);
	}
	public static Debug getDebug()
	{
		return debug;
	}
	public static void setVerbose(boolean pVerbose)
	{
		// A false argument changes nothing, leaving both the keys and the flag as they are.
		if (pVerbose) {
			debug.resetKeys(DEFAULT_KEYS);
			verbose = pVerbose;
		}
	}

	public static boolean isVerbose()
	{
		return verbose;
	}
	public static void debug(String string)
	{
		debug.printDebug(string);
	}
	public static void trace(String string)
	{
		debug.printTrace(string);		
	}
	public static void warn(String string)
	{
		debug.printWarning(string);
	}
	public static void error(String string)
	{
		debug.printError(string);
	}
	public static void exception(String string, Throwable throwable)
	{
		debug.printException(string, throwable);
	}
}
