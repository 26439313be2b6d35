package StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Split a string at whitespace, but allow for quoted groups (which can
 * themselves contain whitespace).
 */
public class SplitQuoted {
    private char mQuoteChar;

    /**
     * Constructor
     * 
     * @param quoteChar
     *            the quote charactor delimiting quoted groups.
     */
    public SplitQuoted(final char quoteChar) {
        mQuoteChar = quoteChar;
    }

    private static boolean isWhitespace(final char ch) {
        return Character.isWhitespace(ch);
    }

    private boolean isQuote(final char ch) {
        return ch == mQuoteChar;
    }

    /**
     * Split a string at whitespace, but allow for group delimited by the quote
     * character. Examples:
     * <ul>
     * <li>"aa bb cc" ==> (aa, bb, cc)</li>
     * <li>" aa bb cc" ==> (aa, bb, cc)</li>
     * <li>"aa bb\"" ==> (aa, bb, &quot;)</li>
     * <li>"aa bb\"foo\"" ==> (aa, bb, foo)</li>
     * <li>"aa bb \"foo\"" ==> (aa, bb, foo)</li>
     * <li>"aa bb \"foo bar\"" ==> (aa, bb, foo bar)</li>
     * </ul>
     * 
     * An unterminated quoted group keeps its opening quote. Note this
     * implementation does not support escaping of the quote character.
     */
    public List split(final String input) {
        // start marks where the current group begins. For a quoted group it points at the opening
        // quote.
        final List results = new ArrayList();
        final int READING_WHITESPACE = 0;
        final int READING_UNQUOTED_STRING = 1;
        final int READING_QUOTED_STRING = 2;
        int state = READING_WHITESPACE;
        int start = 0;
        for (int idx = 0; idx < input.length(); ++idx) {
            char ch = input.charAt(idx);
            switch (state) {
            case READING_WHITESPACE:
                if (isQuote(ch)) {
                    start = idx;
                    state = READING_QUOTED_STRING;
                } else if (isWhitespace(ch)) {
                    // Skip whitespace between groups.
                } else {
                    start = idx;
                    state = READING_UNQUOTED_STRING;
                }
                break;
            case READING_UNQUOTED_STRING:
                // A quote straight after a word ends that word and opens a quoted group. For
                // example "aa\"b c\"" gives (aa, b c).
                if (isQuote(ch)) {
                    results.add(input.substring(start, idx));
                    start = idx;
                    state = READING_QUOTED_STRING;
                } else if (isWhitespace(ch)) {
                    results.add(input.substring(start, idx));
                    state = READING_WHITESPACE;
                }
                break;
            case READING_QUOTED_STRING:
                if (isQuote(ch)) {
                    // start + 1 drops the opening quote. An empty pair "\"\"" adds an empty
                    // string.
                    results.add(input.substring(start + 1, idx));
                    state = READING_WHITESPACE;
                }
                break;
            default:
                break;
            }
        }
        // Input that ends inside a group still yields it. An unquoted word is added as is. An
        // unterminated quoted group is added with its quote, so "aa \"bb" gives (aa, "bb). Empty
        // input gives an empty list.
        if (state != READING_WHITESPACE) {
            results.add(input.substring(start));
        }
        return results;
    }
}
