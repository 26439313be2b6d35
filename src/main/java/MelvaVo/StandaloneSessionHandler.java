/*
 * Adapts ServerConfigurer for a standalone viewer. With a default configuration it defers to the
 * superclass. Otherwise it fills the session itself with a local site, no login or help URLs, a
 * stub search session and a user holding every privilege. Several hooks use the superclass only
 * when the session's loadUserEnabled flag is set, and otherwise return null or just record the
 * username.
 */
package MelvaVo;

import SoldeRo.Gui.StandaloneSearchSession;

import UserXml.XmlUser;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StandaloneSessionHandler extends ServerConfigurer
{
    /**
     * Fixed at construction and read only by getUserPrivileges.
     */
    private boolean standaloneMode;

    /**
     * Creates a standalone session handler
     */
    public StandaloneSessionHandler(ArgumentParser pArguments, boolean pStandaloneMode)
    {
        super(pArguments);

        standaloneMode = pStandaloneMode;
    }

    public final boolean requiresLogin()
    {
        return true;
    }

    public final ColorScheme createSession()
    {
        // Built from the context's base URL and user name, plus two fixed flags.
        return new ColorScheme(
                context.baseUrl,
                context.userName,
                false,
                true);
    }

    public final void configure(ViewerSession pSession, boolean pDefaultConfig)
    {
        if (pDefaultConfig)
        {
            super.configure(pSession, pDefaultConfig);
        }
        else
        {
            applyStandaloneSession(pSession);
        }
    }

    public final Collection getUserPrivileges(XmlUser pUser)
    {
        if (standaloneMode)
        {
            // Copying into a HashSet collapses duplicates when the privileged user's privileges
            // are merged in, and leaves the superclass collection untouched.
            Set privileges = new HashSet(super.getUserPrivileges(pUser));
            XmlUser standaloneUser = UserLoader.createPrivilegedUser(pUser.getUsername());
			privileges.addAll(standaloneUser.getPrivileges().getPrivilegeList());

            return privileges;
        }
        else
        {
            return super.getUserPrivileges(pUser);
        }
    }

    private void applyStandaloneSession(ViewerSession pSession)
    {
        pSession.username = context.userName;
        
        URL baseUrl = StandaloneViewer.buildConfigUrl(context);

        //add a site
        StandaloneViewer.setLocalHostName(pSession, "standalone", baseUrl);

        //do not use authentication
        pSession.loginUrl = null;
        pSession.helpBaseUrl = null;

        //no search configured yet. Start with stub search
        if (null == pSession.searchSession)
        {
            // An existing search session is kept; only a missing one is replaced by a stub with an
            // empty list.
            pSession.setSearchSession(
                    new StandaloneSearchSession(pSession.username),
                    Collections.EMPTY_LIST);
        }

        // This all-privileges user is applied whether or not standaloneMode is set.
        XmlUser user= UserLoader.createUserWithAllPrivileges(pSession.username);
		pSession.applyUser(user);
    }

    public final void configureWith(ViewerSession pSession, UrlEntry pBookmark)
    {
        if (pSession.loadUserEnabled)
        {
            super.configureWith(pSession, pBookmark);
        }
        else
        {
            // Without user loading, only the last username is remembered in the launcher settings.
            ViewerPreferences.getInstance().launcherSettings.setLastUsername(pSession.username);
        }
    }

    public final RoamingProfileServiceProvider createOverlay(ViewerSession pSession)
    {
        if (pSession.loadUserEnabled)
        {
            return super.createOverlay(pSession);
        }
        else
        {
            // No roaming profile provider is created when user loading is off.
            return null;
        }
    }

    public final DataSource getDataSource(ViewerSession pSession)
    {
        if (pSession.loadUserEnabled)
        {
       		return PacsSearchItemFactory.createSearchItem(pSession);
        }
        else
        {
            // No data source is offered when user loading is off.
            return null;
        }
    }

}
