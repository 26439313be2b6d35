package DateUtilities;

import LandeNor.Debug;

import StringUtilities.StringConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 * A general date extractor class. Methods in this class should get started with the 'setDateToParse' method, and then
 * you can access the various pieces of the date with various 'get' methods, or make a Java Calendar with 'getCalendar'
 */

public class DateExtractor {

	private static final String mDebugKey = "DateExtractor";

	private static final Date   INVALID_DATE_TIME = new GregorianCalendar ( 1, 0, 1 ).getTime();

	private int  mYear   = -1,
				 mMonth  = -1,
				 mDay    = -1,
				 mHour   = -1,
				 mMinute = -1,
				 mSecond = -1;

	private boolean mOnlyDateSpecified = false;

	private Debug mDebug = null;

	public DateExtractor ( Debug debugger ) 	{
		super ();
		mDebug = debugger;
	};

	public DateExtractor () 					{ super ();      }

	public static String getDate ( Calendar calendar ) {
		if ( calendar == null )
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd" );
		return formatter.format ( calendar.getTime() );
	}

	public static String getTime ( Date icalendar ) {
		SimpleDateFormat formatter = new SimpleDateFormat ( "HHmmss" );
		return formatter.format ( icalendar );
	}

	/*
	 * Returns an int array of length 7, if the input is 8, 12 or at least 14 characters in length, and contains a properly formatted Date or DateTime:
	 *   If the input has ONLY a date (8 characters), then the full DateTime (14 characters) portion of the array will be filled with 0s.
	 *   If the input has ONLY a date and time without seconds (12 characters), the seconds position will be filled with 0s.
	 *
	 *   parsedDateTime[0] = year
	 *   parsedDateTime[1] = month
	 *   parsedDateTime[2] = day
	 *   parsedDateTime[3] = hour
	 *   parsedDateTime[4] = minute
	 *   parsedDateTime[5] = second
	 *   parsedDateTime[6] = fractionalSecond
	 *
	 *   @throws IllegalArgumetException - if the passed value is invalid, and cannot be converted.
	 */

	public static int[] extractFields ( String dateInput ) {

		String dateTime = dateInput;

		try {
			if ( dateInput == null )
				return null;

			// Appending "00" makes a 12-character input take the 14-character path with zero
			// seconds, e.g. "200301021530" reads as 15:30:00.
			if ( dateTime.length() == 12 ) {	// Seconds are missing... append to input:
				dateTime = new StringBuffer().append ( dateTime ).append ( "00" ).toString();
			}

			int[] parsedDateTime = new int[7];

			// With 8 characters the time slots stay at the array's default of 0; lengths 9 to 11
			// and 13 fall through to the else branch and throw.
			if ( dateTime.length() >= 14 ) {
				parsedDateTime[3] = Integer.parseInt ( dateTime.substring (  8, 10 ) );
				parsedDateTime[4] = Integer.parseInt ( dateTime.substring ( 10, 12 ) );
				parsedDateTime[5] = Integer.parseInt ( dateTime.substring ( 12, 14 ) );
				if ( dateTime.length() >= 15 ) {	// Fractional seconds follow, separated by a '.'
					if ( !dateTime.substring ( 14, 15 ).equals ( "." ) )
						throw new IllegalArgumentException ( new StringBuffer().append ( "Inputs with more than 14 characters require a '.' to separate the fractional component of seconds. I got (" ).append ( dateInput ).append ( "), with length: " ).append ( dateInput.length() ).toString() );
					// The fraction is read as an integer, so ".5" and ".500" give 5 and 500; they
					// are not scaled to one unit.
					parsedDateTime[6] = Integer.parseInt ( dateTime.substring ( 15) );
				}
			}
			else {
				if ( dateTime.length() != 8 )
					throw new IllegalArgumentException ( new StringBuffer()
							.append ( "Input should be 8, 12 or at least 14 characters in length. I got (" )
							.append ( dateInput )
							.append ( "), with length: " )
							.append ( dateInput.length() )
							.toString() );
			}
			// The date fields are parsed last, so every accepted length goes through this same
			// year, month and day parsing.
			parsedDateTime[0] = Integer.parseInt ( dateTime.substring (  0,  4 ) );
			parsedDateTime[1] = Integer.parseInt ( dateTime.substring (  4,  6 ) );
			parsedDateTime[2] = Integer.parseInt ( dateTime.substring (  6,  8 ) );

			return parsedDateTime;

		} catch ( NumberFormatException nfe ) {
			// Turns a NumberFormatException into an IllegalArgumentException and keeps the
			// original stack trace, so callers only need to catch one type.
			IllegalArgumentException ex = new IllegalArgumentException ( new StringBuffer()
					.append ( "Unable to parse input (" )
					.append ( dateTime )
					.append ( ") with length: " )
					.append ( dateTime.length() )
					.append ( ". Got a NumberFormatException " )
					.append ( nfe )
					.toString() );
			ex.setStackTrace ( nfe.getStackTrace() );
			throw ex;
		}
	}

	/*
	 * Returns an an int array of length 3, if the input is a properly formatted secondsSinceMidnight:
	 *
	 *   time[0] = hour
	 *   time[1] = minute
	 *   time[2] = second
	 *
	 *   If the input  provided cannot be convereted into an actual time a null value will be returned
	 */

	public static int[] extractTimeSinceMidnight ( String secondsSinceMidnightInput ) {

		double secondsSinceMidnightDouble;

		try {
			secondsSinceMidnightDouble = Double.parseDouble ( secondsSinceMidnightInput );
		}
		catch ( NumberFormatException nfe ) {
			return null;		// <-- Early return if invalid input
		}

		int[] time = new int[3];

		// Splits the value with truncation, e.g. 79893.7 gives 22 hours, 11 minutes and 33
		// seconds; the fraction is dropped.
		time[0] = (int) ( secondsSinceMidnightDouble / 3600 );
		time[1] = (int) ( ( secondsSinceMidnightDouble - (time[0] * 3600 ) ) / 60 );
		time[2] = (int) ( ( secondsSinceMidnightDouble - (time[0] * 3600) - (time[1] * 60 ) ) );

		return time;
	}

	/*
	 * Use this method to set the String containing the Date and Time information
	 *
	 *    @param - dateTime - Must have a length of either 8, 12 or at least 14 characters, and be in the form: yyyymmddhhmmss[.sss]
	 *                              If the input has ONLY a date (8 characters), time will be listed as 0.
	 *                              If the input has ONLY a date and time without seconds (12 characters), the seconds component will be 0.
	 */

	public void setDateToParse ( String dateTime ) {

		// Resetting every field first means a failed parse leaves -1 values behind, not values
		// from an earlier input.
		mSecond = -1;
		mMinute = -1;
		mHour   = -1;
		mDay    = -1;
		mMonth  = -1;
		mYear   = -1;

		int[] parsedDateTime = extractFields ( dateTime );

		if ( parsedDateTime != null ) {
			mYear   = parsedDateTime[0];
			mMonth  = parsedDateTime[1];
			mDay    = parsedDateTime[2];
			mHour   = parsedDateTime[3];
			mMinute = parsedDateTime[4];
			mSecond = parsedDateTime[5];

			// Only an 8-character input marks the value as date-only; a 12 or 14 character input
			// also prints its time.
			mOnlyDateSpecified = dateTime.length() == 8;
		}
		else {
			// Reached only when the input is null, because any other bad input throws from
			// extractFields before this point.
			if ( mDebug != null )
			mDebug.print ( mDebugKey, new StringBuffer()
				.append ( "Unable to convert dateYYYYMMDDhhmmss String = [" )
				.append ( dateTime )
				.append ( "] into parsed date: YYYYMMDDhhmmss" ).toString() );
		}
	}

	/*
	 * Use this method to set the String containing the Time information
	 *
	 *    @param - secondsSinceMidnight - A number (possibly with a fractional part) of seconds since midnight
	 */

	public void setSecondsSinceMidnightToParse ( String secondsSinceMidnight ) {

		// Only the time fields are reset, so a date set earlier by setDateToParse is kept.
		mSecond = -1;
		mMinute = -1;
		mHour   = -1;

		int[] parsedTime = extractTimeSinceMidnight ( secondsSinceMidnight );

		if ( parsedTime != null ) {
			mHour   = parsedTime[0];
			mMinute = parsedTime[1];
			mSecond = parsedTime[2];
		}
		else {
			if ( mDebug != null )
			mDebug.print ( mDebugKey, new StringBuffer()
				.append ( "Unable to convert secondsSinceMidnight string = [") .append ( secondsSinceMidnight ) .append ( "] into parsed time: hhmmss" ).toString() );
		}
	}

	public Calendar getCalendar () {
		// Only the date fields are checked; if the time fields are still -1 they go to the lenient
		// GregorianCalendar, which rolls back into the day before.
		if ( mYear == -1 || mMonth == -1 || mDay == -1 ) {
			if ( mDebug != null )
				mDebug.print ( mDebugKey, "mYear, mMonth, and mDay not set, unable to create GregorianCalendar" );
			return null;
		}
		// Months are stored from 1 to 12, but Calendar counts months from 0.
		return new GregorianCalendar ( mYear, getGregorianCalendarMonth ( mMonth ), mDay, mHour, mMinute, mSecond );
	}

	public int getYear ()   { return mYear;   }
	public int getMonth ()  { return mMonth;  }
	public int getDay ()    { return mDay;    }

	public int getHour ()   { return mHour;   }
	public int getMinute () { return mMinute; }
	public int getSecond () { return mSecond; }

	/**
	 * The year is padded to only 2 digits, so a four-digit year is printed in full.
	 */
	public String getDateOnlyStringRaw () {
		return new StringBuffer()
			.append ( StringConverter.getPaddedString ( new Integer ( mYear ) .toString(), '0', 2 ) )
			.append ( StringConverter.getPaddedString ( new Integer ( mMonth ).toString(), '0', 2 ) )
			.append ( StringConverter.getPaddedString ( new Integer ( mDay ). toString(), '0', 2 ) ).toString();
	}

	public String getDateOnlyString () {
		return new StringBuffer()
			.append ( StringConverter.getPaddedString ( new Integer ( mYear ) .toString(), '0', 2 ) ).append ( "/" )
			.append ( StringConverter.getPaddedString ( new Integer ( mMonth ).toString(), '0', 2 ) ).append ( "/" )
			.append ( StringConverter.getPaddedString ( new Integer ( mDay ). toString(), '0', 2 ) ).toString();
	}

	public String getTimeOnlyStringRaw () {
		return new StringBuffer()
			.append ( StringConverter.getPaddedString ( new Integer ( mHour ).  toString(), '0', 2 ) )
			.append ( StringConverter.getPaddedString ( new Integer ( mMinute ).toString(), '0', 2 ) )
			.append ( StringConverter.getPaddedString ( new Integer ( mSecond ).toString(), '0', 2 ) ).toString();
	}

	public String getTimeOnlyString () {
		return new StringBuffer()
			.append ( StringConverter.getPaddedString ( new Integer ( mHour ).  toString(), '0', 2 ) ).append ( ":" )
			.append ( StringConverter.getPaddedString ( new Integer ( mMinute ).toString(), '0', 2 ) ).append ( ":" )
			.append ( StringConverter.getPaddedString ( new Integer ( mSecond ).toString(), '0', 2 ) ).toString();
	}

	public String getDateString () {
		if ( mOnlyDateSpecified )
			return getDateOnlyString();
		else
			return new StringBuffer()
				.append ( getDateOnlyString() )
				.append ( " " )
				.append ( getTimeOnlyString() ).toString();
	}

	/**
	 * Any value outside 1 to 11, including 0, -1 or 13, is treated as December.
	 */
	private int getGregorianCalendarMonth ( int month ) {

		if ( month ==   1 ) return 0;
		if ( month ==   2 ) return 1;
		if ( month ==   3 ) return 2;
		if ( month ==   4 ) return 3;
		if ( month ==   5 ) return 4;
		if ( month ==   6 ) return 5;
		if ( month ==   7 ) return 6;
		if ( month ==   8 ) return 7;
		if ( month ==   9 ) return 8;
		if ( month ==  10 ) return 9;
		if ( month ==  11 ) return 10;
		else				return 11;		// 12 - December
	}

	/*
	 *  Converts a DICOM time in hhmmss.fff format into the number of whole seconds since midnight.
	 */

	public static String getSecondsSinceMidnight ( String iAcquisitionTime, Debug iDebug ) {
		if ( iAcquisitionTime == null ) {
			iDebug.printError ( "NULL String provided (expected a string formated as HHMMSS): returning empty String" );
			return "";
		}
		try {
			// Both times are parsed the same way and subtracted, so whatever date the parser gives
			// them cancels out.
			long midnight = DateUtilities.parseDicomTime ( "000000.000" ).getTime();
			long acquisitionTime = DateUtilities.parseDicomTime ( iAcquisitionTime ).getTime();

			// Integer division drops fractional seconds, e.g. "221133" gives 22*3600 + 11*60 + 33
			// = 79893.
			return new StringBuffer().append ( "" ).append ( ( acquisitionTime - midnight ) / 1000L ).toString();
		} catch ( ParseException pe ) {
			iDebug.printError ( new StringBuffer().append ( "Unable to get seconds from '" ).append ( iAcquisitionTime ).append ( "', " ).append ( pe ).toString() );
			return "";
		}
	}

	public static void testSecondsSinceMidnight ( String inputValue, String expectedValue, boolean valueShouldWork ) {
		String valueReturned = getSecondsSinceMidnight ( inputValue, new Debug ( "tester", "stdout", "" ) );
		// An empty string is the only failure signal from getSecondsSinceMidnight, so it is
		// checked before the expected value is compared.
		if ( valueReturned.equals ( "" ) ) {
			if ( valueShouldWork )
				System.out.println ( new StringBuffer().append ( "Input (" ).append ( inputValue ).append ( ") should have worked but didn't." ).toString() );
			else
				System.out.println ( "OK" );
		}
		else if ( valueShouldWork ) {
			if ( expectedValue.equals ( valueReturned ) )
				System.out.println ( "OK" );
			else
				System.out.println ( new StringBuffer().append ( "ERROR: got (" ).append ( valueReturned ).append ( "), expected (" ).append ( expectedValue ).append ( ") with input (" ).append ( inputValue ).append ( ")" ).toString() );
		}
		else
			System.out.println ( new StringBuffer().append ( "Input (" ).append ( inputValue ).append ( ") should have not worked, but did with result: " ).append ( valueReturned ).toString() );
	}

	public static boolean isDateInvalid ( Date checkMe ) {
		// Compares by equal time, so any Date at midnight on 1 January of year 1 in the default
		// time zone counts as invalid, not only the shared instance.
		return INVALID_DATE_TIME.equals ( checkMe );
	}

	public static Date getInvalidDate () {
		return INVALID_DATE_TIME;
	}

	public static void main ( String[] args ) {

		System.out.println ( "Testing...." );

		testSecondsSinceMidnight ( "221133", "79893", true  );
		testSecondsSinceMidnight ( "000000", "0", 	  true  );
		testSecondsSinceMidnight ( "22113",  "", 	  false );
		testSecondsSinceMidnight ( "ajs22",  "", 	  false );
		testSecondsSinceMidnight ( null,	 "",      false );
	}
}
