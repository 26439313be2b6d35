package DrariNix.Util;

import GartaTro.OrderHeader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date formats and comparisons shared by the report viewer's panes and export.
 */
public class ReportViewerUtil {

    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final DateFormat DEFAULT_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Compares two orders by when their study took place: the study date and time where known,
     * else the study date. A missing header or date sorts before any date.
     */
    public static int compareOrderDateTimes(OrderHeader theA, OrderHeader theB) {
        Calendar a = studyDateTime(theA);
        Calendar b = studyDateTime(theB);
        if (a == null || b == null) {
            // When there is a null on either side, both null gives 0, only a null gives -1, and
            // only b null gives 1.
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        return a.getTime().compareTo(b.getTime());
    }

    private static Calendar studyDateTime(OrderHeader header) {
        if (header == null) {
            return null;
        }
        // studyDateTime is preferred; studyDate is used only when studyDateTime is null.
        return header.getStudyDateTime() != null ? header.getStudyDateTime() : header.getStudyDate();
    }
}
