package MelvaVo;

/**
 * Writes bytes as upper-case hexadecimal text (two digits a byte) and reads them back.
 */
public final class HexCodec
{
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexCodec()
    {
    }

    public static String encode(byte[] bytes)
    {
        // An empty array gives an empty string.
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask drops the sign bits that the shift carries in, so byte -1 gives "FF"; 0x3C
            // gives "3C".
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            text[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(text);
    }

    /**
     * Either case is read; an odd length or a character that is no hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text)
    {
        if (text.length() % 2 != 0)
        {
            throw new IllegalArgumentException("Odd number of hex digits: " + text.length());
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Character.digit also accepts non-ASCII digits, such as full-width ones.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i) + " in " + text);
            }
            // "3c" gives high 3 and low 12, so the byte is 0x3C. Values above 0x7F wrap to
            // negative bytes.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
