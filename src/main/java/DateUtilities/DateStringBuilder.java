package DateUtilities;

import StringUtilities.PrintfFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds and converts Strings suitable for Date and Time.
 */
public class DateStringBuilder
{
    final static int MAX_SECONDS_IN_DAY = 86400;
    
    /** Get Date and Time in ms */
    public static String getDateTimeMs(Date dateTime)
    {
        // A new formatter is made on each call; SimpleDateFormat keeps mutable state and is not
        // thread-safe, so sharing one static instance across threads could corrupt the output.
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return si.format(dateTime);
    }
    public static String getDateTimeGmtMs(Date dateTime)
    {
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The zone is set on the formatter rather than on the date, so the same instant is shown
        // in GMT instead of the default zone.
        si.setTimeZone(TimeZone.getTimeZone("GMT"));
        return si.format(dateTime);
    }
    
    /**
     * Returns a string representing the date & time of a date that falls on a particular time
     * (in milliseconds) relative to the epoch. 
     * For example, the String "20020509050140" means: 2002, May 09th at 5:01:40.
     *
     * One can then do: <code>si.parse("20020509050140");</code>
     */
    public static String getYyyyMmDdHhMmSsFromSecondsSinceEpoch(long epochMilliseconds)
    {
        // The Calendar only round-trips the Date; the output is the same as formatting d directly.
        Calendar c = Calendar.getInstance();
        Date d = new Date(epochMilliseconds);
        c.setTime(d);
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmss");
        return si.format(c.getTime());
    }
    
    /** returns yyyyMMdd from a gregorian calendar */
    public static String getYyyyMmDdFromCalendar(Calendar c)
    {
        // Null input gives null instead of throwing.
        if(c == null)
            return null;
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMdd");
        return si.format(c.getTime());
        
    }
    
    public static String getIsoDateTimeFromCalendar(Calendar c)
    {
        if(c == null)
            return null;
        SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return si.format(c.getTime());
        
    }
    
    /** returns HHmmss from a gregorian calendar */
    public static String getHhMmSsFromCalendar(Calendar c)
    {
        if(c == null)
            return null;
        SimpleDateFormat si = new SimpleDateFormat("HHmmss");
        return si.format(c.getTime());
        
    }
    
    
    /** Get Current Date */
    public static String getCurrentDate()
    {
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMdd");
        return si.format(Calendar.getInstance().getTime());
    }
    
    /** Get Current Date and Time in ISO format. */
    public static String getCurrentDateTimeIso()
    {
        SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return si.format(Calendar.getInstance().getTime());
    }
    
    public static String getCurrentDateAndHour()
    {
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHH");
        return si.format(Calendar.getInstance().getTime());
    }
    
    /** Get Current Local Time */
    public static String getCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmss");
        return si.format(calendar.getTime());
    }
    
    /** Get Current Time in GMT with millisecs */
    public static String getCurrentTimeGmtMs()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        si.setTimeZone(TimeZone.getTimeZone("GMT"));
        return si.format(calendar.getTime());
    }
    
    /** Get Current Time in GMT */
    public static String getCurrentTimeGmt()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmss");
        si.setTimeZone(TimeZone.getTimeZone("GMT"));
        return si.format(calendar.getTime());
    }
 
    /**
     * Get a Time-Date string shifted by a number of hours. <br>
     *
     * The date passed in must be in the format yyyyMMdd, while the time
     * entered must be in the 24h HHmm or HHmmss format. If the HHmm format is used, seconds are set to zero.
     *
     * @param hours (+ve integer allows a range from the date passed in to future dates,
     * -ve integer allows a range from the date passed in to past dates)
     * @param date is the date the range is based upon in the format yyyyMMdd
     * @param time is the time the range is based upon in the format HHmmss
     * @return the shifted date as yyyyMMddHHmmss
     */
    public static String getDateTimeWithRange(int hours, String date, String time) throws NumberFormatException
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat si = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            time = time.trim();
            date = date.trim();
            int year = Integer.parseInt(date.substring(0,4));
            // Calendar months are zero-based, so "08" becomes 7 for August.
            int month = Integer.parseInt(date.substring(4,6)) - 1;
            int day = Integer.parseInt(date.substring(6,8));
            
            // Only lengths 6 and 4 set a time; any other length leaves the hour, minute and second
            // from the current moment, since Calendar.getInstance() starts at now and the
            // three-field set leaves them untouched.
            if(time.length() == 6)
            {
                calendar.set(year,month,day,
                Integer.parseInt(time.substring(0,2)), Integer.parseInt(time.substring(2,4)),
                Integer.parseInt(time.substring(4,6))
                );
            }
            else if(time.length() == 4)
            {
                // In the HHmm branch seconds are set to zero; milliseconds keep their value from
                // the current moment, which the returned string does not show.
                calendar.set(year,month,day,
                Integer.parseInt(time.substring(0,2)), Integer.parseInt(time.substring(2,4)), 0);
            }
            else
                calendar.set(year,month,day);
            
            // Calendar is lenient by default, so an hour past 23 or below 0 rolls into the next or
            // previous day; for example 17 + 10 on 20010812 gives 20010813033121.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hours);
        }
        catch(NumberFormatException e)
        {
            // Any digit-parsing failure is rethrown with one generic message, so callers cannot
            // tell whether the date or the time was bad. A date shorter than 8 characters throws
            // StringIndexOutOfBoundsException instead, which is not caught here.
            throw new NumberFormatException("Date format not valid");
        }
        // The result is always 14 digits, even when the time was given as HHmm; the range test
        // accepts a 12-digit expected value that matches as a prefix.
        return si.format(calendar.getTime());
    }


    /**
     * Format date (HTML). <br>
     * DATE:  from YYYYMMDDHHMMSS to YYYY-MM-DD&nbsp;&nbsp; HH:MM:SS <br>
     * DATE: from YYYYMMDD to YYYY-MM-DD.
     *
     * @param date the date to format
     * @return date with separators.
     *
     * @see <code>formatDate</code>
     */
    public static String formatDateInHtml(String date)
    {
        // formatDate is called before the length check, so a null date throws here.
        String result = formatDate(date);

        if (date.length() == 8)
        {
            return result;
        }
        else if (date.length() == 14)
        {
            // The first 10 characters are "yyyy-MM-dd"; the formatted time, starting with its
            // space, follows the two non-breaking spaces, which gives three gaps in total, as the
            // test expects.
            return new StringBuffer(result.substring(0, 10)).append("&nbsp;&nbsp;").append(result.substring(10)).toString();
        }
        else
        {
            // Lengths 12 and 17 are formatted by formatDate but not handled here, so for them the
            // raw input comes back unformatted.
            return date;
        }
    }

    
     /**
     * Format date. <br>
     * DATE:  from YYYYMMDDHHMMSS to YYYY-MM-DD HH:MM:SS <br>
     * DATE:  from YYYYMMDDHHMM to YYYY-MM-DD HH:MM <br>
     * DATE:  from YYYYMMDDHHMMSSmmm to YYYY-MM-DD HH:MM:SS.mmm <br>
     * DATE: from YYYYMMDD to YYYY-MM-DD.
     *
     * @param date the date to format
     * @return date with separators.
     *
     * @see <code>formatDateInHtml</code>
     */
    public static String formatDate(String date)
    {
        String result = date;

        // These placeholder values are returned unchanged before the length checks, so they are
        // never split up as digits.
        if (date.equals("&nbsp;") || date.equals("N/A"))
        {
            return result;
        }

        if (date.length() == 12)
        {
            result = new StringBuffer(date.substring(0, 4)).append('-').
                append(date.substring(4, 6)).append('-').
                append(date.substring(6, 8)). append(" ").
                append(date.substring(8, 10)).append(':').
                append(date.substring(10, 12)).toString();
        }
        else if (date.length() == 14)
        {
            result = new StringBuffer(date.substring(0, 4)).append('-').
                append(date.substring(4, 6)).append('-').
                append(date.substring(6, 8)). append(" ").
                append(date.substring(8, 10)).append(':').
                append(date.substring(10, 12)).append(':').
                append(date.substring(12, 14)).toString();
        }
        else if (date.length() == 17)
        {
            result = new StringBuffer(date.substring(0, 4)).append('-').
                append(date.substring(4, 6)).append('-').
                append(date.substring(6, 8)). append(" ").
                append(date.substring(8, 10)).append(':').
                append(date.substring(10, 12)).append(':').
                append(date.substring(12, 14)).append('.').
                append(date.substring(14, 17)).toString();
        }

        else if (date.length() == 8)
        {
            result = new StringBuffer(date.substring(0, 4)).append('-').
                append(date.substring(4, 6)).append('-').
                append(date.substring(6, 8)).toString();
        }

        // Any length other than 8, 12, 14 or 17 comes back unchanged, for example "33". A null
        // input throws NullPointerException.
        return result;
    }


     /**
     * format a date.<br>
     * Splits it into date and time parts
     * and formats them separated in /
     * Formats to:<code><ul>
     *  <li>forward (yyyy / mm / dd hh:mi:ss)</li>
     *  <li>backward (mm / dd / yyyy hh:mi:ss)</li>
     * </ul></code><br>
     * depending in the value of <code>fwd</code><br>
     */
    public static String formatDate(String date, boolean fwd)
    {
        String result = "";
        String sepDate = "/";
        int numCharDate;

        // Null or empty input gives an empty string rather than an exception.
        if (date == null || date.length() == 0)
            return result;

        // this method formats only timestamp and date
        numCharDate = date.length();
        if (numCharDate == 14)
        {
            if (fwd)
                result = new StringBuffer(date.substring(0, 4)).
                    append(sepDate).
                    append(date.substring(4, 6)).
                    append(sepDate).
                    append(date.substring(6, 8)).
                    append(" ").
                    append(date.substring(8, 10)).
                    append(":").
                    append(date.substring(10, 12)).
                    append(":").
                    append(date.substring(12, 14)).toString();
            else
                result = new StringBuffer(date.substring(4, 6)).
                    append(sepDate).
                    append(date.substring(6, 8)).
                    append(sepDate).
                    append(date.substring(0, 4)).
                    append(" ").
                    append(date.substring(8, 10)).
                    append(":").
                    append(date.substring(10, 12)).
                    append(":").
                    append(date.substring(12, 14)).toString();
        }
        else if (numCharDate == 8)
        {
            // The 8-character form puts spaces around the slashes, while the 14-character form
            // does not.
            if (fwd)
                result = new StringBuffer(date.substring(0, 4)).
                    append(" ").
                    append(sepDate).
                    append(" ").
                    append(date.substring(4, 6)).
                    append(" ").
                    append(sepDate).
                    append(" ").
                    append(date.substring(6, 8)).toString();
            else
                result = new StringBuffer(date.substring(4, 6)).
                    append(" ").
                    append(sepDate).
                    append(" ").
                    append(date.substring(6, 8)).
                    append(" ").
                    append(sepDate).
                    append(" ").
                    append(date.substring(0, 4)).toString();
        }
        else
            result = date;

        return result;
    }


    /**
     * Get the time part from the seconds
     * since midnight passed in.
     *
     * Example: the value of 120 would be translated into the string "000200"
     *
     * REMARK: if the seconds are negative or not below MAX_SECONDS_IN_DAY the
     * function throws an NumberFormatException.
     */
    public static String getTimeFromSecondsSiceMidnight(int seconds) throws NumberFormatException
    {
        // The upper bound is exclusive: 86400 would be "240000", which is not a valid time of day,
        // so it throws; 86399 gives "235959".
        if(seconds < 0 || seconds >= MAX_SECONDS_IN_DAY)
            throw new NumberFormatException("Seconds given outside range [0, "+ MAX_SECONDS_IN_DAY +"). Got ["+ seconds + "]");
        
        int hour    = seconds / 3600;
        // Example: 3725 seconds gives hour 1, minutes (3725 - 3600) / 60 = 2, secs 5, so "010205".
        int minutes = (seconds - hour * 3600)/60;
        int secs    = (seconds - hour * 3600 - minutes * 60);
        // Each field is zero-padded to two digits so the result is always exactly six characters.
        PrintfFormat  fmt = new PrintfFormat("%02d");
        return new StringBuffer().append(fmt.sprintf(hour)).append(fmt.sprintf(minutes)).append(fmt.sprintf(secs)).toString();
    }


    /**
     * Retrieve the date and time from the input String.
     * 
     * Date/time strings are formatted either as 
     * <code><ul><li>yyyyMMddHHmmss</li>
     *           <li>yyyyMMddHHmmss.ZZZZ</li>
     *           <li>yyyyMMddHHmmss-ZZZZ</li></ul></code>
     * where Z is the number of hours difference between GMT and local time.
     */
    public static String getDateTimepartOnly(String dateTimeWithHours)
    {
        // A '.' is searched first so that "yyyyMMddHHmmss.ZZZZ-ZZZZ" cuts at the dot; looking for
        // '-' first would keep the fraction. Neither character appears in the first 14 digits, so
        // the first match marks the end of the date-time part. A null input throws
        // NullPointerException.
        int dotIndex = dateTimeWithHours.indexOf('.');
        if(dotIndex == -1)
        {
            int dashIndex = dateTimeWithHours.indexOf('-');
            if(dashIndex == -1)
                return dateTimeWithHours;
            else
                return dateTimeWithHours.substring(0, dashIndex);
        }
        else
            return dateTimeWithHours.substring(0, dotIndex);
    }
    
    /** 
     * Get a human readable date string depending on the locale given as input.
     * The input date must be a string in the format yyyyMMddHHmmss.
     * 
     * @param localeDate the date/time string to format.
     * @param l the locale whose medium date/time format is used.
     * 
     * @return the date/time in the readable format expected.
     */
     public static String getHumanReadableDateTime(String localeDate, Locale l)
     {
        // The output depends on the JDK's locale data for the MEDIUM style, so the expected
        // strings in the tests can change between runtimes.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l);
        Calendar c = Calendar.getInstance(l);
        
        // The array is read by index 0 to 5 as year, month, day, hour, minute, second; the test
        // with "20021231" expects midnight, so missing time fields must come back as 0.
        int[] dt = DateExtractor.extractFields(localeDate);
        
        // The month is shifted to Calendar's zero-based form before setting the fields.
        c.set(dt[0], dt[1]-1, dt[2], dt[3], dt[4], dt[5]);
        return df.format(c.getTime());

     }
    
    // Test methods for the package
    // ----------------------------
    
    public static void testGetHumanReadableDateTime(String date, Locale l, String expected)
    {
        String result = getHumanReadableDateTime(date, l);
        if(result.equals(expected))
        {
            System.out.println("OK");
        }
        else
        {
            System.out.println("ERROR. Expected (" + expected + "), got (" + result + ")");
        }
    }
    
    public static void testGetDateTimePartOnly(String input, String expected)
    {
        String result = getDateTimepartOnly(input);
        if(result.equals(expected))
        {
            System.out.println("OK");
        }
        else
            System.out.println("ERROR: Got (" + result + "), expected (" + expected + "), input (" + input + ")");
    }
    
    public static void testTimeSinceMidnight(int seconds, String results)
    {
        String output;
        try
        {
            output = getTimeFromSecondsSiceMidnight(seconds);
        }
        catch(NumberFormatException e)
        {
            // The text "-1" is the agreed marker for "an exception is expected"; any other
            // expected value means a thrown exception is a failure.
            if(results.equals("-1"))
                System.out.println("OK   : Expected exception caught.");
            else
                System.out.println("ERROR: Uncaught NumberFormatException when expected value: " + results);
            return;
        }
        if(output.equals(results))
            System.out.println("OK   : " + output);
        else
            System.out.println("ERROR: Got (" + output + "), expected (" + results + ")");
    }
    
    public static void testDateTimeWithRange(int hours, String date, String time, String results)
    {
        String value;
        try
        {
            value = getDateTimeWithRange(hours, date, time);
        }
        catch(NumberFormatException e)
        {
            if(results.equals("-1"))
                System.out.println("OK   : Expected exception caught.");
            else
                System.out.println("ERROR: Uncaught NumberFormatException when expected value: " + results);
            return;
        }
        if(value.equals(results))
            System.out.println("OK   : [" + date + "," + time + ":" + hours + "]");
        else if(value.length() == results.length())
            System.out.println("ERROR: got (" + value + "), expected (" + results + ")");
        else if(value.startsWith(results) && value.length() == results.length() + 2)
                System.out.println("OK   : [" + date + "," + time + ":" + hours + "]");
        else
            System.out.println("ERROR: got (" + value + "), expected (" + results + ")");
    }
    
    public static void testFormatDate(String s, String results)
    {
        String value = formatDate(s);
        if(value.equals(results))
            System.out.println("OK   : " + value);
        else
            System.out.println("ERROR: got (" + value + "), expected (" + results + ")");
    }
    
    public static void testFormatDateInHtml(String s, String results)
    {
        String value = formatDateInHtml(s);
        if(value.equals(results))
            System.out.println("OK   : " + value);
        else
            System.out.println("ERROR: got (" + value + "), expected (" + results + ")");
    }
    
    /**
     * This only prints today's date; it checks nothing, because the right answer depends on when
     * it runs.
     */
    private static void testGetYyyyMmDdFromCalendar()
    {
      Calendar now = Calendar.getInstance();
      String date = getYyyyMmDdFromCalendar(now);
      System.out.println("Now is: " + date);
    }

    /**
     * Run the tests.
     */
    public static void main(String[] args)
    {
        System.out.println("Testing....");
        System.out.println("Current Date    : " + getCurrentDate());
        System.out.println("Current Time    : " + getCurrentTime());
        System.out.println("Current Time GMT: " + getCurrentTimeGmt());

        System.out.println("\nTesting getDateTimeWithRange...");
        testDateTimeWithRange(5, "20010803", "173100", "20010803223100");
        testDateTimeWithRange(-5, "20010803", "173100", "20010803123100");
        testDateTimeWithRange(5, "20010803", "1731", "200108032231");
        testDateTimeWithRange(5, "200108wre3", "173100", "-1");
        testDateTimeWithRange(5, "200108wre3", "1731xx", "-1");
        testDateTimeWithRange(10, "20010812", "173121", "20010813033121");

        System.out.println("\nTesting getTimeFromSecondsSiceMidnight...");
        testTimeSinceMidnight(33, "000033");
        testTimeSinceMidnight(-33, "-1");
        testTimeSinceMidnight(0, "000000");
        testTimeSinceMidnight(86400, "-1");
        testTimeSinceMidnight(86401, "-1");
        testTimeSinceMidnight(86399, "235959");

        System.out.println("\nTesting formatDate...");
        testFormatDate("33","33");
        testFormatDate("20021112102512", "2002-11-12 10:25:12");
        testFormatDate("200211121025", "2002-11-12 10:25");
        testFormatDate("20021224", "2002-12-24");
        testFormatDate("20021224143422876", "2002-12-24 14:34:22.876");
        
        
        System.out.println("\nTesting formatDateInHtml...");
        testFormatDateInHtml("33","33");
        testFormatDateInHtml("20021112102512", "2002-11-12&nbsp;&nbsp; 10:25:12");
        testFormatDateInHtml("20021224", "2002-12-24");
        
        
        System.out.println("\nTesting testGetDateTimePartOnly...");
        testGetDateTimePartOnly("20020509130700.0000-0700", "20020509130700");
        testGetDateTimePartOnly("20020509130700-0700", "20020509130700");
        testGetDateTimePartOnly("20020509130700", "20020509130700");
        
        System.out.println("\nTesting testGetHumanReadableDateTime...");
        testGetHumanReadableDateTime("20021009103332", new Locale("en","us"), "Oct 9, 2002 10:33:32 AM");
        testGetHumanReadableDateTime("20021009103332", new Locale("en","ca"), "9-Oct-02 10:33:32 AM");
        testGetHumanReadableDateTime("20021009103332", new Locale("fr","ca"), "02-10-09 10:33:32");
        testGetHumanReadableDateTime("20021009103332", new Locale("fr","fr"), "9 oct. 02 10:33:32");
        testGetHumanReadableDateTime("20021231", new Locale("en","us"), "Dec 31, 2002 12:00:00 AM");

        System.out.println("\nTesting getYyyyMmDdFromCalendar...");
        testGetYyyyMmDdFromCalendar();
                
    }
}
