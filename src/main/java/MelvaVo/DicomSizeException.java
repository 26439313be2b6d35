package MelvaVo;

/**
 * Checked exception carrying a message and, optionally, a cause.
 */
public final class DicomSizeException extends Exception {

    public DicomSizeException(String message) {
        super(message);
    }

    /**
     * @param message      the detail message.
     * @param cause        the cause.
     */
    public DicomSizeException(String message, Throwable cause) {
        super(message, cause);
    }
}
