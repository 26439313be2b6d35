/*
 * Sets up a viewer session for a server login. configure copies the context's URL, user, session
 * id and token into the session, derives the help and control-file URLs, creates or retargets the
 * PACS search session and sets the wavelet connection. createSearcher picks how the launch
 * arguments are loaded, and configureWith names and saves a bookmark for the session.
 */
package MelvaVo;

import ObdaTra.UriBuilder;

import SoldeRo.Gui.PacsSearchSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ServerConfigurer extends ViewerMode
{
    public static final String CONFIG_FILE_NAME = "MelvaVo.cfg";
    public static final String CONTROL_FILE_CGI_PATH = "/cgi-bin/readControlfile.cgi";

    public ServerConfigurer(ArgumentParser parser)
    {
        super(parser);
    }

    public void configure(ViewerSession session, boolean isLastInstance)
    {
        session.serverUrl = context.baseUrl;
        session.username = context.userName;
        session.loadUserEnabled = true;
        session.sessionId = context.sid;
        session.sessionToken = context.password;
        session.loginUrl = context.upgradeUrl;

        session.helpBaseUrl = buildHelpBaseUrl(context.upgradeUrl);
        session.desktopUrl = buildControlFileUrl();

        // A new search session receives the context's site codes; an existing one only gets the
        // new base URL.
        if (session.searchSession == null) {
            PacsSearchSession searchSession = new PacsSearchSession(session.username, session.sessionIdProvider, session.serverUrl);
            session.setSearchSession(searchSession, context.siteCodes);
        } else {
            PacsSearchSession pss = (PacsSearchSession)session.searchSession;
            pss.setBaseUrl(session.serverUrl);
        }

        session.setWaveletConnection(context.useSsl, context.getProxyHost(), context.proxyPort, context.forceProxy,
                                     context.userName, context.sid);
    }
    
    private URL buildControlFileUrl()
    {
        // No base URL means no control-file URL, so desktopUrl becomes null.
        if (context.baseUrl == null) {
            return null;
        }
        
        // The CGI path is combined with the base URL, with control_file=MelvaVo.cfg added as a
        // parameter.
        UriBuilder builder = new UriBuilder(context.baseUrl, CONTROL_FILE_CGI_PATH);
        builder.addParameter("control_file", CONFIG_FILE_NAME);
        
        return builder.getUrl();
    }

    /**
     * The path is absolute, so it replaces the path of upgradeUrl and keeps its host. For example,
     * track "stable" gives /MelvaVo/ and track "beta" gives /MelvaVo-tracks/beta/. A
     * malformed URL becomes an IllegalStateException.
     */
    public static URL buildHelpBaseUrl(URL upgradeUrl)
    {
        URL helpBaseUrl;

        try {
            String track = ViewerPreferences.getInstance().getUpgradeTrack();
            if ("stable".equals(track)) {
                helpBaseUrl = new URL(upgradeUrl, "/MelvaVo/");
            } else {
                // Any other track name is put into the path as is.
                String urlPath = "/MelvaVo-tracks/" + track + '/';
                helpBaseUrl = new URL(upgradeUrl, urlPath);
            }
        } catch (MalformedURLException e) {
            throw new IllegalStateException("got MalformedURLException trying to create helpBaseUrl with"
                    + "upgradeUrl = " + upgradeUrl + ": " + e);
        }

        return helpBaseUrl;
    }
    
    public void configureWith(ViewerSession session, UrlEntry entry)
    {
        // A null entry leaves preferences untouched.
        if (entry == null) {
            return;
        }
        
        String patientSearchUri = session.getSiteInfo();
        // The site info names the bookmark when present; otherwise the URL text does.
        if (patientSearchUri != null) {
            entry.name = patientSearchUri;
        } else {
            entry.name = entry.url.toExternalForm();
        }
        
        UserPreferences settings = ViewerPreferences.getInstance().launcherSettings;
        // Saves the named entry together with the session user in the launcher settings.
        settings.saveUsernameAndBookmark(session.username, entry);
    }

    public boolean requiresLogin()
    {
        return true;
    }

    public final ConfigApplier createSearcher(ArgumentParser parser)
    {
        // Checked in order, first match wins: series given in the arguments, then patient id plus
        // accession number with prefetch ordered, then a set server, else a search. For example,
        // patient id and accession without prefetch and no series fall through to the server
        // check.
        if (hasSourcesConfigured(parser)) {
            return new RelatedSeriesLoader(parser);
        } else if (hasDicomEndpoint(parser)) {
            return new PrefetchRequest(parser);
        } else if (isServerSet(parser)) {
            return new PatientLoadRequest(parser);
        } else {
            return new PatientSearchLoadListener(parser);
        }
    }
    
    private static boolean hasSourcesConfigured(ArgumentParser parser)
    {
        List series = parser.series;
        // A null or empty list counts as none.
        if (series != null && series.size() > 0) {
            return true;
        }
        
        return false;
    }

    private static boolean hasDicomEndpoint(ArgumentParser parser)
    {
        String patientId = parser.patientId;
        String accessionNumber = parser.accessionNum;
        // Both ids must be present and prefetch requested.
        if (patientId == null || accessionNumber == null) {
            return false;
        }
        
        if (parser.prefetchOrder) {
            return true;
        }
        
        return false;
    }

    public ColorScheme createSession()
    {
        return new ColorScheme(context.baseUrl, context.userName, false, false);
    }

    public RoamingProfileServiceProvider createOverlay(ViewerSession session)
    {
        return new RoamingProfileServiceProvider(session.serverUrl, session.username, session.sessionIdProvider);
    }

    public DataSource getDataSource(ViewerSession session)
    {
        return PacsSearchItemFactory.createSearchItem(session);
    }
}
