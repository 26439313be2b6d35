/*
 * Parses, formats and compares calendar dates in GMT, making a new SimpleDateFormat and Calendar
 * on every call so that callers never share a formatter or calendar. The day checks parse a
 * yyyy-MM-dd string with parseDate and compare its GMT year and day-of-year with the current GMT
 * calendar from getUtcCalendar.
 */
package MelvaVo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <code>DateUtil</code> provides static methods for working with date and timestamp objects, namely
 * date/string parsing/formatting.
 */
public final class DateUtil {
    private static final String TIME_ZONE_ID = "GMT";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmssSSS";

    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

        // Without the GMT calendar, the pattern would be read in the JVM default zone, so the same
        // text could map to a different instant.
        sdf.setCalendar(getUtcCalendar());
        return sdf.parse(text);
    }

    private static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

        sdf.setCalendar(getUtcCalendar());
        return sdf.format(date);
    }

    private static String formatTimestampNow() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN);
        Calendar calendar = getUtcCalendar();
        sdf.setCalendar(calendar);

        // The same GMT calendar supplies both the zone and the instant, so the result is a
        // 17-digit GMT stamp of the current moment, down to the millisecond.
        return sdf.format(calendar.getTime());
    }

    public static boolean isToday(String date) throws ParseException, IOException {
        Calendar dateCal = getUtcCalendar();
        dateCal.setTime(parseDate(date));

        return isSameDay(dateCal, getUtcCalendar());
    }

    private static boolean isDaysAgoGreater(int days, String date) throws ParseException, IOException {
        return (daysSince(date) > days);
    }

    private static long daysSince(String date) throws ParseException, IOException {
        Date dateObj = parseDate(date);
        Date today = getUtcCalendar().getTime();
        return daysBetween(dateObj, today);
    }

    private static long daysBetween(Date date1, Date date2) {
        Calendar c1 = getUtcCalendar();
        c1.setTime(date1);
        Calendar c2 = getUtcCalendar();
        c2.setTime(date2);

        // Returns -1 when date2 equals or precedes date1, so daysSince gives -1 for a date in the
        // future.
        if (!c2.after(c1))
            return -1;

        int days = 0;
        // Advances c1 one day at a time until both calendars share a GMT day; from a midnight
        // start, an instant two days later at 10:00 takes two steps and returns 2.
        while (!isSameDay(c1, c2) && c2.after(c1)) {
            c1.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }

        return days;
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static Calendar getUtcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
    }
}
