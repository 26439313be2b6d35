package StringUtilities;

/**
 * Removes characters from strings.
 */
public class StringStrip {

    /** The string without leading and trailing white space; null stays null. */
    public static String trim(final String str) {
        return str == null ? null : str.trim();
    }

    /** The string without the given character repeated at its end. */
    public static String trailing(final String str, final char c) {
        // A null string throws NullPointerException.
        int end = str.length();
        // Every trailing copy goes: trailing("100", '0') is "1", and a string made only of c
        // becomes empty.
        while (end > 0 && str.charAt(end - 1) == c) {
            end--;
        }
        return str.substring(0, end);
    }

    /** The string without the given suffix, if it ends with it. */
    public static String trailing(final String str, final String suffix) {
        // Only one suffix goes, so trailing("a//", "/") is "a/".
        return str.endsWith(suffix) ? str.substring(0, str.length() - suffix.length()) : str;
    }

    /** Only the digits of the string. */
    public static String stripNonNumericChars(final String str) {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // isDigit also accepts non-ASCII digits, so those are kept too.
            if (Character.isDigit(str.charAt(i))) {
                buffer.append(str.charAt(i));
            }
        }
        return buffer.toString();
    }
}
