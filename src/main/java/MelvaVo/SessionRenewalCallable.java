/*
 * Logs in against the expired source's URL with the source's user label, using an argument parser
 * built from those two values. Returns a Boolean saying whether the login authorized the session.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Callable;

import java.net.URL;

public final class SessionRenewalCallable implements Callable
{
    private final DataSource source;

    public SessionRenewalCallable(PatientSearchManager patientSearchManager, DataSource expiredSource)
            throws ArgumentParseException
    {
        source = expiredSource;
    }

    public final Object call() throws Exception
    {
        final boolean[] authorized = {false};
        URL url = PacsSearchItemFactory.getItemUrl(source);
        String user = PacsSearchItemFactory.getItemLabel(source);
        ArgumentParser context = new ArgumentParser(new String[] {"-baseURL:" + url.toString(), "-user:" + user });
        LoginSession loginSession = new LoginSession(this, context, false, false, null, null, authorized, user, url);
        loginSession.login();
        // The result is whatever LoginSession left in authorized[0] when login() returns, or false
        // if nothing set it.
        return new Boolean(authorized[0]);
    }
}
