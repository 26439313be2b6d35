/*
 * Builds the servlet URL that requests a site for a user session, and streams that response body
 * into a local file.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import ObdaTra.UriBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class SiteDownloader {

    public static void downloadSite(URL url, File path) throws IOException {
        DebugLog.trace(new StringBuffer().append("Downloading site ").append(LicenseKeys.LICENSE_KEY_SUFFIX).append(" from ").append(url).append(" to ").append(path).toString());

        // The file is opened, and truncated if it exists, before the connection is made, so a
        // failed request still leaves it empty.
        OutputStream outputStream = new FileOutputStream(path);
        InputStream inputStream = null;
        try {
            URLConnection connection = url.openConnection();
            // Disabling caches makes each call fetch from the server.
            connection.setUseCaches(false);
            inputStream = connection.getInputStream();
            FileOperations.copy(inputStream, outputStream);
        }
        finally {
            // Close failures are swallowed so that an exception from the copy is the one that
            // propagates.
            try {
                outputStream.close();
            } catch (Exception ex) {}

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {}
        }
    }

    public static URL buildSiteUrl(URL baseUrl, String username, String sessionId) {
        UriBuilder theUrl = new UriBuilder(baseUrl, "/XmlDataServlet/XmlDataServlet.Execute");
        // The action value is getSite followed by LicenseKeys.LICENSE_KEY_PREFIX.
        theUrl.addParameter("action", new StringBuffer().append("getSite").append(LicenseKeys.LICENSE_KEY_PREFIX).toString());
        theUrl.addParameter("username", username);
        theUrl.addParameter("SID", sessionId);
        theUrl.addParameter("clientId", ViewerSession.clientId);

        return theUrl.getUrl();
    }

}
