/*
 * Holds a display command and its integer arguments, parsed from or formatted to a string of the
 * form COMMAND\arg1,arg2. Commands come from a fixed table, each with an argument-count rule. Both
 * constructors pass through init, which checks the command and stores it in upper case. Parsing
 * splits on backslashes and commas, then checks the command name, converts each argument and
 * checks the count before init runs; toString writes the same form back.
 */
package com.syrobex.datamodels.dicom;

import StringUtilities.StringStrip;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

public class ImageDisplayParameters {
	private static class Command {
		private final String mCommandName;
		/**
		 * A negative count means "at least that many": -2 accepts 2 or more, while 2 accepts
		 * exactly 2.
		 */
		private int mNumberOfArgs;

		public Command(final String commandName, final int numArgs) {
			mCommandName = commandName;
			mNumberOfArgs = numArgs;
		}

		public boolean isCorrectNumberOfArgs(final int numArgs) {
			if(mNumberOfArgs < 0) {
				return (numArgs >= -mNumberOfArgs);
			}
			else {
				return (numArgs == mNumberOfArgs);
			}
		}

		public String getCommandName() {
			return mCommandName;
		}

		public String toString() {
			return mCommandName;
		}

	}

	private String mCommand;
	private int[] mArguments;
	/**
	 * The table holds one command, STANDARD, which takes exactly two arguments.
	 */
	private static final Command[] commands = new Command[]{
			new Command("STANDARD", 2),
	};

	public ImageDisplayParameters(final String command, final int[] arguments) {
		init(command, arguments);
	}

	/**
	 * Create the ImageDisplayParameters from a String.
	 * Valid syntax for the String:
	 *   [COMMAND]\arg1,arg2,...\argN ... e.g. STANDARD\56,77
	 *               or
	 *   COMMAND
	 *@param s  String to parse.
	 *@throws ParseException  If there are any errors.
	 */
	public ImageDisplayParameters(final String s) throws ParseException {
		String ss = s;
		// String.split drops trailing empty strings, so "STANDARD\56,77" with the added comma
		// still splits to STANDARD, 56 and 77.
		if (!ss.endsWith(",")) {
			ss = ss + ",";
		}

		String commandAsString = null;
		String[] parts = ss.split("[\\\\,]");

		// An empty input becomes ",", which split turns into an empty array, so no command is
		// found.
		if (parts.length > 0) {
			commandAsString = parts[0];
		}

		if (commandAsString == null) {
			throw new ParseException("Could not find a command in " + ss, 0);
		}

		if (!isAValidCommand(commandAsString)) {
			throw new ParseException("Invalid command: " + commandAsString, 0);
		}

		// Every part after the first is an argument. For "STANDARD" alone there are none, and the
		// count check below rejects it.
		final int[] args = new int[parts.length-1];
		for (int i = 0; i < args.length; i++) {
			try {
				// Each part is passed through StringStrip before parsing, and a failure becomes a
				// ParseException naming the part.
				args[i] = Integer.parseInt(StringStrip.stripNonNumericChars(parts[i+1]));
			} catch (NumberFormatException e) {
				throw new ParseException(parts[i+1] + " is not a number.", 0);
			}
		}

		if (!getCommand(commandAsString).isCorrectNumberOfArgs(args.length)) {
			throw new ParseException("Wrong number of parameters for command \"" + getCommand(commandAsString) + "\". Should not have " + args.length + " arguments.", 0);
		}

		init(commandAsString, args);
	}

	private void init(final String command, final int[] iargs) {
		if(!isAValidCommand(command)){
			throw new IllegalArgumentException(command + " is not a valid command.");
		}

		// Stored in upper case, so toString prints the table's form of the name whatever case was
		// given.
		mCommand = command.toUpperCase();
		// Copying the array keeps later changes to the caller's array from reaching this object;
		// getArguments copies for the same reason.
		mArguments = iargs.clone();
	}

	private String getCommand() {
		return mCommand;
	}

	public int[] getArguments() {
		return mArguments.clone();
	}

	public String toString() {
		final StringBuffer out = new StringBuffer(30);
		// STANDARD with 56 and 77 gives "STANDARD\56,77"; with no arguments the result ends in a
		// backslash.
		out.append(getCommand() + "\\");

		for (int i = 0; i < mArguments.length; i++) {
			out.append("" + mArguments[i]);
			if (i != mArguments.length - 1) {
				out.append(",");
			}
		}
		return new String(out);
	}

	public static boolean isAValidCommand(final String cmd) {
		return (getCommand(cmd) != null);
	}

	private static Command getCommand(final String cmd) {
		// Matching is case-insensitive, because the input is upper-cased and the table names are
		// already upper case.
		final String cmdUC = cmd.toUpperCase();
		for(final Iterator it = Arrays.asList(commands).iterator(); it.hasNext();) {
			final Command dispCmd = (Command)it.next();
			if(dispCmd.getCommandName().equals(cmdUC)) {
				return dispCmd;
			}
		}

		return null;
	}
}
