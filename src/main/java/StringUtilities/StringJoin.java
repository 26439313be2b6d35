package StringUtilities;

import com.syrobex.systemutilities.lib.SystemUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/** NOTE: this is a purely static class */
public class StringJoin {
    /**
     * A replacement for the join method which exists in PHP
     */
    public static String arrayJoin(final Object[] joinables, final String sepString) {
        return arrayJoin(joinables, sepString, 0, joinables.length);
    }

    public static String arrayJoin(final Object[] joinables, final String sepString, final int start, final int len) {
        // Ten characters per element is only a capacity hint.
        StringBuffer buff = new StringBuffer(len * 10);
        int end = start + len;
        for (int curPos = start; curPos < end; curPos++) {
            // Elements go through String.valueOf, so null appears as "null". start..start+len-1
            // must lie inside the array.
            buff.append(joinables[curPos]);
            if (curPos < end - 1)
                buff.append(sepString);
        }
        return buff.toString();
    }

    /**
     * same deal as the array version: no replacement for an existing function
     * persay
     */
    public static String listJoin(final List listJoinables, final String sepString) {
        return arrayJoin(listJoinables.toArray(), sepString);
    }

    /**
     * same deal as the array version: no replacement for an existing function
     * persay
     */
    @SuppressWarnings("unchecked")
    public static String collectionJoin(final Collection colJoinables, final String sepString) {
        return arrayJoin(colJoinables.toArray(), sepString);
    }

    /**
     * same deal as the array version: no replacement for an existing function
     * persay
     */
    public static String vectorJoin(final Vector vJoinables, final String sepString) {
        return arrayJoin(vJoinables.toArray(), sepString);
    }

    public static String commandLineJoin(final String[] vector) {
        return commandLineJoin(vector, SystemUtilities.isWindows() ? "\"" : "'");
    }

    public static String commandLineJoin(final String[] vector, final String quote) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < vector.length; i++) {
            if (i > 0) {
                ret.append(" ");
            }
            ret.append(quote);
            // With single quotes each ' becomes '\'' (close, escaped quote, reopen), as POSIX
            // shells expect, so it's becomes 'it'\''s'. Other quotes are backslash-escaped. An
            // empty quote leaves arguments as they are.
            ret.append(quote.length() == 0 ? vector[i]
                    : vector[i].replace(quote, "'".equals(quote) ? "'\\''" : "\\" + quote));
            ret.append(quote);
        }
        return ret.toString();
    }

    /**
     * Join a list with prefix, separator string and maximum length. We don't
     * want the string to be too long for the UI so we truncate as follows. If
     * there are at least three element the join string is allowed to truncate
     * up to the last separator before the limit and then append " ..."
     */
    public static String joinToFit(final String prefix,
                                   final List names,
                                   final String sep,
                                   final int len) {
        StringBuffer description = new StringBuffer(len);

        if (prefix != null)
            description.append(prefix);

        if (names == null) {
            return description.toString();
        }

        // If the prefix alone reaches len, "..." is appended and the names are left out.
        if ((description.length() >= len)) {
            return description.toString() + "...";
        }

        String listDescription = listJoin(names, sep);

        // Lists of one or two names are never truncated, even past len.
        if (names.size() > 2) {
            final int endPos = len - description.length();
            if (listDescription.length() > endPos) {
                // This finds the last separator starting before the limit. Example: "a, bb, ccc,
                // dddd" with sep ", " and endPos 10 finds index 5, giving "a, bb, ...".
                int endIndex = listDescription.lastIndexOf(sep, endPos - 1);
                if (endIndex == -1)
                    endIndex = listDescription.indexOf(sep);
                listDescription = listDescription.substring(0, endIndex + 1) + " ...";
            }
        }

        description.append(listDescription);

        return description.toString();
    }

    private StringJoin() {
        // Static class; no instances.
    }
}
