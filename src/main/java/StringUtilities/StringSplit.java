package StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string into a list of tokens at each occurrence of a literal separator.
 */
public class StringSplit {

    public static List split(final String str, final String separator) {
        return split(str, separator, false, false);
    }

    public static List split(final String str, final String separator, final boolean trim) {
        return split(str, separator, trim, false);
    }

    /**
     * @param trim       trim white space from each token
     * @param skipEmpty  leave out empty tokens (after trimming)
     * @return the tokens; none for a null string
     */
    public static List split(final String str, final String separator, final boolean trim, final boolean skipEmpty) {
        final List tokens = new ArrayList();
        // A null string gives no tokens. An empty one gives one empty token unless skipEmpty.
        if (str == null) {
            return tokens;
        }
        int start = 0;
        while (true) {
            // An empty separator never matches, so the whole string becomes one token rather than
            // an endless loop.
            final int end = separator.length() == 0 ? -1 : str.indexOf(separator, start);
            // Each separator ends a token, so "a,,b," split at "," gives "a", "", "b", "".
            String token = end < 0 ? str.substring(start) : str.substring(start, end);
            if (trim) {
                token = token.trim();
            }
            if (!skipEmpty || token.length() > 0) {
                tokens.add(token);
            }
            if (end < 0) {
                return tokens;
            }
            start = end + separator.length();
        }
    }
}
