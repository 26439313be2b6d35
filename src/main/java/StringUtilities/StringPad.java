package StringUtilities;

/**
 * Utilities to format and pad strings so they look nice : - Indent a string by
 * four spaces per "level"
 */
public class StringPad {
    /**
     * Zero or a negative level gives an empty string.
     */
    public static String getIndentSpaces(final int level) {
        final StringBuffer buff = new StringBuffer();
        for (int pos = 0; pos < level; pos++) {
            buff.append("    ");
        }
        return buff.toString();
    }
}
