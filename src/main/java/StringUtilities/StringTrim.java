package StringUtilities;

/**
 * Utility with functions for trimming blobs off of strings. Specifically this
 * gets rid of leading and trailing characters from a given set.
 */
public class StringTrim {
    /**
     * Given a string and a list of characters this cuts the string on the
     * _front_ only.
     * 
     * @param inval
     *            the string to be trimmed up the left hand side.
     * @param charseq
     *            the characters to be trimmed.
     * @param keeplast
     *            keep the last character even if it comes up.
     * @return the string with that character or set of characters removed from
     *         the left hand side only.
     */
    public static String trimLeadingChar(final String inval, final String charseq, final boolean keeplast) {

        String outval = inval;
        int leftmostPosition = 0;
        int len = inval.length();

        // The loop stops before the last character, so it is never removed here. "xxa" gives "a",
        // and "xxx" gives "x" before the final check. An empty string skips the loop.
        for (int position = 0; position < len - 1
            && charseq.indexOf(inval.charAt(position)) != -1; ++position) {

            leftmostPosition = position + 1;

        }
        if (leftmostPosition > 0 && leftmostPosition < len) {
            outval = inval.substring(leftmostPosition);
        }
        // NOTE: if only one trimmable character is left, it is kept only
        // when keeplast is true.
        return checkAtLeastOneCharPresent(outval, charseq, keeplast);
    }

    /**
     * Given a string and a list of characters this cuts the string at the _end_
     * only.
     * 
     * @param inval
     *            the string to be trimmed up the right hand side.
     * @param charseq
     *            the characters to be trimmed.
     * @param keeplast
     *            keep the last character even if it comes up.
     * @return the string with that character or set of characters removed.
     */
    public static String trimTrailingChar(final String inval, final String charseq, final boolean keeplast) {

        String outval = inval;
        int Rightmostposition = inval.length();
        int len = inval.length();

        // position > 0 keeps the first character. "axx" gives "a", and "xxx" gives "x" before the
        // final check.
        for (int position = len - 1; position > 0
            && charseq.indexOf(inval.charAt(position)) != -1; --position) {

            Rightmostposition = position;

        }
        if (Rightmostposition >= 0 && Rightmostposition <= len) {
            outval = inval.substring(0, Rightmostposition);
        }

        // NOTE: if only one trimmable character is left, it is kept only
        // when keeplast is true.
        return checkAtLeastOneCharPresent(outval, charseq, keeplast);
    }

    /*
     * Returns the empty string if only a single trimmable character is left
     * and keeplast is false; otherwise returns the value unchanged.
     */
    private static String checkAtLeastOneCharPresent(final String val, final String inval, final boolean keeplast) {
        // The parameter named inval holds the trim set. A lone trimmable character, even one that
        // was the whole input, becomes "" unless keeplast is set.
        if ((val.length() == 1) && (inval.indexOf(val.charAt(0)) != -1)) {
            if (keeplast) {
                return val;
            }
            return "";
        }
        return val;
    }

    /**
     * General utility to truncate a string to a reach number of characters.
     * 
     * @param inval
     *            the string to be trimmed .
     * @param maxLength
     *            no more than this many characters.
     * @return the first "maxLength" characters or less.
     */
    public static String truncate(final String inval, final int maxLength) {
        // A negative maxLength makes substring throw StringIndexOutOfBoundsException.
        if (inval.length() > maxLength) {
            return inval.substring(0, maxLength);
        }
        return inval;
    }
}
