package DateUtilities;

import StringUtilities.StringTrim;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Provides general utilities to work with dates.</p>
 * <p>SimpleDateFormat is not thread safe, so the shared formats below are used as their own locks
 * while formatting and parsing.</p>
 */
public class DateUtilities {

    /* for parsing DICOM dates and time */
    private static final DateFormat DICOM_DA_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Each shared format is only touched inside a synchronized block on itself, because
     * SimpleDateFormat keeps parse and format state in the instance.
     */
    private static final DateFormat DICOM_TM_FORMAT = new SimpleDateFormat("HHmmss.SSS");

    /**
     * Z writes the zone offset, such as +0100, straight after the milliseconds.
     */
    private static final DateFormat DICOM_DT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss.SSSZ");

    private static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final DateFormat ISO_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * Fourteen digits with no separators. getHl7DateTime writes it.
     */
    private static final DateFormat HL7_DATETIME_FORMAT_LONG = new SimpleDateFormat("yyyyMMddHHmmss");

    private static final DateFormat HL7_DATETIME_DISPLAY_FORMAT_LONG = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final DateFormat HL7_DATETIME_DISPLAY_FORMAT_SHORT = new SimpleDateFormat("yyyy-MM-dd");

    private static final DateFormat DISPLAY_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * COMMENTS mode makes the spaces in the pattern ignored, so the input must not contain them.
     * The groups nest, so a later field can only appear after all earlier ones. Group 7 is the
     * fraction of a second and group 8 is the offset, which this class does not read.
     */
    private static final Pattern HL7_DATETIME_RE = Pattern.compile(
        "(\\d{4})(?: (\\d{2}) (?: (\\d{2}) (?: (\\d{2}) (?: (\\d{2}) (?: (\\d{2}) (\\.\\d{1,4})?)?)?)?)?)?([\\+\\-]\\d{4})?",
        Pattern.COMMENTS );

    /**
     * Kept in the same order as the regex groups 1 to 6, so index i here matches group i+1.
     * HL7_DATETIME_FIELD_NAMES must stay aligned with this array.
     */
    private static final int[] HL7_DATETIME_FIELDS =
            new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

    private static final String[] HL7_DATETIME_FIELD_NAMES =
            new String[] { "year", "month", "day-of-month", "hour", "minute", "second" };

    /**
     * Formats in the default time zone, as all shared formats here do.
     */
    public static String getDicomDateString( Date date ) {
        return formatDate( DICOM_DA_FORMAT, date );
    }

    public static String getDicomTimeString( Date date ) {
        return formatDate( DICOM_TM_FORMAT, date );
    }

    /**
     * time must not be null. Lengths 2, 4 and 6 are padded out to HHmmss.SSS before parsing.
     */
    public static Date parseDicomTime( String time ) throws ParseException {

        final String normalized;

        // first normalize the format because the time is not stored in the same way
        switch( time.length() ) {
            // For example, "14" becomes "140000.000".
            case 2:
                // just hours
                normalized = time + "0000.000";
                break;

            // For example, "1430" becomes "143000.000".
            case 4:
                // just hours and minutes
                normalized = time + "00.000";
                break;

            // For example, "143000" becomes "143000.000".
            case 6:
                // just hours, minutes and seconds
                normalized = time + ".000";
                break;

            default:

                // else this really should be in the format hhmmss.ssssss
                // the first 6 are required then arbitrarily the fraction of a second may
                // be given
                int _dot = time.indexOf( '.' );
                // A fraction is required in the default case, must be non-empty and may hold at
                // most six digits. Any other length without a dot, such as 3 or 5 characters, is
                // rejected here.
                if (_dot == -1 || (_dot+1) >= time.length() || time.substring( _dot + 1 ).length() > 6)
                    throw new ParseException( "Ill-formed Dicom Time '" + time + "', expecting HH[MM[SS[.ZZZZZZ]]]", 0 );

                String _millis = time.substring( _dot + 1 );

                // standardize and only take millis
                _millis = _millis + "00";
                // Two zeros are added and then three digits kept, so ".5" gives ".500" and
                // ".123456" gives ".123". Digits past milliseconds are dropped, not rounded.
                normalized = time.substring( 0, _dot + 1 ) + _millis.substring( 0, 3 );
        }

        // This parse is synchronized on DICOM_TM_FORMAT, like formatDate and parseDate.
        synchronized( DICOM_TM_FORMAT ) {
            return DICOM_TM_FORMAT.parse( normalized );
        }
    }

    public static String getDicomDateTimeString( Date date ) {
        return formatDate( DICOM_DT_FORMAT, date );
    }

    public static Date getDate( String dicomDate ) {
        // The time is midnight, and the date string must match the date pattern in getDate.
        return getDate( dicomDate, "00:00:00" );
    }

    public static String formatIsoDate( Date date ) {
        return formatDate( ISO_DATE_FORMAT, date );
    }

    public static String formatIsoDateTime( Date date ) {
        return formatDate( ISO_DATETIME_FORMAT, date );
    }

    private static String formatDate( DateFormat df, Date date ) {
        synchronized( df ) {
            // Every shared format is used through here or parseDate, so one thread at a time uses
            // each instance.
            return df.format( date );
        }
    }

    public static Date parseIsoDate( String date ) throws ParseException {
        return parseDate( ISO_DATE_FORMAT, date );
    }

    public static Date parseIsoDateTime( String dateTime ) throws ParseException {
        return parseDate( ISO_DATETIME_FORMAT, dateTime );
    }

    public static Date parseDicomDate( String date ) throws ParseException {
        synchronized( DICOM_DA_FORMAT ) {
            return DICOM_DA_FORMAT.parse( date );
        }
    }

    public static Date parseHl7DateTime( String dateTime ) throws ParseException {

        // matches() needs the whole string to fit, so any trailing text fails the parse.
        Matcher m = HL7_DATETIME_RE.matcher( dateTime );

        if (!m.matches()) {
            throw new ParseException( "Invalid HL7 datetime: '" + dateTime + "'", 0 );
        }

        assert(m.groupCount()==8): "expected 8 groups in match, but got "+m.groupCount();

        final String[] timeStrings = new String[HL7_DATETIME_FIELDS.length];

        for (int i = 0; i < timeStrings.length; i++) {
            // A group is null when the input stops before that field.
            timeStrings[i] = m.group( i+1 );
        }

        final int[] timeNumbers = new int[HL7_DATETIME_FIELDS.length];

        // Stops at the first field the input did not supply, so the remaining fields stay 0.
        for (int i = 0; i < timeNumbers.length && timeStrings[i] != null; i++) {
            // Each group holds only digits, so parseInt cannot fail here.
            timeNumbers[i] = Integer.parseInt( timeStrings[i] );
        }

        // HL7 months are 1 based, while Calendar.MONTH is 0 based.
        if (timeStrings[1] != null) {
            /* adjust from +1 based to zero based months */
            --timeNumbers[1];
        }

        // Starts from a fixed base with leniency off, so fields the input omits take known values
        // and out-of-range fields throw instead of rolling over.
        Calendar c = new GregorianCalendar( 1, Calendar.JANUARY, 1, 0, 0, 0 );
        // The base day is 1, so setting the month never fails because of a day carried over from
        // elsewhere.
        c.setLenient(false);
        c.set( Calendar.MILLISECOND, 0 );

        // Fields are set one at a time and the calendar is validated after each, so the error can
        // name the first field that is out of range.
        for (int i = 0; i < HL7_DATETIME_FIELDS.length && timeStrings[i] != null; i++) {
            c.set( HL7_DATETIME_FIELDS[i], timeNumbers[i] );
            try {
                // getTime makes the strict calendar validate. For example, month "13" becomes 12
                // and fails with the month named.
                c.getTime();
            }
            catch( final IllegalArgumentException ex ) {
                throw new ParseException( "Invalid date '" + dateTime + "': " + HL7_DATETIME_FIELD_NAMES[i] +
                    " (" + timeStrings[i] + ") is out of range", 0 );
            }
        }

        // The offset in group 8 is matched but not applied, so the result is in the default time
        // zone.
        final String ms = m.group( 7 );
        if (ms != null) {
            double millis = Double.parseDouble( ms );
            assert( millis >= 0. && millis <= 1. );
            // The fraction keeps its leading dot, so ".5" parses to 0.5 and gives 500 ms, and
            // ".1234" rounds to 123 ms.
            c.set( Calendar.MILLISECOND, (int) Math.round( millis*1000 ) );
        }

        return c.getTime();
    }

    public static String getHl7DateTime( Date date ) {
        return formatDate( HL7_DATETIME_FORMAT_LONG, date );
    }

    private static Date parseDate( DateFormat df, String dateTime ) throws ParseException {
        synchronized( df ) {
            // Leniency is reset on every call, so rollover input such as month 13 is rejected.
            df.setLenient( false );

            // let this throw an exception
            Date date = df.parse( dateTime );

            if (date==null)
                throw new ParseException(
                    "Invalid datetime format. Input has " + dateTime.length() + " chars and it's not parseable ("+
                        dateTime+")", 0 );

            return date;
        }
    }

    public static Date getDate( Date date, String fullTime ) {
        // The Date is reduced to its day through the DICOM date string, so its time of day is
        // replaced by fullTime.
        return getDate( date == null ? null : getDicomDateString( date ), fullTime );
    }

    public static Date getDate( String dicomDate, String fullTime ) {

        // Returns null when either argument is null or when either string fails its pattern.
        if (dicomDate != null && fullTime != null) {
            dicomDate=dicomDate.trim();
            fullTime=fullTime.trim();

            // The date may be written as yyyyMMdd or with "." or "/" between the parts. Seconds
            // and the fraction are optional in the time.
            Pattern datePattern = Pattern.compile("(\\d{4})[\\.\\/]?(\\d{2})[\\.\\/]?(\\d{2})");

            // fullTime can be given as HH:MM:SS or HHMMSS, possibly with a fraction and a trailing "."
            String strippedStudyTime = StringTrim.trimTrailingChar(fullTime,".",false);
            Pattern timePattern = Pattern.compile("(\\d{2}):?(\\d{2})(?::?(\\d{2})(\\.\\d+)?)?");

            Matcher dateMatcher = datePattern.matcher(dicomDate);
            Matcher timeMatcher = timePattern.matcher(strippedStudyTime);

            if (dateMatcher.matches() && timeMatcher.matches())
            {

                // getInstance starts at the current instant, so SECOND and MILLISECOND are set
                // explicitly below to clear the current values.
                Calendar calendar = Calendar.getInstance();
                // Input months are 1 based and Calendar.MONTH is 0 based. The calendar is lenient,
                // so out-of-range parts such as hour 25 roll over rather than fail.
                calendar.set(Integer.parseInt(dateMatcher.group(1)),Integer.parseInt(dateMatcher.group(2))-1,Integer.parseInt(dateMatcher.group(3)),Integer.parseInt(timeMatcher.group(1)),Integer.parseInt(timeMatcher.group(2)));

                String seconds = timeMatcher.group(3);
                String millis = timeMatcher.group(4);

                int nSeconds = seconds != null ? Integer.parseInt(seconds) : 0;
                // The group includes the dot, so ".25" gives 250 ms.
                int nMillis = millis != null ? Math.round(Float.parseFloat(millis) * 1000) : 0;

                calendar.set(Calendar.SECOND,nSeconds);
                calendar.set(Calendar.MILLISECOND,nMillis);

                return calendar.getTime();
            }
        }

        return null;
    }

    private static Calendar dateToCalendar( Date date ) {
        Calendar c = Calendar.getInstance();
        c.setTime( date );
        return c;
    }

    /**
     * Given a {@link Calendar} value, return a new one in the local Time zone
     */
    public static Calendar changeToCurrentTimeZone( Calendar cal ){
        if ( cal == null)
            return null;

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millisecond = cal.get(Calendar.MILLISECOND);

        // The zone is the default one and the wall-clock fields are kept. So 10:00 in UTC becomes
        // 10:00 local, and the instant moves by the difference in offsets.
        Calendar newCal = new GregorianCalendar(year,month,day,hour,minute,second);

        // The constructor takes no milliseconds, so they are set separately.
        newCal.set(Calendar.MILLISECOND,millisecond);

        return newCal;
    }
    
    /**
     * Reports an unparseable date as an "ERROR:" string rather than throwing.
     */
    public static String getDicomAge( String birthDate, String studyDate ) {
        // Both strings are read as dates at midnight.
        Date dBirthDate = getDate( birthDate );
        if( dBirthDate==null )
            return "ERROR: Unknown date of birth (" + birthDate + ")";

        Date dStudyDate = getDate( studyDate );
        if( dStudyDate==null )
            return "ERROR: Unknown study date (" + studyDate + ")";

        return getDicomAge( dBirthDate, dStudyDate );
    }

    /**
     * Return true if the patient is younger than a given age as of a given date
     *
     * @param birthDate 8 digit birth date - String version of a {@link java.util.Date} in DICOM format
     * @param studyDate 8 digit study date - String version of a {@link java.util.Date} in DICOM format
     * @param maxAgeInYears a <b>maximum</b> (non-inclusive) allowable age.
     * @return true if the case is pediatric
     */
    public static boolean isPediatricCase(String birthDate, String studyDate, int maxAgeInYears) {
        Date dBirthDate = getDate(birthDate);
        if (dBirthDate == null)
             throw new IllegalStateException("ERROR: Unknown date of birth (" + birthDate + ")");

         Date dStudyDate = getDate( studyDate );
         if( dStudyDate==null )
             throw new IllegalStateException("ERROR: Unknown study date (" + studyDate + ")");

        // The age limit is exclusive, so a patient exactly maxAgeInYears old on the study date is
        // not pediatric.
        return ageInYears(dBirthDate, dStudyDate) < maxAgeInYears;
    }
        
    /**
     * <p>Get the age of patient on studyDate based on birthDate.</p>
     *
     * <ul>
     * <li>the last character indicates the units of age:
     *    <code>Y</code> (years) or <code>M</code> (months) or <code>D</code> (days).
     * </li>
     * <li>The first characters are a decimal numeric string of the age, padded with 0 characters.</li>
     * </ul>
     * @param birthDate
     * @param studyDate
     * @return age in DICOM format.
     */
    public static String getDicomAge( Date birthDate, Date studyDate ) {
        assert(birthDate != null);
        assert(studyDate != null);

        int diffYear = ageInYears(birthDate, studyDate);
        int diffMonth = ageInMonths(birthDate,studyDate);
        long diffDay = ageInDays(birthDate,studyDate);

        String age;
        String s = "00";

        // The unit grows with age. Three years or more is reported in years, three months or more
        // in months, and anything less in days.
        if( diffYear>=3 ) {
            // "00" and the last four characters pad to three digits. For example, 5 gives "005Y"
            // and 123 gives "123Y". Only three digits are ever kept.
            age = s + diffYear + "Y";
        }
        else {
            // Reached only under three years, so this covers 3 to 35 months.
            if( diffMonth>=3 ) {
                age = s + diffMonth + "M";
            }
            else {
                // Reached only under three months.
                age = s + diffDay + "D";
            }
        }
        // Always return the last four characters
        return age.substring(age.length() - 4);

    }

    public static int ageInYears( String birthDate, String studyDate) {
        return ageInYears( getDate(birthDate), getDate(studyDate) );
    }

    public static int ageInYears( Date birthDate, Date studyDate ) {
        Calendar birthCalendar = dateToCalendar( birthDate );
        Calendar studyCalendar = dateToCalendar( studyDate );

        int years = studyCalendar.get( Calendar.YEAR ) - birthCalendar.get( Calendar.YEAR );

        // Determine if the birthday has not yet been reached in the study year
        Calendar birthPlusAge = (Calendar)birthCalendar.clone();
        // Adding years to 29 February in a non-leap year lands on 28 February, so such a birth
        // counts a year older on 28 February.
        birthPlusAge.add( Calendar.YEAR,years );
        if (studyCalendar.before( birthPlusAge )) {
            if (years>0) {        // if age is less than one (a young baby), do not subtract one
                years--;
            }
        }
        return years;
    }
    
    public static int ageInMonths(String birthDate, String studyDate) {
        return ageInMonths( getDate(birthDate), getDate(studyDate) );
    }

    public static int ageInMonths( Date birthDate, Date studyDate ) {
        Calendar birthCalendar = dateToCalendar( birthDate );
        Calendar studyCalendar = dateToCalendar( studyDate );

        // Counts month boundaries crossed. For example, January of one year to March of the next
        // gives 14.
        int months = studyCalendar.get( Calendar.MONTH ) - birthCalendar.get( Calendar.MONTH ) + 
                (12 * (studyCalendar.get( Calendar.YEAR ) - birthCalendar.get( Calendar.YEAR )));

        // A month is only complete once the day of month of birth has been reached. For example,
        // 14 March to 10 May counts as 1 month.
        if( studyCalendar.get( Calendar.DAY_OF_MONTH ) < birthCalendar.get( Calendar.DAY_OF_MONTH ) && months>0 )
            months--;

        return months;
    }

    public static long ageInDays(String birthDate, String studyDate) {
        return ageInDays(getDate(birthDate), getDate(studyDate) );
    }

    public static long ageInDays( Date birthDate, Date studyDate ) {
        // This is always the default zone, since dateToCalendar starts from Calendar.getInstance.
        TimeZone timeZone = dateToCalendar( birthDate ).getTimeZone();

        // Dates are taken as instants, so the time of day counts, and the division below truncates
        // to whole days.
        long diff = (studyDate.getTime() - birthDate.getTime());

        // if there is a daylight savings time this conversion may be off
        if( timeZone.inDaylightTime( birthDate ) || timeZone.inDaylightTime( studyDate ) ) {
            // Adds one hour when either date falls in daylight time, so that a day shortened by
            // the clock change is still counted as whole.
            diff += 60 * 60 * 1000;
        }

        // Integer division truncates, so 36 hours gives 1 day.
        return diff / (1000 * 60 * 60 * 24);
    }

    public static String formatHl7Timestamp( String timestamp ) {
        try {
            DateFormat df;
            final int len = timestamp.length();
            // Up to eight characters means a date only, so the time is not shown. If the input
            // cannot be parsed, it is returned unchanged.
            if (len <= 8) {
                // For example, 8 digits show as yyyy-MM-dd. Longer values show as yyyy-MM-dd HH:mm
                // and drop the seconds.
                df = HL7_DATETIME_DISPLAY_FORMAT_SHORT;
            }
            else {
                // irregular timestamps may have longer formats than 14 chars, although that should never happen
                // treat these as "long" format.
                df = HL7_DATETIME_DISPLAY_FORMAT_LONG;
            }
            return formatDate( df, parseHl7DateTime( timestamp ) );
        }
        catch( ParseException e ) {
            return timestamp;
        }
    }

    public static String getDisplayDateTimeString( Date time ) {
        return formatDate( DISPLAY_DATETIME_FORMAT, time );
    }

    public static Date convertTimestamp( Timestamp time ) {
        if( time==null )
            return null;

        // Only milliseconds are kept. Any finer part of the Timestamp's nanoseconds is dropped.
        return new Date( time.getTime() );
    }

    public static int daysElapsedSince(Date date_after, Date date_since){
        // The long division already truncates to whole days, so 36 hours gives 1 and minus 36
        // hours gives -1. The divisor 86,400,000 fits in an int.
        return Math.round((date_after.getTime() - date_since.getTime())/(24*3600*1000));
    }

    // returns relativeDate relative to current date
    public static Date getRelativeDate(int relativeDate) {
        Calendar cal = Calendar.getInstance();
        // A negative value gives a past date. The time of day stays the current one.
        cal.add(Calendar.DATE,relativeDate);
        return cal.getTime();
    }

    /**
     * Attempts to compute a timestamp from epoch
     * based on the DICOM date format expressed as YYYYMMDD and the number of seconds since midnight
     *
     * @param studyDate - YYYYMMDD
     * @param secondsSinceMidnight
     */
    public static Date getStudyDateTime( int studyDate, float secondsSinceMidnight ) {
        DateExtractor de = new DateExtractor();
        // Six zeros are appended as the time of day, so DateExtractor receives a yyyyMMddHHmmss
        // string at midnight, and the time comes from the seconds value instead.
        de.setDateToParse( studyDate + "000000" );
        // The float becomes text such as "3600.0" before DateExtractor reads it.
        de.setSecondsSinceMidnightToParse( secondsSinceMidnight + "" );

        return de.getCalendar().getTime();
    }

}
