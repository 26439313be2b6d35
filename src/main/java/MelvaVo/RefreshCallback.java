package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallAdapter;

/**
 * A call listener for refreshes: subclasses take the result; a failure is logged with the message
 * given.
 */
public abstract class RefreshCallback extends CallAdapter
{
    private final String errorMessage;

    public RefreshCallback(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void handleException(Exception exception)
    {
        // The failure is only logged, with the message given at construction.
        DebugLog.exception(errorMessage, exception);
    }
}
