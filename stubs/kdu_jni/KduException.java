/*
 * Stand-in for kdu_jni.KduException (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). Raised for codec errors, like the original.
 */
package kdu_jni;

public class KduException extends Exception {
    public KduException(String message) {
        super(message);
    }
}
