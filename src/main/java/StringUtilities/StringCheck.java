package StringUtilities;

/**
 * Checks on strings that treat null like an empty string.
 */
public class StringCheck {

    /** True for null and for the empty string. */
    public static boolean isStringEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /** True for null and for a string of white space only. */
    public static boolean isStringBlank(final String str) {
        // trim() drops every char up to U+0020, so control characters count as blank too.
        return str == null || str.trim().length() == 0;
    }

    /** True when both are null or both hold the same characters. */
    public static boolean stringsEqual(final String str1, final String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
