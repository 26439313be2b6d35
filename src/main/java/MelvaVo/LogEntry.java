/*
 * A timestamped log message with optional origin and detail, plus important and read flags; format
 * renders it as a single line.
 */
package MelvaVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogEntry {

    /**
     * Time-of-day pattern with milliseconds and time zone, fixed to the US locale so the zone text
     * does not vary with the user's locale.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS zzz", Locale.US);
    private String message;
    public String detail;
    public String origin;
    private Date timestamp;
    public boolean important;
    public boolean read;

    public LogEntry(String message) {
        this.message = message;
        // The timestamp is fixed at construction, not at the time the entry is formatted.
        this.timestamp = new Date();
        this.read = false;
    }

    public final String format() {
        StringBuffer stringBuffer = new StringBuffer(timeFormat.format(this.timestamp));
        // Only detail gates the parenthesized part, and origin prints as "null" if unset. With
        // origin "Loader" and detail "slow" the line reads "<time> (Loader - slow): message".
        if (this.detail != null) {
            stringBuffer.append(" (" + this.origin + " - " + this.detail + ")");
        }
        stringBuffer.append(": ");
        stringBuffer.append(this.message);
        return stringBuffer.toString();
    }

    public final boolean isImportant() {
        return this.important;
    }

    public final void setImportant(boolean important) {
        this.important = important;
    }

    public final boolean isRead() {
        return this.read;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }

    public final void setOrigin(String origin) {
        this.origin = origin;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }
}
