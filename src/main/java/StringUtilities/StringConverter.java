package StringUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class StringConverter {

    /** Pad the text on the left with the given character up to the given length. */
    public static String getPaddedString(final String text, final char ch, final int len) {
        // Longer text is returned whole, not truncated. This also means a negative len never
        // reaches the array allocation.
        if (text.length() > len) {
            return text;
        }
        final char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = ch;
        }
        // Example: ("42", '0', 5) gives "00042".
        final String pad = new String(buf, 0, len - text.length());
        return pad.concat(text);
    }

    public static String getStringDecAscii(final String s) {
        if (s == null) {
            return null;
        }

        StringBuffer out = new StringBuffer(2 * s.length());

        for (int i = 0; i < s.length(); i++) {
            // Codes are joined with no separator and vary in digit count. For example "AB" gives
            // "6566".
            out.append((int) s.charAt(i));
        }

        return out.toString();
    }

    public static String getStringDecAsciiNonNumeric(final String s) {
        if (s == null) {
            return null;
        }

        StringBuffer out = new StringBuffer(2 * s.length());

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Character.isDigit also accepts non-ASCII digits. Those digits are copied, and every
            // other character becomes its decimal code, so "a1" gives "971".
            if (Character.isDigit(ch)) {
                out.append(ch);
            } else {
                out.append((int) s.charAt(i));
            }
        }

        return out.toString();
    }

    /**
     * Parse a hex number out of a string which might say 0xE3 or 0xe3. This
     * code will do the same as {@link Integer#parseInt(String, int)} with a
     * radix of 16; except that strings with leading 0x are also accepted.
     */
    public static int getIntFromHexString(final String s) throws NumberFormatException {
        if (s.startsWith("0x") || s.startsWith("0X")) {
            // Only one prefix is stripped. A sign is accepted only without the prefix: "-10" gives
            // -16, but "-0x10" throws.
            return Integer.parseInt(s.substring(2), 16);
        }
        return Integer.parseInt(s, 16);
    }

    /** Attempts to parse int and returns default on fail. */
    public static int parseInt(final String val, final int deflt) {
        try {
            // Integer.parseInt does not trim whitespace, so " 5" returns deflt. A null val also
            // returns deflt.
            return Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            return deflt;
        }
    }

    /** Attempts to parse double and returns default on fail. */
    public static double parseDouble(final String val, final double deflt) {
        try {
            // Double.parseDouble trims whitespace. A null val throws NullPointerException, which
            // this catch does not handle.
            return Double.parseDouble(val);
        } catch (NumberFormatException nfe) {
            return deflt;
        }
    }

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /** Converts an array of bytes ranging from -0x80 to 0x7F into a hex string. */
    public static String hexString(byte[] b) {
        char[] outbuf = new char[b.length * 2];
        for (int i = 0; i < b.length; ++i) {
            int byteVal = b[i];
            // Bytes are signed in Java. Adding 256 maps them to 0..255 so the high nibble indexes
            // 0..15. For example (byte) 0xAB is -85, becomes 171, and is written as "ab".
            if (byteVal < 0) {
                byteVal += 256;
            }
            outbuf[2 * i] = HEX_CHARS[byteVal >> 4];
            outbuf[2 * i + 1] = HEX_CHARS[byteVal & 15];
        }
        return new String(outbuf);
    }

    /**
     * Converts a string like "0123456789abcdef" into an array of bytes ranging
     * from -0x80 to 0x7F.
     */
    public static byte[] unhexString(String input) {
        if ((input.length() % 2) != 0) {
            throw new IllegalArgumentException("input string has odd number of characters: '" + input + "'");
        }
        byte[] buf = new byte[input.length() / 2];
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            // Character.digit accepts both cases of a-f.
            int nibble = Character.digit(ch, 16);
            if (nibble == -1) {
                throw new IllegalArgumentException("invalid hex digit '" + ch + "' in string '" + input + "'");
            }
            if ((i % 2) == 0) {
                // An even index sets the high nibble and clears the low one. The next odd index
                // ORs in the low nibble, so "a5" gives (byte) 0xA5, which is -91.
                buf[i / 2] = (byte) (nibble << 4);
            } else {
                buf[i / 2] |= (byte) nibble;
            }
        }
        return buf;
    }

    /**
     * Given an array of strings convert them into a SQL tuple simply quoting
     * each dumbly. Like {@link #makeSqlTuple(Collection)} it requires at least
     * one element.
     * 
     * @param vals
     *            an array of ids to be converted into a tuple.
     * @return a SQL tuple of string representation of the ids.
     * @throws IllegalArgumentException
     *             if the array does not have any elements
     */
    public static String makeSqlTuple(String[] vals) {
        if (vals.length == 0) {
            throw new IllegalArgumentException("empty array not allowed (would generate bad SQL)");
        }
        return makeSqlTuple(Arrays.asList(vals));
    }

    /**
     * Given a collection object convert them into a SQL tuple simply quoting
     * each dumbly.
     * 
     * @param vals
     *            a collection of ids to be converted into a tuple.
     * @return a SQL tuple of string representation of the ids.
     * @throws IllegalArgumentException
     *             if the collection is empty
     */
    public static String makeSqlTuple(Collection vals) {
        if (vals.isEmpty()) {
            throw new IllegalArgumentException("empty collection not allowed (would generate bad SQL)");
        }
        StringBuffer buf = new StringBuffer("(");
        for (Iterator iter = vals.iterator(); iter.hasNext();) {
            // If it's not a string ask it to convert it.
            String val = iter.next().toString();
            // Quotes are doubled, so O'Brien becomes 'O''Brien'. Example result: ('a','O''Brien').
            val = StringEscape.escapeCharacters(val, "'", "'");
            buf.append("'").append(val).append("'");
            if (iter.hasNext()) {
                buf.append(",");
            }
        }
        buf.append(")");
        return buf.toString();
    }
}
