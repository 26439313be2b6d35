package MelvaVo;

import java.util.EventObject;

/**
 * Fired on a session when the state its integrations show must be refreshed; the source is the session.
 */
public class IntegrationRefreshEvent extends EventObject
{
    /**
     * A null session is rejected by EventObject with IllegalArgumentException.
     */
    public IntegrationRefreshEvent(final Object source)
    {
        super(source);
    }
}
