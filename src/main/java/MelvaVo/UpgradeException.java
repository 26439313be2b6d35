package MelvaVo;

/**
 * Thrown when the versions that an upgrade check compares cannot be read.
 */
public final class UpgradeException extends ViewerException
{
    public UpgradeException(String message)
    {
        // The message is passed on to ViewerException unchanged.
        super(message);
    }
}
