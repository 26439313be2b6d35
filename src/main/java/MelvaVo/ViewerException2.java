package MelvaVo;

/**
 * ViewerException2: Checked exception carrying a message and an optional cause.
 */
public final class ViewerException2 extends Exception
{
    /**
     * Every public construction needs a cause, because the message-only constructor is private.
     */
    private ViewerException2(String message)
    {
    	super(message);
    }
    /**
     * Construct a new exception with the given message and cause.
     * 
     * @param msg
     * @param e
     */
    public ViewerException2(String msg, Throwable e)
    {
        super(msg, e);
    }
}
