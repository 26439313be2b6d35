/*
 * A search session that creates PACS search and series-mover clients and resolves their servlet
 * URLs against a base URL. Servlet paths and the patient id delimiter come from the site
 * configuration, and the session id comes from the supplied provider.
 */
package SoldeRo.Gui;

import DataModels.UserModels.SessionIdProvider;

import SoldeRo.Search.PacsSearchClient;
import SoldeRo.Search.PacsSeriesMoverClient;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SeriesMoverClient;

import java.net.MalformedURLException;
import java.net.URL;

public class PacsSearchSession extends SearchSession {
    private SessionIdProvider mSessionIdProvider;
    private URL mBaseUrl;

    public PacsSearchSession(String title, SessionIdProvider sessionIdProvider, URL baseUrl) {
        super(title);
        mSessionIdProvider = sessionIdProvider;
        mBaseUrl = baseUrl;
    }

    /**
     * Leaves the provider and the base URL null; setBaseUrl can supply the URL later.
     */
    protected PacsSearchSession() {
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getSessionId() {
        return mSessionIdProvider.getSessionId();
    }

    public URL getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(URL baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Returns null when there is no preference provider or no base URL. Otherwise the configured
     * search servlet path plus the suffix is resolved against the base.
     */
    public URL getSearchServletUrl(String suffix) {
        if (getPreferenceProvider() == null) return null;
        final String path = getSiteConfiguration().getSearchServletPath();
        return createUrl(path + suffix);
    }

    public URL getSeriesMoverServletUrl(String suffix) {
        if (getPreferenceProvider() == null) return null;
        final String path = getSiteConfiguration().getSeriesMoverServletPath();
        return createUrl(path + suffix);
    }

    /**
     * new URL(base, spec) treats spec as a relative reference. Unless the base path ends in a
     * slash, its last segment is replaced, and a spec starting with a slash replaces the whole
     * path. A malformed result is logged and gives null.
     */
    private URL createUrl(final String suffix) {
        if (mBaseUrl == null) return null;
        try {
            return new URL(mBaseUrl, suffix);
        } catch (MalformedURLException e) {
            GlobalState.error("Error creating URL with suffix '" + suffix + "' from baseUrl [" + mBaseUrl.toString() + "]", e);
            return null;
        }
    }

    public SearchClient createSearchClient() {
        return new PacsSearchClient(this);
    }

    public SeriesMoverClient createSeriesMoverClient() {
        return new PacsSeriesMoverClient(this);
    }

    public String getPatientIdDelimiter() {
        return getSiteConfiguration().getPacsSearchPatientIdDelimiter();
    }
}
