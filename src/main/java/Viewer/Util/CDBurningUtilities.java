/*
 * Exposes native CD recorder queries, eject and burn as static methods, and drives them from the
 * command line. main prints usage when given no arguments, starts an interactive loop for "shell",
 * and otherwise runs the arguments as a single command. Both paths dispatch through runCommand,
 * which matches the first token case-insensitively and prints each native result.
 */
package Viewer.Util;

import StringUtilities.ToString;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CDBurningUtilities
{
	static
	{
		System.loadLibrary("MelvaVoJNI");  // Native library name is platform dependent. Windows: MelvaVoJNI.dll, Linux: libMelvaVoJNI.so
	}

	public static native boolean hasRecordableDrive();
	public static native boolean hasMedia();
	public static native boolean isMediaRecordable();
	public static native String getBurnFolderPath();
	public static native long getFreeMediaSpace();
	public static native String getRecorderDriveLetter();
	public static native boolean eject();
	public static native int burn(String volLable);

	private static void printUsage()
	{
		System.out.println("Options:");
		System.out.println("  hasRecordableDrive, hasMedia");
		System.out.println("  isMediaRecordable, getBurnFolderPath");
		System.out.println("  getFreeMediaSpace, getRecorderDriveLetter");
		System.out.println("  eject, burn");
		System.out.println("Shell:");
		System.out.println("  shell, exit, help");
	}

	/**
	 * Unrecognized commands are ignored without a message. The method returns false only for
	 * "exit", which is how runShell knows to stop.
	 */
	private static boolean runCommand(String[] args)
	{
		if (args == null || args.length == 0)
			return true;

		if (args[0].equalsIgnoreCase("hasRecordableDrive"))
			System.out.println("hasRecordableDrive: " + CDBurningUtilities.hasRecordableDrive());
		else if (args[0].equalsIgnoreCase("hasMedia"))
			System.out.println("hasMedia: " + CDBurningUtilities.hasMedia());
		else if (args[0].equalsIgnoreCase("isMediaRecordable"))
			System.out.println("isMediaRecordable: " + CDBurningUtilities.isMediaRecordable());
		else if (args[0].equalsIgnoreCase("getBurnFolderPath"))
			System.out.println("getBurnFolderPath: " + CDBurningUtilities.getBurnFolderPath());
		else if (args[0].equalsIgnoreCase("getFreeMediaSpace"))
			System.out.println("getFreeMediaSpace: " + CDBurningUtilities.getFreeMediaSpace());
		else if (args[0].equalsIgnoreCase("getRecorderDriveLetter"))
		{
			System.out.println("getRecorderDriveLetter: " + CDBurningUtilities.getRecorderDriveLetter());
			// Calls the native method a second time and treats the returned string as a path, so
			// the existence check and listing apply to whatever root it names.
			File folderFile = new File(CDBurningUtilities.getRecorderDriveLetter());
			System.out.println(".exists(): " + folderFile.exists());
			System.out.println("contents: " + ToString.array(folderFile.list(), ","));
		}
		else if (args[0].equalsIgnoreCase("eject"))
			System.out.println("eject: " + CDBurningUtilities.eject());
		else if (args[0].equalsIgnoreCase("burn"))
		{
			// Used when no second token is given. A second token replaces it, and any further
			// tokens are ignored.
			String volumeLabel = "PATIENT_CD";
			if (args.length > 1)
				volumeLabel = args[1];
			System.out.println("burn: " + CDBurningUtilities.burn(volumeLabel));
		}
		else if (args[0].equalsIgnoreCase("exit"))
		{
			System.out.println("bye ...");
			return false;
		}
		else if (args[0].equalsIgnoreCase("help"))
		{
			printUsage();
		}
		return true;
	}

	private static void runShell()
	{
		// Reads one command per line until end of input, "exit", or an IOException, which is
		// printed and ends the loop.
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line = null;
		String[] tokens = null;
		System.out.print(">? ");
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// Splitting on single spaces keeps empty tokens. For example, "burn  X" gives
				// ["burn", "", "X"] and burns with an empty label, " burn" gives ["", "burn"] and
				// matches nothing, and an empty line gives [""], which runs nothing.
				tokens = line.split(" ");
				if (!runCommand(tokens))
					return;
				System.out.print(">? ");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		if (args == null || args.length == 0)
			printUsage();
		else if (args[0].equalsIgnoreCase("shell"))
			runShell();
		else
			runCommand(args);
	}
}
