/*
 * Supplies a fixed build timestamp, both as display text and as a Date built from a millisecond
 * constant.
 */
package MelvaVo;

import java.util.Date;

public final class BuildInfo
{
    private static final String BUILD_DATE_STRING = "2007-11-30 18:48:59";
    private static final long BUILD_DATE_MILLIS = 1196466539000L;

    public static String getBuildDateString()
    {
        return BUILD_DATE_STRING;
    }

    /**
     * A new Date is built on each call from the millisecond constant, so changing the returned
     * object does not affect later calls.
     */
    public static Date getBuildDate()
    {
        return new Date(BUILD_DATE_MILLIS);
    }
}
