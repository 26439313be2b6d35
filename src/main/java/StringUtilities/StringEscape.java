package StringUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides methods to escape/unescape text
 * 
 */
public class StringEscape {

    private static final Pattern REGEXP_BR = Pattern.compile("<br/?>", Pattern.CASE_INSENSITIVE);

    /**
     * Escape a list of characters--contained within a string--with an escape
     * string. NOTE: this is a different escaping function from regex and
     * possibly SQL.
     * 
     * @param textWithEscapedChars
     *            a string containing potentially escaped characters
     * @param charsToEscape
     *            a list of characters to escape
     * @param EscapeWith
     *            the string which will escape the characters
     * @return a string with the characters escaped
     */
    public static String escapeCharacters(final String textWithEscapedChars, final String charsToEscape, final String EscapeWith) {
        // Null is returned as null.
        if (textWithEscapedChars == null) {
            return textWithEscapedChars;
        }

        // Check whether any character needs escaping; if not simply return
        // the input.
        boolean changed = false;
        // This first pass avoids building a buffer when nothing matches. In that case the same
        // instance is returned.
        for (int idx = 0; idx < textWithEscapedChars.length(); ++idx) {
            char ch = textWithEscapedChars.charAt(idx);
            if (charsToEscape.indexOf(ch) != -1) {
                changed = true;
                break;
            }
        }
        if (!changed)
            return textWithEscapedChars;

        StringBuffer buf = new StringBuffer(textWithEscapedChars.length());
        for (int idx = 0; idx < textWithEscapedChars.length(); ++idx) {
            char ch = textWithEscapedChars.charAt(idx);
            if (charsToEscape.indexOf(ch) != -1) {
                // EscapeWith is inserted before the matching character, which is kept. For example
                // with "'" for both, "it's" becomes "it''s".
                buf.append(EscapeWith);
            }
            buf.append(ch);
        }

        return buf.toString();
    }

    /**
     * Escape a list of characters--contained within a string--with an escape
     * character. NOTE: this is a different escaping function from regex and
     * possibly SQL.
     * 
     * @param textWithEscapedChars
     *            a string containing potentially escaped characters
     * @param charsToEscape
     *            a list of characters to escape
     * @param escChar
     *            the character which will escape the characters
     * @return a string with the characters escaped
     */
    public static String escapeCharacters(final String textWithEscapedChars, final String charsToEscape, final char escChar) {
        // The escape character must itself be escaped, so a later unescape can tell escaped
        // characters from literal ones. For example, escaping ',' with '\\' needs charsToEscape
        // ",\\".
        if (charsToEscape.indexOf(escChar) == -1) {
            throw new IllegalArgumentException("charsToEscape must include escape character.");
        }
        return escapeCharacters(textWithEscapedChars, charsToEscape, "" + escChar);
    }

    /**
     * Same as {@link #escapeCharacters(String, String, String)}.
     */
    public static String EscapeCharacter(final String textWithEscapedChars, final String charsToEscape, final String EscapeWith) {
        return escapeCharacters(textWithEscapedChars, charsToEscape, EscapeWith);
    }

    /** Escape any strings for SQL. Right now that means escape any ''s. */
    public static String escapeSql(final String text) {
        return escapeCharacters(text, "'", "'");
    }

    /** Escape the text for SQL and surround with ''s. */
    public static String quoteSql(final String text) {
        if (text == null) {
            // Null becomes the unquoted SQL keyword NULL.
            return "NULL";
        }
        return '\'' + escapeSql(text) + '\'';
    }

    /**
     * Search the given string for a regular expression and replace it
     * 
     * @param repString
     *            The input string.
     * @param search
     *            The regular expression to be searched.
     * @param replace
     *            The replacement string.
     */
    public static String searchAndReplaceString(final String repString, final String search, String replace) {
        if (repString == null)
            return repString;
        Pattern reg;
        // We cannot allow unescaped references to capturing groups in the
        // replacement, so backslashes and dollar signs are escaped.
        if ((replace.indexOf('\\') >= 0) || (replace.indexOf('$')) >= 0) {
            // Each backslash and dollar sign gets a backslash in front, so "$1" becomes "\\$1" and
            // is inserted literally. The search argument is still a regular expression.
            replace = replace.replaceAll("([\\\\\\$])", "\\\\$1");
        }
        reg = Pattern.compile(search);
        return reg.matcher(repString).replaceAll(replace);
    }

    /**
     * Escape the characters that have a meaning in HTML.
     */
    public static String escapeHtml(final String text) {
        if (text == null) {
            return null;
        }
        boolean anyMarkup = false;
        // Pass one: look for any markup at all so we can skip the transcription
        // step.
        // If there is ANY markup at all, this becomes an O(2n) string
        // operation.
        int escapedSize = 0;
        for (int index = 0; index < text.length(); index++) {
            char nextChar = text.charAt(index);
            switch (nextChar) {
            case '<':
            case '>':
                escapedSize += 4;
                anyMarkup = true;
                break;
            case '\"':
                escapedSize += 6;
                anyMarkup = true;
                break;
            case '&':
            case '\'':
                escapedSize += 5;
                anyMarkup = true;
                break;
            default:
                escapedSize += 1;
            }
        }
        // Don't bother copying the data if there's no markup here.
        if (!anyMarkup) {
            // The same instance is returned when nothing needs escaping.
            return text;
        }
        // Pass two: generate the escaped version.
        StringBuffer buf = new StringBuffer(escapedSize);
        for (int index = 0; index < text.length(); index++) {
            char nextChar = text.charAt(index);
            switch (nextChar) {
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '\"':
                buf.append("&quot;");
                break;
            case '&':
                buf.append("&amp;");
                break;
            case '\'':
                // &apos; not in HTML 4.01 standard
                buf.append("&#39;");
                break;
            default:
                buf.append(nextChar);
            }
        }
        return buf.toString();
    }

    static boolean containsBrTag(String str) {
        Matcher match = REGEXP_BR.matcher(str);
        return (match.find());
    }

    /**
     * same as escapeHtml(String) but does not escape <br/>
     * or <br> tags
     */
    public static String escapeHtmlExceptBrTags(String str) {
        if (StringCheck.isStringBlank(str)) {
            return (escapeHtml(str));
        }
        if (!containsBrTag(str))
            return (escapeHtml(str));
        StringBuffer buf = new StringBuffer();
        Matcher match = REGEXP_BR.matcher(str);
        int startIndex = 0;
        int endIndex = 0;
        // Text between tags is escaped, and each tag is copied as matched, keeping its case. For
        // example "a<BR>b&c" gives "a<BR>b&amp;c". The pattern matches only <br> and <br/>, not
        // "<br />".
        while (match.find()) {
            endIndex = match.start();
            buf.append(escapeHtml(str.substring(startIndex, endIndex)));
            buf.append(match.group());
            startIndex = match.end();
        }
        // This appends whatever follows the last tag.
        if (startIndex < str.length())
            buf.append(escapeHtml(str.substring(startIndex)));
        return buf.toString();
    }

    /** Returns a string that can safely be inserted into the middle of an XML text node. */
    public static String getSafeXml(String inStr) {
        // must escape & first, otherwise later escaping (using &) will be
        // escaped
        String strTmp = StringEscape.searchAndReplaceString(inStr, "&", "&amp;");
        strTmp = StringEscape.searchAndReplaceString(strTmp, ">", "&gt;");
        // XML allows no control characters below 0x20 except 0x9, 0xA and
        // 0xD, so remove all the others.
        strTmp = StringEscape.searchAndReplaceString(strTmp, "[\\000-\\010\\013\\014\\016-\\037]", "");
        return StringEscape.searchAndReplaceString(strTmp, "<", "&lt;");
    }

    /**
     * Escapes any strings and replaces chars for database Insert returns
     * modified Values in the same hashtable
     */
    public static Hashtable checkCharsForDatabaseInsert(Hashtable params) {
        // The table is changed in place and the same object is returned. put on an existing key
        // does not change the key set being enumerated. Every value must be a String.
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String paramName = (String) keys.nextElement();
            String paramVal = (String) params.get(paramName);
            // Example: "it's 5%, ok" becomes "IT_S 5 ^ OK". toUpperCase uses the default locale.
            params.put(paramName, paramVal.replace('\'', '_').replace(',', '^').replace('%', ' ').toUpperCase());
        }
        return params;
    }

    /** Create a section name out of a database. */
    public static String getSectionNameForDatabase(String dbname) {
        // Example: "my_db" gives "DATABASE_MYDB".
        final String name = searchAndReplaceString(dbname.toUpperCase(), "_", "");
        return "DATABASE_" + name;
    }

    private StringEscape() {}

    /**
     * Unescape a list of characters--contained within a string--with an escape
     * character. NOTE: this is a different escaping function from regex and
     * possibly SQL.
     * 
     * @param textWithEscapedChars
     *            a string containing potentially escaped characters
     * @param charsToUnescape
     *            a list of characters to unescape
     * @param escChar
     *            the character which escapes the characters
     * @return a string with the characters unescaped
     */
    public static String unescapeCharacters(final String textWithEscapedChars, final String charsToUnescape, final char escChar) {
        if (charsToUnescape.indexOf(escChar) == -1) {
            throw new IllegalArgumentException("charsToUnescape must include escape character.");
        }

        // Characters such as ']', '^' or '\\' must be literal inside the bracket class.
        String escapedList = escapeRegex(charsToUnescape);
        String escapedEscapeChar = escapeRegex("" + escChar);

        // If this matches, we have an unescaped character that's unexpected.
        String pattern = "[^" + escapedEscapeChar + "][" + escapedList + "]";
        if (textWithEscapedChars.matches(pattern)) {
            throw new IllegalArgumentException("One of: " + charsToUnescape + " exists in " + textWithEscapedChars + " unescaped.");
        }
        // The escape character should now appear in the list of characters
        // to unescape for the regular expression.
        pattern = escapedEscapeChar + "([" + escapedList + "])";
        // Example with escChar '\\' and list ",\\": "a\\,b" gives "a,b", and "a\\\\b" gives
        // "a\\b".
        return textWithEscapedChars.replaceAll(pattern, "$1");
    }

    /**
     * Escape characters such that it won't be used by regular expressions.
     * 
     * @param text
     *            the potential regexp to be escaped
     * @return the string which will escape the characters
     */
    public static String escapeRegex(String text) {
        // Every non-word character, meaning anything but letters, digits and underscore, gets a
        // backslash. For example "a.b" becomes "a\\.b".
        return text.replaceAll("(\\W)", "\\\\$1");
    }

    /**
     * Create a string out of an array where the strings are separated by the
     * given separateChar and where the strings escape the separateChar or
     * escapeChar if they are encountered by putting the escapeChar in front of
     * them.
     * 
     * @param inStrings
     *            The list of strings to separate.
     * @param separateChar
     *            The separate character--separating each string in the array.
     * @param escapeChar
     *            This is the escape character that will escape any instance of
     *            the escapeChar or separateChar showing up by putting the
     *            escapeChar directly in front of them.
     * @return The escaped string with no extra separator on the end. For
     *         example, the strings "foo", "bar" and "cat" separated by '|'
     *         give "foo|bar|cat"
     */
    public static String createEscapedSeparatedString(final String[] inStrings,
                                                      final char separateChar,
                                                      final char escapeChar) {
        // Example with '|' and '\\': ("a|b", "c") gives "a\\|b|c". An empty array gives "".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < inStrings.length; i++) {
            String orig = inStrings[i];

            // Check the string for either the escape char or the separate
            // char.
            String newString =
                escapeCharacters(orig, escapeChar + "" + separateChar, escapeChar);

            // Escape out all of the instances of escapeChar or separateChar.
            buf.append(newString);
            if (i != inStrings.length - 1)
                buf.append(separateChar);
        }
        return buf.toString();
    }

    /**
     * The opposite of createEscapedSeparatedString.
     * 
     * @param inString
     *            The string to split and unescape
     * @param separateChar
     *            The separateChar used to separate inString
     * @param escapeChar
     *            The escape character aka |
     * @return Returns the split strings.
     */
    public static String[] splitAndUnescapeString(final String inString,
                                                  final char separateChar,
                                                  final char escapeChar) {
        List strList = new ArrayList();
        int currentPos = 0;
        char[] inCharArray = inString.toCharArray();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < inCharArray.length; i++) {
            char currentChar = inCharArray[i];
            // '\0' stands for "no next character" at the end of the input.
            char nextChar = '\0';
            if ((i + 1) < inCharArray.length) {
                nextChar = inCharArray[i + 1];
            }
            // An escape followed by any other character, or ending the input, is dropped. The next
            // character is then read normally, so "a\\b" gives "ab".
            if (currentChar == escapeChar) {
                if (nextChar == separateChar) {
                    buf.append(separateChar);
                    i++;
                } else if (nextChar == escapeChar) {
                    buf.append(escapeChar);
                    i++;
                }
            } else if (currentChar == separateChar) {
                strList.add(buf.toString());
                buf.setLength(0);
            } else {
                buf.append(currentChar);
            }
        }
        // The last field is always added. So "" gives one empty string, and "a|" gives ("a", "").
        strList.add(buf.toString());
        return (String[]) strList.toArray(new String[strList.size()]);
    }
}
