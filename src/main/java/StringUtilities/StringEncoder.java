package StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import LandeNor.Debug;

/**
 * Encodes strings for URLs.
 */
public class StringEncoder {

    /** URL-encodes in UTF-8. */
    public static String urlEncode(final String str, final Debug debug) {
        return encode(str, "UTF-8", debug);
    }

    /** URL-encodes in ISO-8859-1, the encoding the PACS servlets decode their parameters with. */
    public static String urlEncodeISO_8859_1(final String str, final Debug debug) {
        return encode(str, "ISO-8859-1", debug);
    }

    private static String encode(final String str, final String encoding, final Debug debug) {
        try {
            // Spaces become '+', so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(str, encoding);
        } catch (UnsupportedEncodingException e) {
            debug.printException("Cannot URL-encode in " + encoding, e);
            // Every Java platform supports both encodings used here. If one failed, the input
            // would go out unencoded.
            return str;
        }
    }

    /** The name of the encoding that strings turn into bytes with by default. */
    public static String getDefaultStringEncoding() {
        // getEncoding() gives the historical name of the default charset, which may differ from
        // its canonical name.
        return new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();
    }
}
