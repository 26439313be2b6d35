/*
 * Fetches a text response from the e-store for a hardware id and writes it line by line to a file.
 * buildUrl appends an encoded hwid query to LicenseMessages.ESTORE_URL. openReader opens the
 * connection, turns an ERROR response-type header into a LicenseException, and otherwise returns a
 * reader over the body. downloadToFile copies the lines and closes both streams.
 */
package MelvaVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class EStoreDownloader {

    private static final String ENCODING = "UTF-8";

    public static void downloadToFile(String hwid, File file)
            throws IOException, LicenseException {
        BufferedReader reader = null;
        PrintWriter writer = null;

        // The URL is built before the try block, so encoding or URL errors are thrown before any
        // file is touched.
        URL url = buildUrl(hwid);
        try {
            reader = openReader(url);
            // Opening the output stream creates or truncates the file. Because this follows
            // openReader, a LicenseException leaves an existing file unchanged. Autoflush is on,
            // so each println is flushed.
            writer = new PrintWriter(new FileOutputStream(file), true);
            String line;
            // println writes the platform line separator, so the file's line endings can differ
            // from the server's.
            while ((line = reader.readLine()) != null) {
                writer.println(line);
            }
        } finally {
            // Close errors are swallowed, so an exception from the copy itself is the one thrown.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static URL buildUrl(String hwid)
            throws UnsupportedEncodingException, MalformedURLException {
        // Example: hwid "A B" gives the query "hwid=A+B", because URLEncoder encodes a space as a
        // plus sign.
        String uri = new StringBuffer().append(encode("hwid")).append("=").append(encode(hwid)).toString();
        String urlString = new StringBuffer().append(LicenseMessages.ESTORE_URL).append("?").append(uri).toString();
        return new URL(urlString);
    }

    private static String encode(String string)
            throws UnsupportedEncodingException {
        return URLEncoder.encode(string, "UTF-8");
    }

    private static BufferedReader openReader(URL url)
            throws IOException, ProtocolException, LicenseException {
        DebugLog.trace(new StringBuffer().append("Hitting E-Store with URL: ").append(url).toString());

        URLConnection connection = url.openConnection();
        // Caching is turned off so each call reaches the server.
        connection.setUseCaches(false);

        // Reading a header field makes the connection connect. The checks below need both headers.
        String responseType = connection.getHeaderField("Syrobex-response-type");
        String responseDescription = connection.getHeaderField("Syrobex-response-description");
        // The comparison ignores case. A missing header counts as success and the body is read.
        if (responseType != null && responseType.equalsIgnoreCase("ERROR")) {
            DebugLog.error(new StringBuffer().append("Error returned by e-store for URL: ").append(url.toString()).append(", Syrobex-response-description:").
                    append(responseDescription).toString());
            throw new LicenseException(new StringBuffer().append("Syrobex-response-description:").append(responseDescription).toString());
        }
        InputStream inputStream = connection.getInputStream();
        // No charset is given, so the body is decoded with the platform default charset.
        InputStreamReader inputReader = new InputStreamReader(inputStream);
        return new BufferedReader(inputReader);
    }

}
