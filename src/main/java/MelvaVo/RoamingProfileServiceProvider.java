/*
 * Builds client proxies for the remote roaming profile services through the Burlap service
 * factory. Each call to createServices sends the base URL, the fixed services path, the user name
 * and the session id read from the provider at that moment. Only the RoamingProfileProtocol2
 * protocol is offered.
 */
package MelvaVo;

import DataModels.UserModels.SessionIdProvider;

import com.syrobex.lib.burlap.client.BurlapServiceFactory;
import com.syrobex.lib.serialization.client.Service;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.roamingprofiles.RoamingProfileProtocol2;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.net.URL;
import java.util.ArrayList;

public final class RoamingProfileServiceProvider implements ServiceProvider
{
    public static final String SERVICES_PATH = "/RoamingProfiles/Services";

    private final URL baseUrl;
    private final String username;
    private final SessionIdProvider sessionIdProvider;
    
    public RoamingProfileServiceProvider(URL baseUrl, String username, SessionIdProvider sessionIdProvider)
    {
        this.baseUrl = baseUrl;
        this.username = username;
        this.sessionIdProvider = sessionIdProvider;
    }

    public RoamingProfileServices2 createServices() throws CommunicationException,
            UnsupportedProtocolException, ServiceException
    {
        BurlapServiceFactory serviceFactory = BurlapServiceFactory.getInstance();
        ArrayList protocols = new ArrayList();
        protocols.add( RoamingProfileProtocol2.getInstance() );
        
        // The session id is fetched on each call, so a proxy created after the session id changes
        // uses the new value.
        Service service = serviceFactory.createService( baseUrl.toExternalForm(),
                                                             SERVICES_PATH, 
                                                             username, 
                                                             sessionIdProvider.getSessionId(),
                                                             protocols );
        
        // The cast holds only when the proxy from the factory implements RoamingProfileServices2.
        return (RoamingProfileServices2)service.createProxy();
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[");
        // SERVICES_PATH is appended straight after the URL text with no separator added; a base of
        // host:8080 gives host:8080/RoamingProfiles/Services.
        sb.append(baseUrl);
        sb.append(SERVICES_PATH);
        sb.append(" - ");
        sb.append(username);
        sb.append(" - ");
        sb.append(sessionIdProvider.getSessionId());
        sb.append("]");
        
        return sb.toString();
    }
    
}
