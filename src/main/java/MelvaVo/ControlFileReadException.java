package MelvaVo;

/**
 * A ViewerException that carries only a message, so it can be caught separately.
 */
public final class ControlFileReadException extends ViewerException
{
    public ControlFileReadException( String s)
    {
        super(s);
    }
}
