package MelvaVo;

/**
 * Receives the messages a tool shows to the user.
 */
public interface MessageListener
{
    /**
     * A plain message with no image point attached.
     */
    void showMessage(String message);

    /** A message about a point of the image, e.g. a label being moved there. */
    void showDetailedMessage(String message, Coordinate4D point);
}
