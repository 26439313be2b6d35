package MelvaVo;

import StringUtilities.StringCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable settings for a DICOM server, convertible to and from a string map.
 */
public final class DicomServerConfig {
    private static final String PORT_KEY = "Port";
    private static final String HOSTNAME_KEY = "Hostname";
    private static final String AE_TITLE_KEY = "AE Title";
    private static final String DESCRIPTION_KEY = "Server Description";
    private static final String ACCEPTS_QUERIES_KEY = "Accepts Queries";
    private static final String TRUE_VALUE = "true";


    public final String aeTitle;

    public final String hostname;

    public final int port;

    public final String serverDescription;

    public final boolean acceptsQueries;

    /**
     * Creates a configuration with an empty description that does not accept queries.
     */
    public DicomServerConfig(String aeTitle, String hostname, int port) {
        this(aeTitle, hostname, port, "", false);
    }

    /**
     * Constructor.
     *
     * @param aeTitle            String
     * @param hostname           String
     * @param port               int
     * @param serverDescription  String
     * @param acceptsQueries     boolean
     */
    public DicomServerConfig(String aeTitle, String hostname, int port, String serverDescription,
            boolean acceptsQueries) {
        this.aeTitle = aeTitle;
        this.hostname = hostname;
        this.port = port;
        this.serverDescription = serverDescription;
        this.acceptsQueries = acceptsQueries;
    }

    /**
     * Constructor.
     *
     * @param info  Map
     */
    public DicomServerConfig(Map info) {
        // Missing keys become "" here; a value that is present but not a String throws
        // ClassCastException.
        aeTitle = stringOrDefault(info.get(AE_TITLE_KEY), "");
        hostname = stringOrDefault(info.get(HOSTNAME_KEY), "");
        // A missing or non-numeric port becomes 0.
        port = parsePort(stringOrDefault(info.get(PORT_KEY), ""));
        serverDescription = stringOrDefault(info.get(DESCRIPTION_KEY), "");
        // A missing key defaults to accepting queries, unlike the short constructor, which passes
        // false; only the exact text "true" counts as true.
        acceptsQueries = parseBoolean(stringOrDefault(info.get(ACCEPTS_QUERIES_KEY), TRUE_VALUE));
    }

    private static String stringOrDefault(Object value, String defaultValue) {
        return (String)(value == null ? defaultValue : value);
    }

    private static boolean parseBoolean(String value) {
        return value.equals(TRUE_VALUE);
    }

    /** Returns 0 if the value is not a number. */
    private static int parsePort(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Gets AE Title.
     *
     * @return String
     */
    public final String getAeTitle() {
        return aeTitle;
    }

    /**
     * Gets Hostname.
     *
     * @return String
     */
    public final String getHostname() {
        return hostname;
    }

    /**
     * Gets Port.
     *
     * @return int
     */
    public final int getPort() {
        return port;
    }

    /**
     * Gets Server Description.
     *
     * @return String
     */
    public final String getServerDescription() {
        return serverDescription;
    }

    /**
     * Gets whether the server accepts queries.
     *
     * @return boolean
     */
    public final boolean isAcceptsQueries() {
        return acceptsQueries;
    }

    /**
     * Creates a map.
     *
     * @return Map
     */
    public final Map toMap() {
        Map map = new HashMap();
        map.put(DESCRIPTION_KEY, serverDescription);
        map.put(AE_TITLE_KEY, aeTitle);
        map.put(HOSTNAME_KEY, hostname);
        // The port and flag are stored as text so that the map constructor can read them back.
        map.put(PORT_KEY, new StringBuffer().append("").append(port).toString());
        map.put(ACCEPTS_QUERIES_KEY, new StringBuffer().append("").append(acceptsQueries).toString());
        return map;
    }

    /**
     * Gets the server description, or the AE title if the description is blank.
     * @return  String
     */
    public final String getDisplayName() {
        // A blank description falls back to the AE title.
        if (StringCheck.isStringBlank(serverDescription)) {
            return aeTitle;
        }
        return serverDescription;
    }

    /**
     * Gets toString
     *
     * @return String
     */
    public final String toString() {
        return new StringBuffer().append("mAeTitle = ").append(aeTitle).append(" mHostname = ").append(hostname)
        .append(" mServerDescription = ").append(serverDescription).append(" mPort = ")
        .append(port).append(" mAcceptsQueries = ").append(acceptsQueries).toString();
    }

}
