package MelvaVo;

/**
 * Carries only a message string.
 */
public final class MessageException2 extends ViewerException
{
    public MessageException2( String s)
    {
        super(s);
    }
}
