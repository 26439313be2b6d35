/*
 * Fetches report viewer data from a server URL and unmarshals it into a ReportViewerRoot, doing
 * all the work inside the constructor. The constructor builds a lenient JAXB unmarshaller. connect
 * then opens the URL, checks the schema version sent in the HTTP headers, and wraps the stream in
 * a GZIPInputStream when the response is gzip-encoded. parseInput unmarshals the stream, checks
 * the schema version again from the XML, turns an ERROR status into an exception and requires the
 * header and order header list to be present. After construction succeeds, getReportData hands
 * back the parsed root.
 */
package DrariNix.RisDataClient;

import ObdaTra.ObdaTra;

import GartaTro.ErrorCode;
import GartaTro.OrderHeaderList;
import GartaTro.ReportViewerHeader;
import GartaTro.ReportViewerRoot;
import GartaTro.Status;
import GartaTro.StatusCode;

import LandeNor.Debug;

import XmlSchema.GartaTro;
import XmlSchema.Util.LenientValidationHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class RisDataClient {

    private final JAXBContext mJaxbContext;
    private final Unmarshaller mUnmarshaller;  // not thread-safe
    private final Debug mDebug;

    /**
     * Set once by parseInput. It is non-null whenever the constructor returns normally, because a
     * null unmarshal result throws.
     */
    private ReportViewerRoot mReportData;

    /**
     * Always asks the server for schema version 2 by passing true to the full constructor.
     */
    public RisDataClient(String theUrlString,
                         Debug theDebug)
    throws RisDataException, MalformedURLException, IOException {
        this(theUrlString, theDebug, true);
    }

    /**
     * When the flag is true the request gets "&schemaVersion=2" appended. That only forms a valid
     * query if the given URL already contains a query string.
     */
    RisDataClient(String theUrlString,
                         Debug theDebug,
                         boolean theTransferSchemaVersion)
    throws RisDataException, MalformedURLException, IOException {

        mDebug = theDebug;

        String url = theUrlString;
        if (theTransferSchemaVersion) {
            url = url + "&schemaVersion=2";
        }

        mDebug.printTrace("In RisDataClient constructor. Creating new JAXBContext and Unmarshaller");
        try {
            // Loads the context through this class's loader so the generated GartaTro
            // package is found even when the thread context loader differs.
            mJaxbContext = JAXBContext.newInstance("GartaTro", getClass().getClassLoader());
            mUnmarshaller = mJaxbContext.createUnmarshaller();
            // make the unmarshaller lenient
            LenientValidationHandler.makeUnmarshallerLenient(mUnmarshaller);

            InputStream inputStream = connect(url);

            parseInput(inputStream);

        }
        catch (JAXBException e) {
            // Only the message of the JAXB failure is carried over. IOException and
            // RisDataException subtypes, such as IncompatibleSchemaException and
            // AuthenticationException, propagate unchanged.
            throw new RisDataServerException(e.getMessage());
        }

    }

    private InputStream connect(String theUrlString)
    throws MalformedURLException, IOException, RisDataException {

        java.net.URL url = new java.net.URL(theUrlString);

        InputStream inputStream;

        mDebug.printTrace("Opening connection to report viewer server: " + theUrlString);
        URLConnection conn = url.openConnection();
        inputStream = conn.getInputStream();

        // verify schema compatibility from header without parsing all the XML
        verifySchemaCompatibilityFromHeader(conn);

        String encoding = conn.getContentEncoding();
        boolean usingCompressedStream = false;
        if (encoding != null) {
            // Matches exactly "gzip" or "x-gzip", case-sensitive. Any other or missing encoding
            // leaves the raw stream in use.
            if (encoding.equals("gzip") || encoding.equals("x-gzip")) {
                usingCompressedStream = true;
            }
        }
        if (usingCompressedStream) {
            mDebug.printTrace("Obtained compressed input stream");
            inputStream = new GZIPInputStream(inputStream);
        }
        else {
            mDebug.printTrace("Obtained regular input stream");
        }

        return inputStream;
    }

    private void verifySchemaCompatibilityFromHeader(URLConnection theConn)
    throws IncompatibleSchemaException {

        // A missing header yields the fallback 0, which verifySchemaCompatibility treats as
        // "version not provided" rather than as a mismatch.
        int serverMajorVersion = ObdaTra.getIntHeader(theConn,
                                                            "Syrobex-Schema-Version-Major",
                                                            0);
        int serverMinorVersion = ObdaTra.getIntHeader(theConn,
                                                            "Syrobex-Schema-Version-Minor",
                                                            0);

        mDebug.printTrace("Checking HTTP header for server schema version");
        verifySchemaCompatibility(serverMajorVersion, serverMinorVersion);
    }

    /**
     * A major of 0 or less only warns. Otherwise the major must be 2: for example, 3.0 throws, 2.1
     * logs a minor-difference warning and 2.3 logs an exact match.
     */
    private void verifySchemaCompatibility(int theMajorVersion, int theMinorVersion)
    throws IncompatibleSchemaException {
        if (theMajorVersion > 0) {
            String serverVersion = theMajorVersion + "." + theMinorVersion;

            // The expected versions 2 and 3 are hard-coded here, separately from
            // GartaTro.getSchemaVersion(), which is used only in the messages; the two must
            // be kept in step.
            if (theMajorVersion != 2) {
                // verify that the major versions match
                String msg = "Server GartaTro schema version "
                    + serverVersion
                    + " is incompatible with client schema version "
                    + GartaTro.getSchemaVersion();
                throw new IncompatibleSchemaException(msg);
            }
            else {
                if (theMinorVersion != 3) {
                    // minor version differs, but just give a warning since the major versions match
                    mDebug.printWarning("Minor GartaTro schema version difference:"
                                      + " server: " + serverVersion
                                      + ", client: " + GartaTro.getSchemaVersion());
                }
                else {
                    mDebug.printDebug("Server and client GartaTro schema versions match exactly ("
                                              + serverVersion + ")");
                }
            }
        }
        else {
            mDebug.printWarning("Server did not provide the GartaTro schema version.");
        }
    }

    private void parseInput(InputStream theInputStream)
    throws JAXBException, RisDataException {

        mDebug.printTrace("In RisDataClient.parseInput. Unmarshalling data from input stream");

        // The root element must unmarshal to a ReportViewerRoot; any other result type fails this
        // cast with a ClassCastException.
        mReportData = (ReportViewerRoot) mUnmarshaller.unmarshal(theInputStream);


        // some checks:
        if (mReportData == null) {
            throw new RisDataException("ReportData returned by server is null");
        }

        // verify schema compatibility from the XML object as well
        verifySchemaCompatibilityFromXml();

        // check the status information
        Status status = mReportData.getStatus();
        if (status != null) {
            if (status.getStatusCode() == StatusCode.ERROR) {
                ErrorCode errorCode = status.getErrorCode();
                String statusDetails = status.getDetails();
                // Only the three codes in isAuthenticationError are reported this way.
                // FAILED_AUTHENTICATION_USER and every other code fall through to a plain
                // RisDataException.
                if (isAuthenticationError(errorCode)) {
                    throw new AuthenticationException("Failed user authentication. Server returned\n" + errorCode + ": " + statusDetails);
                }
                else {
                    throw new RisDataException("ERROR Status returned by server: " + errorCode
                                                + " [ " + statusDetails + "]");
                }
            }
            else {
                mDebug.printTrace("OK Status returned by server");
            }
        }
        else {
            // just warn when no status is returned
            mDebug.printWarning("No status info returned by server. Could be due to early PACS-2-3-6 version of XmlDataServlet");
        }

        ReportViewerHeader reportViewerHeader = mReportData.getReportViewerHeader();
        if (reportViewerHeader == null) {
            throw new RisDataException("ReportViewerHeader returned by server is null");
        }
        OrderHeaderList orderHeaderList = reportViewerHeader.getOrderHeaderList();
        if (orderHeaderList == null) {
            throw new RisDataException("OrderHeaderList returned by server is null");
        }
        // The count is only logged. An empty list is accepted.
        int numOrders = orderHeaderList.getNumberOfOrderHeaders();
        mDebug.printTrace("Data contains " + numOrders + " orders.");
    }

    private void verifySchemaCompatibilityFromXml()
    throws IncompatibleSchemaException {
        int major = mReportData.getSchemaVersionMajor();
        int minor = mReportData.getSchemaVersionMinor();

        mDebug.printTrace("Checking schema version in unmarshalled objects");
        verifySchemaCompatibility(major, minor);
    }

    public ReportViewerRoot getReportData() {
        return mReportData;
    }

    private boolean isAuthenticationError(ErrorCode theErrorCode) {
        // Identity comparison works because each ErrorCode value is a single shared constant.
        return (theErrorCode == ErrorCode.FAILED_AUTHENTICATION_SID
                || theErrorCode == ErrorCode.FAILED_AUTHENTICATION_MACADDRESS
                || theErrorCode == ErrorCode.FAILED_AUTHENTICATION_PASSWORD);
    }
}
