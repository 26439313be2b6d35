/*
 * Stand-in for kdu_jni.Kdu_global (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). It routes codec errors and warnings to the handlers the program sets and holds the colour conversion of decoded lines.
 */
package kdu_jni;

public class Kdu_global {
    private static Kdu_message errorHandler = null;
    private static Kdu_message warningHandler = null;

    private Kdu_global() {
    }

    public static synchronized void Kdu_customize_errors(Kdu_message handler) throws KduException {
        errorHandler = handler;
    }

    public static synchronized void Kdu_customize_warnings(Kdu_message handler) throws KduException {
        warningHandler = handler;
    }

    /**
     * Turns the first width samples (all of them for a negative width) of three lines holding
     * Y, Cb and Cr into R, G and B, in place: the reversible transform for reversible lines, the
     * irreversible one otherwise.
     */
    public static void Kdu_convert_ycc_to_rgb(Kdu_line_buf line1, Kdu_line_buf line2, Kdu_line_buf line3, int width)
        throws KduException {
        int[] y = line1.samples();
        int[] cb = line2.samples();
        int[] cr = line3.samples();
        int n = width < 0 ? line1.Get_width() : width;
        for (int i = 0; i < n; i++) {
            if (line1.isReversible()) {
                int g = y[i] - ((cb[i] + cr[i]) >> 2);
                y[i] = cr[i] + g;
                cr[i] = cb[i] + g;
                cb[i] = g;
            } else {
                double lum = y[i];
                y[i] = (int) Math.round(lum + 1.402 * cr[i]);
                int g = (int) Math.round(lum - 0.344136 * cb[i] - 0.714136 * cr[i]);
                cr[i] = (int) Math.round(lum + 1.772 * cb[i]);
                cb[i] = g;
            }
        }
    }

    /**
     * Hands the text to the error handler (which may throw its own KduException) and returns
     * the exception for the caller to throw.
     */
    static KduException error(String text) throws KduException {
        Kdu_message handler;
        synchronized (Kdu_global.class) {
            handler = errorHandler;
        }
        if (handler != null) {
            handler.Put_text(text);
            handler.Flush(true);
        }
        return new KduException(text);
    }

    /** Hands the text to the warning handler, or to standard error when none is set. */
    static void warning(String text) throws KduException {
        Kdu_message handler;
        synchronized (Kdu_global.class) {
            handler = warningHandler;
        }
        if (handler != null) {
            handler.Put_text(text);
            handler.Flush(true);
        } else {
            System.err.println("Kakadu warning: " + text);
        }
    }
}
