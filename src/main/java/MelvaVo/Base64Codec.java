package MelvaVo;

import java.util.Base64;

/**
 * Base64 text of bytes (RFC 4648, no line breaks), handed on to java.util.Base64.
 */
public final class Base64Codec
{
    private Base64Codec()
    {
    }

    /**
     * Uses the standard alphabet with padding; the output never contains line breaks.
     */
    public static String encode(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Line breaks and other whitespace in the text are skipped.
     */
    public static byte[] decode(String text)
    {
        // The MIME decoder ignores every character outside the Base64 alphabet, not only
        // whitespace.
        return Base64.getMimeDecoder().decode(text);
    }
}
