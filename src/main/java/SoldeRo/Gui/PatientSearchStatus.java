/*
 * Holds either an error message or two absolute millisecond timestamps, and renders them as one
 * line of status text. Relative times are recomputed against the current clock on every
 * getUiString call, so the same object reads differently as time passes.
 */
package SoldeRo.Gui;

public class PatientSearchStatus {
    public static final PatientSearchStatus NULL_STATUS = new PatientSearchStatus("");

    private long mLastSearchTime;
    private long mNextSearchTime;
    private String mErrorMessage;

    public PatientSearchStatus(long lastSearchTime, long nextSearchTime) {
        mLastSearchTime = lastSearchTime;
        mNextSearchTime = nextSearchTime;
    }

    public PatientSearchStatus(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getUiString() {
        if (mErrorMessage != null) {
            return mErrorMessage;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Last updated ");
            sb.append(computeTimeMessage(System.currentTimeMillis() - mLastSearchTime));
            sb.append(" ago. Next update in ");
            sb.append(computeTimeMessage(mNextSearchTime - System.currentTimeMillis()));
            sb.append(".");
            return sb.toString();
        }
    }

    private static String computeTimeMessage(long time) {
        // Integer division truncates, so 119,999 ms is 1 minute and gives "1 minute". A negative
        // time, such as an overdue next update, gives "less than a minute". Exactly 60 minutes
        // gives "60 minutes", and 61 or more gives "more than an hour".
        long minutes = (time / (60 * 1000));
        if (minutes < 1) {
            return "less than a minute";
        } else if (minutes > 60) {
            return "more than an hour";
        } else if (minutes == 1) {
            return "1 minute";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(minutes);
            sb.append(" minutes");
            return sb.toString();
        }
    }
}
