package MelvaVo;

/**
 * Checked exception that carries only a message.
 */
public final class ViewerException extends Exception {
    public ViewerException(String message) {
        super(message);
    }
}
