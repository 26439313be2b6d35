/*
 * Parses the viewer's command line once, in the constructor, into public fields that the getters
 * also expose. A first argument of help, version or active-users query ends parsing at once.
 * Otherwise each dash argument sets a field, or is only counted when it is accepted but ignored.
 * Every other argument is read as host:port:seriesUid and added to series. finishParsing then
 * derives the proxy host and port and the SSL flag from the base URL, and gives CD viewer mode a
 * file base URL. changeSession swaps in a new base URL and credentials and runs that derivation
 * again, and any argument that cannot be read raises ArgumentParseException.
 */
package MelvaVo;

import LandeNor.Debug;

import StringUtilities.StringSplit;
import StringUtilities.ToString;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the command line arguments passed to MelvaVo. The arguments are
 * parsed on construction and the results are exposed through the public
 * member variables and the getter methods.
 */
public final class ArgumentParser {
    /**
     * Proxy port used by validateProxy when no -proxy argument was given but a base URL was, in
     * which case the proxy host becomes the base URL's host.
     */
    public static final int DEFAULT_PROXY_PORT = 5022;

    /**
     * Help, version and the active-users query are honored only as the first argument; in any
     * later position they match no branch of the loop and end in the unknown-argument error.
     */
    private static final String VERSION_FLAG = "-version";
    private static final String HELP_FLAG = "-help";

    /**
     * Arguments with this prefix are replaced by a fixed mask in the debug log by maskPasswords.
     */
    private static final String PASSWORD_PREFIX = "-password:";
    /**
     * Matched with startsWith, so any argument beginning "-direct" clears forceProxy; "-nodirect"
     * does not begin with it and reaches its own branch.
     */
    private static final String DIRECT_FLAG = "-direct";
    private static final String NODIRECT_FLAG = "-nodirect";
    private static final String PROXY_PREFIX = "-proxy:";
    private static final String DEBUG_FLAG = "-debug";
    private static final String LOGIN_FLAG = "-login";
    private static final String CDVIEWER_FLAG = "-cdviewer";
    private static final String DICOMDIR_PREFIX = "-dicomdir:";
    private static final String USER_PREFIX = "-user:";
    private static final String SID_PREFIX = "-sid:";
    private static final String BASE_URL_PREFIX = "-baseURL:";
    private static final String PATIENT_ID_PREFIX = "-patientId:";
    private static final String ACCESSION_NUM_PREFIX = "-accessionNum:";
    private static final String SHOW_FLAG = "-show";
    private static final String HIDE_FLAG = "-hide";
    private static final String SHUTDOWN_FLAG = "-shutdown";
    private static final String PRIMARY_WINDOW_FLAG = "-usePrimaryWindow";
    private static final String SECONDARY_WINDOW_FLAG = "-useSecondaryWindow";
    private static final String PREFETCH_ORDER_FLAG = "-prefetchOrder";
    private static final String QUERY_ACTIVE_USERS_PREFIX = "-queryActiveUsers:";
    private static final String STANDALONE_FLAG = "-standalone";
    private static final String STUDY_UID_PREFIX = "-studyUid:";
    /**
     * The sid value that isNoSession tests for.
     */
    private static final String NO_SESSION_VALUE = "_noSession";

    private static final String UPGRADE_URL_PREFIX = "-upgradeURL:";
    private static final String SITE_CODES_PREFIX = "-siteCodes:";

    /**
     * Accepted like -ssl and the search field prefixes, but only counted in ignoredArgCount.
     */
    private static final String KEEP_SESSION_FLAG = "-keepSession";

    /**
     * Does not set useSsl; that flag comes only from the base URL's protocol in updateSslFlag.
     */
    private static final String SSL_FLAG = "-ssl";

    // search tool default key selections
    private static final String SEARCH_FIELD1_PREFIX = "-searchField1:";
    private static final String SEARCH_FIELD2_PREFIX = "-searchField2:";

    // dummy series UID that is dropped instead of being loaded
    private static final String NO_SERIES_UID = "NoSeries";

    /**
     * Stores the data parsed from the command line arguments.
     */
    public String userName = null;
    public String sid = null;
    public String password = null;
    public URL baseUrl = null;
    public URL upgradeUrl = null;
    /**
     * Stays null unless a -siteCodes argument yields at least one code.
     */
    public List siteCodes = null;
    public boolean showVersion = false;
    public boolean showHelp = false;
    public boolean debug = false;
    /**
     * Derived, not parsed: true only when the base URL's protocol is https.
     */
    public boolean useSsl = false;
    /**
     * The last of -direct and -nodirect on the line wins; validateProxy requires a proxy host when
     * this is true.
     */
    public boolean forceProxy = false;
    /**
     * Null means no -proxy was given; validateProxy then takes the base URL's host, and
     * getProxyHost reports null as "".
     */
    private String proxyHost = null;
    /**
     * 0 until -proxy sets it or validateProxy defaults it to DEFAULT_PROXY_PORT.
     */
    public int proxyPort = 0;
    public String patientId = null;
    public String accessionNum = null;
    public boolean show = false;
    public boolean hide = false;
    public boolean shutdown = false;
    public boolean login = false;
    public boolean cdViewer = false;
    /**
     * Set only when -dicomdir: has a non-empty value.
     */
    public File dicomDir = null;
    public boolean usePrimaryWindow = false;
    public boolean useSecondaryWindow = false;
    public boolean prefetchOrder = false;
    public boolean queryActiveUsers = false;
    /**
     * Stays null when -queryActiveUsers: has nothing after the colon.
     */
    public String activeUsersQuery = null;
    public String studyUid = null;
    public boolean standalone = false;
    /**
     * OnlineSeriesLocation entries in command-line order; series arguments named NoSeries are left
     * out.
     */
    public ArrayList series = new ArrayList();

    /**
     * Compared with args.length in hasSeriesArguments, so ignored options alone do not count as
     * series arguments.
     */
    private int ignoredArgCount = 0;

    /**
     * The command line arguments as passed in.
     */
    public String[] args;

    /**
     * Parse the arguments passed in from the command line
     *
     * @param args
     * @throws ArgumentParseException
     *                 If the arguments are not valid.
     */

    public ArgumentParser(String[] args) throws ArgumentParseException {
        this.args = args;
        parseArguments(args);
    }

    /**
     * This parses the given arguments and sets the matching member variables.
     *
     * @param args
     *                The arguments to parse.
     * @throws ArgumentParseException
     *                 If the arguments are not valid.
     */
    private void parseArguments(String[] args) throws ArgumentParseException {

        // The log line goes through maskPasswords, so the password value itself is not written.
        DebugLog.debug("ArgumentParser: parsing command line args array: " + ToString.array(maskPasswords(args)));

        // An empty array returns before finishParsing, so no proxy, SSL or CD viewer base URL is
        // derived and every field keeps its default.
        if (args.length <= 0) {
            return;
        }

        String arg;
        arg = args[0];

        // Only args[0] is checked for these; each returns before the loop, so anything after them
        // is never parsed or validated.
        if (arg.equals(HELP_FLAG)) {
            showHelp = true;
            return;
        } else if (arg.equals(VERSION_FLAG)) {
            showVersion = true;
            return;
        } else if (arg.startsWith(QUERY_ACTIVE_USERS_PREFIX)) {
            queryActiveUsers = true;
            // optional argument
            if (arg.substring(QUERY_ACTIVE_USERS_PREFIX.length()).length() > 0) {
                // For example, "-queryActiveUsers:all" stores "all", while "-queryActiveUsers:"
                // alone sets the flag and leaves the query null.
                activeUsersQuery = arg.substring(QUERY_ACTIVE_USERS_PREFIX.length());
            }
            return;
        }

        // Fields are overwritten in order, so when an option repeats, its last occurrence wins.
        for (int i = 0; i < args.length; i++) {

            arg = args[i];

            if (arg.startsWith("-")) {
                // An empty value makes this test false, so "-user:" matches no later branch and
                // raises the unknown-argument error; -sid:, -password: and -dicomdir: behave the
                // same way.
                if (arg.startsWith(USER_PREFIX) && arg.substring(USER_PREFIX.length()).length() > 0) {
                    userName = arg.substring(USER_PREFIX.length());
                } else if (arg.startsWith(SID_PREFIX) && arg.substring(SID_PREFIX.length()).length() > 0) {
                    sid = arg.substring(SID_PREFIX.length());
                } else if (arg.startsWith(PASSWORD_PREFIX) && arg.substring(PASSWORD_PREFIX.length()).length() > 0) {
                    password = arg.substring(PASSWORD_PREFIX.length());
                } else if (arg.startsWith(DIRECT_FLAG)) {
                    forceProxy = false;
                } else if (arg.startsWith(NODIRECT_FLAG)) {
                    forceProxy = true;
                } else if (arg.startsWith(PROXY_PREFIX)) {
                    // The proxy host set here also stops validateProxy from replacing it with the
                    // base URL's host.
                    parseProxy(arg);
                } else if (arg.startsWith(BASE_URL_PREFIX)) {
                    // -baseURL and -upgradeURL each set both URLs, so whichever of them comes last
                    // decides both.
                    parseBaseUrl(arg, BASE_URL_PREFIX);
                } else if (arg.startsWith(UPGRADE_URL_PREFIX)) {
                    parseUpgradeUrl(arg, UPGRADE_URL_PREFIX);
                } else if (arg.startsWith(SITE_CODES_PREFIX)) {
                    parseSiteCodes(arg);
                } else if (arg.equals(DEBUG_FLAG)) {
                    debug = true;
                } else if (arg.startsWith(PATIENT_ID_PREFIX)) {
                    // Unlike -user:, an empty value is accepted here and stores "", as it also
                    // does for -accessionNum: and -studyUid:.
                    patientId = arg.substring(PATIENT_ID_PREFIX.length());
                } else if (arg.startsWith(ACCESSION_NUM_PREFIX)) {
                    accessionNum = arg.substring(ACCESSION_NUM_PREFIX.length());
                } else if (arg.equals(SHOW_FLAG)) {
                    show = true;
                } else if (arg.equals(HIDE_FLAG)) {
                    hide = true;
                } else if (arg.equals(SHUTDOWN_FLAG)) {
                    shutdown = true;
                } else if (arg.equals(LOGIN_FLAG)) {
                    login = true;
                } else if (arg.equals(CDVIEWER_FLAG)) {
                    cdViewer = true;
                } else if (arg.startsWith(DICOMDIR_PREFIX) && arg.substring(DICOMDIR_PREFIX.length()).length() > 0) {
                    dicomDir = new File(arg.substring(DICOMDIR_PREFIX.length()));
                } else if (arg.equals(PRIMARY_WINDOW_FLAG)) {
                    usePrimaryWindow = true;
                    // Runs after either window flag is set, so when both are given the primary
                    // window wins whatever their order.
                    checkWindowOptions();
                } else if (arg.equals(SECONDARY_WINDOW_FLAG)) {
                    useSecondaryWindow = true;
                    checkWindowOptions();
                } else if (arg.equals(PREFETCH_ORDER_FLAG)) {
                    prefetchOrder = true;
                } else if (arg.startsWith(STUDY_UID_PREFIX)) {
                    studyUid = arg.substring(STUDY_UID_PREFIX.length());
                    // Echoes the whole argument and the extracted UID to standard error.
                    System.err.println("UID: " + arg + " " + studyUid);
                } else if (arg.equals(STANDALONE_FLAG)) {
                    standalone = true;
                } else if (arg.equals(KEEP_SESSION_FLAG) || //
                        arg.startsWith(SSL_FLAG) || //
                        arg.startsWith(SEARCH_FIELD1_PREFIX) || //
                        arg.startsWith(SEARCH_FIELD2_PREFIX) //
                ) {
                    // Accepted without changing any field; only hasSeriesArguments sees them,
                    // through the count.
                    ignoredArgCount++;
                } else {
                    // Any other argument that starts with a dash is rejected, which stops parsing
                    // of the whole line.
                    throw new ArgumentParseException("Unknown commandline argument: " + arg);
                }
            } else // WaveletServer,Port,SeriesUid string
            {
                String[] s;
                // For example, "srv:4000:1.2.3" splits into host "srv", port "4000" and UID
                // "1.2.3".
                s = args[i].split(":");
                // Any other number of colon-separated parts is rejected, such as "srv:4000" or an
                // argument that holds a URL with a scheme.
                if (s.length != 3) {
                    throw new ArgumentParseException("Expected <hostname>:<portnumber>:<seriesUid>, got " + args[i]);
                } else if (s[2].equals(NO_SERIES_UID)) {
                    DebugLog.debug("Dropping dummy series UID " + s[2]);
                } else {
                    // The UID is passed first, then the host and the port; a non-numeric port
                    // makes Integer.parseInt throw NumberFormatException rather than
                    // ArgumentParseException.
                    series.add(new OnlineSeriesLocation(s[2], s[0], Integer.parseInt(s[1])));
                }
            }
        }

        // Runs only after every argument has been read, so derived values see the final base URL
        // and proxy options.
        finishParsing();
    }

    /**
     * Keeps the two window flags mutually exclusive by dropping the secondary one, with a warning.
     */
    private void checkWindowOptions() {
        if (usePrimaryWindow && useSecondaryWindow) {
            DebugLog.warn("Invalid invocation parameters: cannot specify to use both primary " +
                    "window and secondary window.  Will use primary window.");
            useSecondaryWindow = false;
        }
    }

    /**
     * The mask has a fixed length, so the log does not reveal how long the password is; the
     * caller's array is left unchanged.
     */
    private static String[] maskPasswords(String[] args) {
        /**
         * Copy of the arguments with the password value masked, for logging.
         */
        int i;
        String[] returnArgs = new String[args.length];
        String arg;
        for (i = 0; i < args.length; i++) {
            arg = args[i];
            if (arg.startsWith(PASSWORD_PREFIX)) {
                arg = "-password:********";
            }
            returnArgs[i] = arg;
        }
        return returnArgs;
    }

    /**
     * Also run by changeSession; validateProxy and updateSslFlag come before the CD viewer
     * default, so a base URL filled in by that default leaves the proxy and SSL settings as they
     * were.
     */
    private void finishParsing() throws ArgumentParseException {
        /**
         * Derive the proxy and SSL settings from the parsed arguments
         */

        validateProxy();
        updateSslFlag();

        // CD viewer mode without a -baseURL or -upgradeURL gets a local file URL as its base.
        if (cdViewer && baseUrl == null) {
            baseUrl = defaultBaseUrl();
        }

        if (series.size() == 0) {
            DebugLog.debug("Invoking MelvaVo with no series parameters");
        }
    }

    /**
     * Without a base URL useSsl keeps its previous value, which is false after a first parse.
     */
    private void updateSslFlag() {
        // SSL/non-SSL is stored in URL; this is a convenience
        if (baseUrl == null) {
            DebugLog.debug("ArgumentParser: Base URL not provided: cannot determine SSL option.");
            return;
        }
        useSsl = (baseUrl.getProtocol().equals("https"));
    }

    /**
     * Returns null after logging if the URL cannot be built, which leaves baseUrl null in CD
     * viewer mode.
     */
    private static URL defaultBaseUrl() {
        URL url = null;
        try {
            url = new URL("file:");
        } catch (MalformedURLException e) {
            DebugLog.exception("Failed to construct URL [file:]", e);
        }
        return url;
    }

    /**
     * Only runs with a base URL; without one, the proxy host and port stay as parsed.
     */
    private void validateProxy() throws ArgumentParseException {
        if (baseUrl == null) {
            DebugLog.debug("ArgumentParser: Base URL not provided: cannot determine proxy host/port options.");
            return;
        }

        if (proxyHost == null) {
            proxyHost = baseUrl.getHost();
            proxyPort = DEFAULT_PROXY_PORT;
        }

        // Reached only when proxyHost is still null after defaulting, that is when the base URL
        // has no host.
        if (forceProxy && proxyHost == null) {
            throw new ArgumentParseException("Must supply proxy host (-proxy) with " + NODIRECT_FLAG);
        }
    }

    /**
     * Standalone and licensed needs a login only without a user name; standalone without a license
     * always does, and logs a warning. Otherwise a login is needed unless a base URL, a user name
     * and either a sid or a password were all given.
     */
    public final boolean needsLogin() {
        if (standalone) {
            if (ViewerDataModel.isLicensed()) {
                if (userName == null) {
                    return true;
                }
            } else {
                DebugLog.warn("Attempt to login in standalone mode without a valid license.");
                return true;
            }
        } else {
            if (baseUrl == null || userName == null || (sid == null && password == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every argument that was not ignored, not only host:port:uid ones; for example,
     * ["-keepSession", "-ssl"] gives 2 > 2, false, but ["-keepSession", "-debug"] gives true.
     */
    public final boolean hasSeriesArguments() {
        if (args.length > ignoredArgCount) {
            return true;
        }
        return false;
    }

    /**
     * For example, "-proxy:gw:8080": nameStart is 7, the next colon is at 9, so the host is "gw"
     * and the port 8080; "-proxy::80" fails the colon check, and "-proxy:gw:" fails the port
     * check.
     */
    private void parseProxy(String arg) throws ArgumentParseException {
        int nameStart = PROXY_PREFIX.length();
        int colon;
        if ((colon = arg.indexOf(':', nameStart)) <= nameStart) {
            throw new ArgumentParseException("Could not parse proxy name \"" + arg + "\", expected host:port");
        }
        proxyHost = arg.substring(nameStart, colon);
        int portStart = colon + 1;
        int portEnd;
        if ((portEnd = arg.length()) <= portStart) {
            throw new ArgumentParseException("Could not parse proxy name \"" + arg + "\", expected host:port");
        }
        try {
            proxyPort = Integer.parseInt(arg.substring(portStart, portEnd));
        } catch (NumberFormatException e) {
            throw new ArgumentParseException("Non-integer proxy port number in \"" + arg + "\", expected host:port");
        }
    }

    /**
     * The base URL keeps only the upgrade URL's protocol, host and port, with an empty path; a
     * missing port stays -1, which means the protocol's default.
     */
    private void parseUpgradeUrl(String arg, String prefix) throws ArgumentParseException {
        try {
            upgradeUrl = new URL(arg.substring(prefix.length()));

            baseUrl = new URL(upgradeUrl.getProtocol(), upgradeUrl.getHost(), upgradeUrl.getPort(), "");
        } catch (MalformedURLException e) {
            ArgumentParseException ape = new ArgumentParseException("Error parsing " + prefix + "  URL: "
                    + e.toString());

            // The new exception carries the MalformedURLException's stack trace, so the log points
            // at the URL parse.
            ape.setStackTrace(e.getStackTrace());
            throw ape;
        }
    }

    private void parseBaseUrl(String arg, String prefix) throws ArgumentParseException {
        try {
            baseUrl = new URL(arg.substring(prefix.length()));
            upgradeUrl = new URL(baseUrl, "/MelvaVo/MelvaVo.upgrade");
        } catch (MalformedURLException e) {
            ArgumentParseException ape = new ArgumentParseException("Error parsing " + prefix + "  URL: "
                    + e.toString());

            ape.setStackTrace(e.getStackTrace());
            throw ape;
        }
    }

    /**
     * For example, "-siteCodes:A:B" yields the codes A and B; a null or empty result leaves
     * siteCodes as it was.
     */
    private void parseSiteCodes(String arg) {
        List siteCodesList;
        String siteCodes;
        siteCodes = arg.substring(SITE_CODES_PREFIX.length());
        if ((siteCodesList = StringSplit.split(siteCodes, ":", false)) != null && siteCodesList.size() > 0) {
            this.siteCodes = siteCodesList;
        }
    }

    public final URL getBaseUrl() {
        return baseUrl;
    }

    public final URL getUpgradeUrl() {
        return upgradeUrl;
    }

    /**
     * Returns "" rather than null when no base URL was given.
     */
    public final String getHost()
    {
        return (baseUrl == null) ? "" : baseUrl.getHost();
    }

    public final String[] getArgs() {
        return args;
    }

    public final boolean isShowVersion() {
        return showVersion;
    }

    public final boolean isShowHelp() {
        return showHelp;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getSid() {
        return sid;
    }

    /**
     * Does not rerun finishParsing; it only changes what needsLogin, isNoSession and printConfig
     * see.
     */
    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final String getPassword() {
        return password;
    }

    public final boolean isDebug() {
        return debug;
    }

    /**
     * Returns the parser's own list, not a copy.
     */
    public final List getSeries() {
        return series;
    }

    public final boolean isQueryActiveUsers() {
        return queryActiveUsers;
    }

    public final String getActiveUsersQuery() {
        return activeUsersQuery;
    }

    /**
     * Routes the URL back through parseBaseUrl, which also resets the upgrade URL to the new
     * server's.
     */
    public final void changeSession(URL theBaseUrl, String theUser, String thePass) throws ArgumentParseException {
        parseBaseUrl(BASE_URL_PREFIX + theBaseUrl.toExternalForm(), BASE_URL_PREFIX);
        userName = theUser;
        password = thePass;
        sid = null;
        // Clearing the sid forces the new password to be used, and clearing the proxy host makes
        // validateProxy take the new base URL's host with DEFAULT_PROXY_PORT, dropping any earlier
        // -proxy setting.
        proxyHost = null;
        finishParsing();
    }

    /**
     * Built anew on every call; when two series share a UID, the later one in the list replaces
     * the earlier one in the map.
     */
    public final Map getSeriesByUid() {
        Map byUid = new HashMap();
        ArrayList series = this.series;
        for (Iterator i = series.iterator(); i.hasNext();) {
            OnlineSeriesLocation s = (OnlineSeriesLocation) i.next();
            byUid.put(s.getSeriesUid(), s);
        }
        return byUid;
    }

    public final boolean isUseSsl() {
        return useSsl;
    }

    public final boolean isForceProxy() {
        return forceProxy;
    }

    public final String getProxyHost() {
        return (proxyHost == null) ? "" : proxyHost;
    }

    public final int getProxyPort() {
        return proxyPort;
    }

    public final List getSiteCodes() {
        return siteCodes;
    }

    public final String getPatientId() {
        return patientId;
    }

    public final String getAccessionNum() {
        return accessionNum;
    }

    public final boolean isShow() {
        return show;
    }

    public final boolean isHide() {
        return hide;
    }

    public final boolean isShutdown() {
        return shutdown;
    }

    public final boolean isLogin() {
        return login;
    }

    public final boolean isCdViewer() {
        return cdViewer;
    }

    public final boolean isPrefetchOrder() {
        return prefetchOrder;
    }

    /**
     * The password is never printed and the sid is shown only as a mask or null; the base URL
     * itself is not listed.
     */
    public final void printConfig(Debug d, String level) {
        d.print(level, "Use Debug         : " + debug);
        d.print(level, "User Name         : " + userName);
        d.print(level, "SID               : " + (sid == null ? null : "********"));
        d.print(level, "Use SSL           : " + useSsl);
        d.print(level, "Force proxy       : " + forceProxy);
        d.print(level, "Proxy host        : " + getProxyHost());
        d.print(level, "Proxy port        : " + proxyPort);
        d.print(level, "Upgrade URL       : " + upgradeUrl);
        d.print(level, "Site Codes        : " + siteCodes);
        d.print(level, "Patient ID        : " + patientId);
        d.print(level, "Accession #       : " + accessionNum);
        d.print(level, "Show viewer       : " + show);
        d.print(level, "Hide viewer       : " + hide);
        d.print(level, "Show login window : " + login);
        d.print(level, "CD Viewer         : " + cdViewer);

        List series = this.series;

        for (int i = 0; i < series.size(); i++) {
            OnlineSeriesLocation s = (OnlineSeriesLocation) series.get(i);

            d.print(level, "" + i + " Host : " + s.getHost());

            d.print(level, "" + i + " Port : " + s.getIndex());

            d.print(level, "" + i + " UID  : " + s.getSeriesUid());
        }
    }

    /**
     * Prints the product name and version from ProductInfo, then the two forms of invocation and
     * the options.
     */
    public static void printUsage() {
        System.out.println("------------------------------------------");
        System.out.println("Acme Imaging Ltd");
        System.out.println(ProductInfo.getAppName() + " Version: " + ProductInfo.getVersion());
        System.out.println("http://www.vendor.example");
        System.out.println("------------------------------------------");
        System.out.println();
        System.out.println();
        System.out.println("Usage: MelvaVo -user:<username> <host name>:<port number>:<Series UID>...");
        System.out.println();
        System.out.println("where -user:<username> is the user preferences profile to be loaded on startup.");
        System.out.println("      <host name> is the host of the WaveletServer.");
        System.out.println("      <port number> is the port number of the WaveletServer.");
        System.out.println("      <Series UID> is the DICOM series unique id.");
        System.out.println();
        System.out.println("Usage: MelvaVo [OPTION]...");
        System.out.println();
        System.out.println("where options include:");
        System.out.println("      -sid:sessionID                 InteleBrowser session ID.");
        System.out.println("      -keepSession                   keep existing session parameters, proxy settings, etc.");
        System.out.println("      -ssl                           use SSL to encrypt wavelet connections.");
        System.out.println("      -proxy:host:port               use host:port as proxy server for firewall connections.");
        System.out.println("      -direct                        try direct connection first (default).");
        System.out.println("      -nodirect                      always use proxy server.");
        System.out.println("      -version                       output version information and exit.");
        System.out.println("      -help,                         print this usage/help infomation.");
        System.out.println("      -baseURL:<URL>                 base URL for PACS web server.");
        System.out.println("      -upgradeURL:<URL>              location of upgrade file (deprecated).");
        System.out.println("      -searchField1:<key>            default search field 1 key for search tool.");
        System.out.println("      -searchField2:<key>            default search field 2 key for search tool.");
        System.out.println("      -patientId:<id>                search for studies by patient ID <id>");
        System.out.println("      -accessionNum:<accnum>         load studies from order <accnum>");
        System.out.println("      -shutdown                      shutdown the running MelvaVo (if any)");
        System.out.println("      -login                         show the login window");
        System.out.println("      -cdviewer                      enable cd viewer mode");
        System.out.println("      -dicomdir:indexfile            specify index file for DICOMDIR");
        System.out.println("      -usePrimaryWindow              always use primary window");
        System.out.println("      -prefetchOrder                 prefetch the specified order (accessionNum, patientId)");
        System.out.println("      -standalone                    force the initialized session to be a standalone session");
        System.out.println("      -studyUid:<id>                 load series associated with study instance uid <id> (must be used with -standalone flag)");
        System.out.println();
        System.out.println();
    }

    /**
     * Prints the product name and version from ProductInfo on separate lines.
     */
    public static void printVersion() {
        System.out.println("Acme Imaging Ltd");
        System.out.println(ProductInfo.getAppName());
        System.out.println("Version " + ProductInfo.getVersion());
    }

    /**
     * For Debugging
     *
     *
     * @param args
     */
    private static void parseAndPrint(String[] args) {
        // Built-in sample command line, split on spaces when no arguments are passed; its -ssl
        // entry is counted as ignored.
        String tmpArgs = "-user:demouser" + " host1:0001:xxx1.xxx1" + " -direct" + " -proxy:proxyhost:5022"
                + " host2:0002:xxx2.xxx2" + " -ssl" + " host3:0003:xxx3.xxx3" + " host4:0004:xxx4.xxx4";

        String tmpArgs2[];
        // Arguments that are given are used instead of the sample.
        if (args == null || args.length == 0) {
            tmpArgs2 = tmpArgs.split(" ");
        } else {
            tmpArgs2 = args;
        }

        try {
            ArgumentParser p;
            Debug db;
            p = new ArgumentParser(tmpArgs2);
            if (p.showVersion) {
                ArgumentParser.printVersion();
                System.exit(0);
            } else if (p.showHelp) {
                ArgumentParser.printUsage();
                System.exit(0);
            }
            db = new Debug("ArgumentParser", "stdout", "DEBUG");
            p.printConfig(db, "DEBUG");

        } catch (ArgumentParseException e) {
            e.printStackTrace();
        }
    }

    public final File getDicomDir() {
        return dicomDir;
    }

    public final boolean isUsePrimaryWindow() {
        return usePrimaryWindow;
    }

    public final boolean isUseSecondaryWindow() {
        return useSecondaryWindow;
    }

    /**
     * True only when the sid equals the no-session marker; a null sid gives false.
     */
    public final boolean isNoSession() {
        return NO_SESSION_VALUE.equals(sid);
    }

    public final String getStudyUid() {
        return studyUid;
    }

    public final boolean isStandalone() {
        return standalone;
    }
}
