/*
 * Fetches a user's XML record from an XmlDataServlet and builds local users with fixed privilege
 * sets. loadUser resolves the servlet URL and builds a query with the user name and either a
 * session ID or a password. loadUserFromUrl then unmarshals the reply into a Root and turns its
 * Status into a ResponseCode, kept in loadStatus for getLoadStatus. The local users are built in
 * layers: createDefaultUser gives the viewing privileges, and the basic, advanced, privileged and
 * all-privileges variants add to it. copyUser and the JAXB factory methods share one context
 * setup, which finds this class's loader through loadClass.
 */
package MelvaVo;

import DataModels.UserModels.PrivilegeSet;
import DataModels.UserModels.SessionException;

import ObdaTra.UriBuilder;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.ObjectFactory;
import UserXml.Root;
import UserXml.Status;
import UserXml.StatusCode;
import UserXml.XmlPreferences;
import UserXml.XmlPrivileges;
import UserXml.XmlSessionId;
import UserXml.XmlUser;

import XmlSchema.Util.LenientValidationHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.collections.CollectionUtils;

/**
 * Loads users from an XmlDataServlet and builds default users.
 */
public class UserLoader
{
    /**
     * Names of the servlet request parameters that buildQuery writes.
     */
    public static final String ACTION_PARAM = "action";
    public static final String USERNAME_PARAM = "username";
    public static final String SID_PARAM = "SID";
    public static final String PASSWORD_PARAM = "password";
    public static final String CLIENT_ID_PARAM = "clientId";
    public static final String SCHEMA_VERSION_PARAM = "schemaVersion";

    private static final String GET_USER_ACTION = "getUser";
    private static final String LOAD_FAILURE_MESSAGE = "Caught Exception in UserLoader.loadUser. Returning null";

    /**
     * Outcome of the last load on this instance; it is null before the first load. Each path of
     * loadUserFromUrl sets it, but it is left unchanged when resolveUrl throws.
     */
    public ResponseCode loadStatus = null;

    /**
     * Maps an authentication failure type to the status callers see. A bad user name and a bad
     * password both map to INVALID_USERNAME_PASSWORD, so callers can't tell them apart. Once
     * filled, the field is replaced by an unmodifiable view.
     */
    private static Map failureStatusByType = new HashMap();
    static
    {
        failureStatusByType.put(SessionException.BAD_USERNAME, ResponseCode.INVALID_USERNAME_PASSWORD);
        failureStatusByType.put(SessionException.BAD_PASSWORD, ResponseCode.INVALID_USERNAME_PASSWORD);
        failureStatusByType.put(SessionException.ACCOUNT_EXPIRED, ResponseCode.ACCOUNT_EXPIRED);
        failureStatusByType.put(SessionException.NEW_USER, ResponseCode.NEW_ACCOUNT);
        failureStatusByType.put(SessionException.MAX_FAILURES, ResponseCode.MAX_FAILURES);
        failureStatusByType.put(SessionException.LOCKED_USER, ResponseCode.LOCKED_ACCOUNT);
        failureStatusByType.put(SessionException.PASSWORD_EXPIRED, ResponseCode.PASSWORD_EXPIRED);
        failureStatusByType = Collections.unmodifiableMap(failureStatusByType);
    }

    /**
     * Load user information using an HTTP request to an XmlDataServlet.
     * The user can be found using one of three methods: a session ID, a username and password, or just a username.
     * @param xmlDataServlet base URL of the XmlDataServlet
     * @param authDir path resolved against the base URL
     * @param username the user's username
     * @param sessionId the user's session ID
     * @param password the user's password or null if no password is provided
     * @param clientId the client ID
     * @return the user information or null if the user could not be found or an error occurred.
     */
    public final XmlUser loadUser(URL xmlDataServlet, String authDir, String username, String sessionId, String password, String clientId)
    {
        DebugLog.trace("Building URL to load user.");
        // A null servlet URL gives null here, which loadUserFromUrl reports as INVALID_URL. A
        // malformed authDir instead throws WrappedException out of loadUser.
        URL xmlDataServletUrl = resolveUrl(xmlDataServlet, authDir);
        DebugLog.trace("Setting request parameters.");
        String query = buildQuery(username, sessionId, password, clientId);
        return loadUserFromUrl(xmlDataServletUrl, query);
    }

    /**
     * Utility method for loading a User from an XMLDataServlet. This method can use a GET request or a POST
     * request. The appropriate choice is decided by the input for the query parameter.
     * @param xmlDataServletUrl the URL to load the User from
     * @param query the query for this User loading transaction (parameters are given in the xmlDataServletUrl if query is null)
     * @return the XmlUser that is loaded or null if a failure occurs
     */
    private XmlUser loadUserFromUrl(URL xmlDataServletUrl, String query)
    {
        if (xmlDataServletUrl == null)
        {
            DebugLog.error("UserLoader.loadUser: returning null user: " + "xmlDataServletUrl passed to method is null.");
            loadStatus = ResponseCode.INVALID_URL;
            return null;
        }

        try
        {
            InputStream inputStream;
            // A null query means the parameters are already in the URL, so a plain GET is used;
            // any other query is sent as a POST body instead of in the URL.
            if (query == null)
            {
                inputStream = openInputStream(xmlDataServletUrl);
            }
            else
            {
                inputStream = postForInputStream(xmlDataServletUrl, query);
            }

            Unmarshaller unmarshaller = createUnmarshaller();

            // The reply's root must unmarshal to Root; any other class fails this cast and ends in
            // the last catch as UNKNOWN_ERROR.
            Root xmlRoot = (Root) unmarshaller.unmarshal(inputStream);
            if (xmlRoot == null)
            {
                DebugLog.error("Unmarshaller returned null when parsing input");
                loadStatus = ResponseCode.DATA_ERROR;
                return null;
            }

            Status status = xmlRoot.getStatus();
            if (status == null)
            {
                DebugLog.error("Unable to obtain Status from XML data");
                loadStatus = ResponseCode.DATA_ERROR;
                return null;
            }

            // Only ERROR counts as a failure; any other status code returns the user below.
            if (status.getStatusCode() == StatusCode.ERROR)
            {
                ErrorCode errorCode = status.getErrorCode();
                String errorDetails = status.getDetails().getValue();
                SessionException.FailureType failType = SessionException.getFailureType(status.getDetails().getAuthFailureType());
                DebugLog.error("XmlDataServlet returned ERROR Status. " + "Error details: " + errorCode.toString() + " [" + errorDetails + "]");
                // The failure type can refine the three authentication errors. For example, a
                // password failure whose type is SessionException.PASSWORD_EXPIRED becomes
                // PASSWORD_EXPIRED, while an unmapped type leaves PASSWORD_AUTHENTICATION_ERROR.
                if (errorCode == ErrorCode.FAILED_AUTHENTICATION_MACADDRESS)
                {
                    loadStatus = statusForFailure(failType, ResponseCode.MAC_AUTHENTICATION_ERROR);
                }
                else if (errorCode == ErrorCode.FAILED_AUTHENTICATION_SID)
                {
                    loadStatus = statusForFailure(failType, ResponseCode.SID_AUTHENTICATION_ERROR);
                }
                else if (errorCode == ErrorCode.FAILED_AUTHENTICATION_PASSWORD)
                {
                    loadStatus = statusForFailure(failType, ResponseCode.PASSWORD_AUTHENTICATION_ERROR);
                }
                else
                {
                    // Any other error code counts as a server error, whatever the failure type.
                    loadStatus = ResponseCode.SERVER_ERROR;
                }

                return null;
            }

            DebugLog.trace("XmlDataServlet returned OK Status. Returning user.");
            loadStatus = ResponseCode.OK;
            return xmlRoot.getUser();
        }
        catch (IOException e)
        {
            DebugLog.exception(LOAD_FAILURE_MESSAGE, e);
            // Network failures end here, as do HTTP error responses, since HttpURLConnection's
            // getInputStream throws IOException for them.
            loadStatus = ResponseCode.SERVER_ERROR;
            return null;
        }
        catch (JAXBException e)
        {
            DebugLog.exception(LOAD_FAILURE_MESSAGE, e);
            // Parsing or binding failures mean the reply was not the expected XML.
            loadStatus = ResponseCode.DATA_ERROR;
            return null;
        }
        catch (Exception e)
        {
            DebugLog.exception(LOAD_FAILURE_MESSAGE, e);
            // Everything else lands here, for example a failed cast to Root, or the cast to
            // HttpURLConnection in the POST path when the URL is not HTTP.
            loadStatus = ResponseCode.UNKNOWN_ERROR;
            return null;
        }
    }

    private static ResponseCode statusForFailure(SessionException.FailureType failType, ResponseCode defaultStatus)
    {
        // A null or unmapped failure type finds no entry, so the status chosen from the error code
        // is used.
        ResponseCode status = (ResponseCode) failureStatusByType.get(failType);

        if (status == null)
        {
            return defaultStatus;
        }
        else
        {
            return status;
        }
    }

    /**
     * Create a JAXBContext for the UserXml package.
     * @return a new JAXBContext
     * @throws javax.xml.bind.JAXBException
     */
    private static JAXBContext createJaxbContext() throws JAXBException
    {
        // Builds a new context on every call, for the UserXml package with this class's loader.
        // cachedClass is filled on first use, so the class lookup by name happens only once.
        return JAXBContext.newInstance("UserXml", (cachedClass == null ? (cachedClass = loadClass("MelvaVo.UserLoader")) : cachedClass).getClassLoader());
    }

    /**
     * Create a Marshaller
     * @return a JAXB Marshaller
     * @throws javax.xml.bind.JAXBException
     */
    public static Marshaller createMarshaller() throws JAXBException
    {
        return createJaxbContext().createMarshaller();
    }

    /**
     * Create an Unmarshaller made lenient by LenientValidationHandler
     * @return a JAXB Unmarshaller
     * @throws javax.xml.bind.JAXBException
     */
    public static Unmarshaller createUnmarshaller() throws JAXBException
    {
        Unmarshaller unmarshaller = createJaxbContext().createUnmarshaller();
        // Every Unmarshaller handed out here gets this handler, including the ones that
        // loadUserFromUrl and copyUser use.
        LenientValidationHandler.makeUnmarshallerLenient(unmarshaller);
        return unmarshaller;
    }

    /**
     * @return an input stream from the given URL
     */
    private static InputStream openInputStream(URL url) throws IOException
    {
        DebugLog.trace("Loading user from " + url.toExternalForm());
        URLConnection urlConnection = url.openConnection();
        return urlConnection.getInputStream();
    }

    /**
     * Post to a given URL
     * @return an input stream for the response from the URL
     */
    private static InputStream postForInputStream(URL url, String query) throws IOException
    {
        DebugLog.trace("Loading user by posting to " + url.toExternalForm());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Output has to be enabled before getOutputStream is called, or the connection won't
        // accept a request body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        PrintWriter writer = new PrintWriter(connection.getOutputStream());
        writer.print(query);
        writer.flush();
        // Closing the writer ends the request body before the response is read.
        writer.close();
        DebugLog.trace("Reading response from XmlDataServlet...");
        return connection.getInputStream();
    }


    /**
     * Write out a query to pass to an XmlDataServlet to load user
     * @return a URL-formatted query string
     */
    private static String buildQuery(String username, String sid, String password, String clientId)
    {
        UriBuilder uri = new UriBuilder();
        DebugLog.trace("Setting action parameter to [" + GET_USER_ACTION + "]");
        uri.addParameter(ACTION_PARAM, GET_USER_ACTION);
        DebugLog.trace("Setting username parameter to [" + username + "]");

        uri.addParameter(USERNAME_PARAM, username);
        // A session ID takes precedence over a password; with neither, the user name is the only
        // identifier sent.
        if (sid != null)
        {
            // Only the masked text is traced, never the secret itself.
            DebugLog.trace("Setting SID parameter to [********]");
            uri.addParameter(SID_PARAM, sid);
        }
        else if (password != null)
        {
            DebugLog.trace("Setting password parameter to [********]");
            uri.addParameter(PASSWORD_PARAM, password);
        }

        DebugLog.trace("Setting clientId parameter to [" + clientId + "]");
        uri.addParameter(CLIENT_ID_PARAM, clientId);

        DebugLog.trace("Setting schemaVersion parameter to [2]");
        // The reply schema version requested is fixed at 2.
        uri.addParameter(SCHEMA_VERSION_PARAM, String.valueOf(2));
        return uri.getQuery();
    }

    /**
     * Gets the load status.
     * @return the status of the last load.
     */
    public final ResponseCode getLoadStatus()
    {
        // Same value as the public loadStatus field.
        return loadStatus;
    }

    /**
     * @return the URL resolved using the baseUrl, or null if baseUrl is null
     */
    private static URL resolveUrl(URL baseUrl, String relativeUrl)
    {
        if (baseUrl == null)
        {
            return null;
        }

        try
        {
            return new URL(baseUrl, relativeUrl);
        }
        catch (MalformedURLException ex)
        {
            // Rethrown unchecked, so it leaves loadUser without a throws clause and without
            // setting loadStatus.
            throw new WrappedException(ex);
        }
    }

    /**
     * Create a default user with basic viewing privileges
     */
    public static XmlUser createDefaultUser()
    {
        try
        {
            ObjectFactory factory = new ObjectFactory();

            XmlUser user = factory.createXmlUser();

            // Text fields get empty strings and sub-elements get empty objects, so none of the
            // fields set here is null.
            user.setUsername("");
            user.setLastName("");
            user.setFirstName("");
            user.setTelephone1("");
            XmlPreferences pref = factory.createXmlPreferences();
            pref.setLanguage("");
            pref.setFirstPage("");
            user.setPreferences(pref);
            user.setAccessibleStudies(factory.createXmlAccessibleStudies());

            user.setGroups(factory.createXmlGroups());

            XmlPrivileges privs = factory.createXmlPrivileges();
            // Seven viewing privileges, the base that every other factory here builds on.
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_REPORT);
            privs.getPrivilegeList().add(PrivilegeSet.SEARCH_BY_PATIENT_NAME);
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_EIT_IMPRESSIONS);
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_ER_REPORTS);
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_IMAGE);
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_PATIENT_NAME);
            privs.getPrivilegeList().add(PrivilegeSet.VIEW_TF);
            user.setPrivileges(privs);

            user.setSites(factory.createXmlAccessibleSites());

            XmlSessionId sessionId = factory.createXmlSessionId();
            sessionId.setValue("");
            user.setSessionId(sessionId);

            return user;
        }
        catch (Exception e)
        {
            DebugLog.exception("Caught exception " + e + " while creating default user", e);
            // Any failure yields null. The other factories then fail at getPrivileges and return
            // null themselves.
            return null;
        }
    }

    public static XmlUser createBasicUser(String username)
    {
        try
        {
            XmlUser user = createDefaultUser();
            // Basic adds thumbnails and annotations to the default seven and sets the user name.
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.THUMBNAILS);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.ANNOTATIONS);
            user.setUsername(username);
            return user;
        }
        catch (Exception e)
        {
            DebugLog.exception("Caught exception " + e + " while creating default user", e);
            return null;
        }
    }

    private static XmlUser createAdvancedUser()
    {
        try
        {
            // Advanced brings the count to eleven but leaves the user name empty; the public
            // factories that use it set the name.
            XmlUser user = createDefaultUser();
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.THUMBNAILS);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.BASIC_3D);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.ANNOTATIONS);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.LONG_TERM_DISK_CACHING);
            return user;
        }
        catch (Exception e)
        {
            DebugLog.exception("Caught exception " + e + " while creating default user", e);
            return null;
        }
    }

    public static XmlUser createPrivilegedUser(String username)
    {
        try
        {
            XmlUser user = createAdvancedUser();
            // Adds four more privileges to the advanced eleven, making fifteen.
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.AUTOMATIC_LOGIN);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.DICOM_PRINT);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.STUDY_VIEWED_STATUS);
            user.getPrivileges().getPrivilegeList().add(PrivilegeSet.EXPORT_DICOM);
            user.setUsername(username);
            return user;
        }
        catch (Exception e)
        {
            DebugLog.exception("Caught exception " + e + " while creating default user", e);
            return null;
        }
    }

    public static XmlUser createUserWithAllPrivileges(String username)
    {
        try
        {
            XmlUser user = createAdvancedUser();
            Collection allFeatures = ViewerPreferences.getInstance().getOfflineFeatures();
            // subtract keeps only the offline features that are not yet in the list, so none of
            // the advanced privileges is added twice. For example, 20 distinct offline features
            // that include all 11 advanced ones add 9.
            Collection missing = CollectionUtils.subtract(allFeatures, user.getPrivileges().getPrivilegeList());
            user.getPrivileges().getPrivilegeList().addAll(missing);
            user.setUsername(username);
            return user;
        }
        catch (Exception e)
        {
            DebugLog.exception("Caught exception " + e + " while creating default user", e);
            return null;
        }
    }

    public static XmlUser copyUser(XmlUser user) throws JAXBException
    {
        // Deep copy by a round trip through XML. The user is wrapped in a Root with an OK status,
        // marshalled to a string and unmarshalled again, so the copy is built from new objects. A
        // JAXBException from either step reaches the caller.
        ObjectFactory factory = new ObjectFactory();
        Root xmlRoot = factory.createRoot();
        xmlRoot.setUser(user);
        Status status = factory.createStatus();
        status.setStatusCode(StatusCode.OK);
        status.setErrorCode(ErrorCode.OK);
        ErrorDetails ed = factory.createErrorDetails();
        ed.setValue("");
        status.setDetails(ed);
        xmlRoot.setStatus(status);
        StringWriter writer = new StringWriter();
        Marshaller marshaller = UserLoader.createMarshaller();
        marshaller.marshal(xmlRoot, writer);
        StreamSource source = new StreamSource(new StringReader(writer.toString()));
        Root copiedRoot = (Root) UserLoader.createUnmarshaller().unmarshal(source);
        return copiedRoot.getUser();
    }


    /**
     * Filled lazily by createJaxbContext; loading it twice gives the same Class.
     */
    public static Class cachedClass;

    public static Class loadClass(String className)
    {
        try
        {
            try
            {
                Class c = Class.forName(className);
                return c;
            }
            catch (ClassNotFoundException e)
            {
                // A missing class becomes a NoClassDefFoundError whose cause is the original
                // exception.
                NoClassDefFoundError error = new NoClassDefFoundError();
                error.initCause(e);
                throw error;
            }
        }
        catch (Throwable e)
        {
            // Every Throwable, checked or not, leaves unchanged through sneakyRethrow, so the
            // method needs no throws clause.
            throw sneakyRethrow(e);
        }
    }

    /**
     * The cast to T is erased at run time, so t is thrown as it is even when checked. The
     * RuntimeException return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T
    {
        //noinspection unchecked
        throw (T)t;
    }

}
