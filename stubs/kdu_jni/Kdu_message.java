/*
 * Stand-in for kdu_jni.Kdu_message (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). A receiver of codec error or warning text; see Kdu_global.
 */
package kdu_jni;

public abstract class Kdu_message {
    protected Kdu_message() {
    }

    public abstract void Put_text(String text);

    /**
     * Called with true at the end of each message.
     */
    public abstract void Flush(boolean end_of_message) throws KduException;
}
