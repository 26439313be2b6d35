package CaltaLor;

import LandeNor.Debug;

import kdu_jni.KduException;
import kdu_jni.Kdu_global;
import kdu_jni.Kdu_message;

/**
 * This class makes it possible to hook into Kakadu's debugging infrastructure.  Errors are
 * turned into KduExceptions and warnings are printed through the Debug object.
 */
public class KduDebugMessage extends Kdu_message {
    private Debug mDebug;
    private boolean mThrowExceptions;
    private StringBuffer mMessage;

    /**
     * Calls customize_errors and customize_warnings to initialize this class.
     */
    public static void initializeErrorHandling(Debug debug) {
        // Errors raise a KduException when flushed, and warnings are only printed.
        KduDebugMessage kduDebug = new KduDebugMessage(debug, true);
        KduDebugMessage kduWarn = new KduDebugMessage(debug, false);
        try {
            Kdu_global.Kdu_customize_errors(kduDebug);
            Kdu_global.Kdu_customize_warnings(kduWarn);
        } catch (KduException e) {
            debug.printError("Unable to set kdu error/warn logging");
            debug.printStackTrace(e);
        }
    }

    private KduDebugMessage(Debug debug, boolean throwExceptions) {
        mDebug = debug;
        mThrowExceptions = throwExceptions;
        mMessage = new StringBuffer();
    }

    /**
     * Append the text to the mMessage field.
     */
    public void Put_text(String msg) {
        mMessage.append(msg);
    }

    /**
     * Text gathers across Put_text calls and is emitted only at the end of a message; the buffer
     * is cleared before throwing, so the next message starts empty.
     */
    public void Flush(boolean end_of_message) throws KduException {
        if (end_of_message) {
            String message = mMessage.toString();
            // Reset the contents
            mMessage.setLength(0);
            if (mThrowExceptions) {
                throw new KduException(message);
            } else {
                mDebug.printError(message);
            }
        }
    }
}
