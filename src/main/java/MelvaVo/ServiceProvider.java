package MelvaVo;

import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;

/**
 * Makes the proxy of a remote service for the current user and session, anew on each call.
 */
public interface ServiceProvider
{
    /**
     * The result is an untyped Object, so each caller casts it to the service interface it
     * expects.
     */
    Object createServices() throws CommunicationException, UnsupportedProtocolException, ServiceException;
}
