package MelvaVo;

/**
 * Thrown when the versions that an upgrade check compares cannot be read.
 */
public final class UpgradeException extends TrackException
{
    public UpgradeException(String message)
    {
        super(message);
    }
}
