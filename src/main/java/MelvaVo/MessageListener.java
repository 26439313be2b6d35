package MelvaVo;

/**
 * Receives the messages a tool shows to the user.
 */
public interface MessageListener
{
    void showMessage(String message);
}
