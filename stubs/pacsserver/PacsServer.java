/*
 * Stand-in for the PACS web server that the viewer logs in to and searches (its servlets are not
 * part of this tree): a small working server on the JDK's HTTP server, written from what the
 * viewer's code sends and parses. It serves the DICOM files of one folder (files in its "archive"
 * subfolder are offline until moved here) and the users of a users file, one a line:
 *   <username> <password> <privilege> ...      (privilege names as in PrivilegeSet; # comments)
 * Requests answered, each computed from those files:
 *   /XmlDataServlet/XmlDataServlet.Execute  action=getUser (UserXml user document, a new session
 *       for a right password, the session's user for a known SID, else the error status),
 *       action=reportViewerQuery (GartaTro orders of the patient's studies, with the impressions
 *       sent); action=getSite (the site licence) is not served;
 *   /cgi-bin/readControlfile.cgi            the site control file (streaming port, search form,
 *       the folder's modalities, servlet paths, the viewer files an export copies, and the RIS
 *       folder "<dicom folder>.ris" beside the DICOM folder, where key images sent to the RIS land);
 *   /Search/Search.Servlet                  appletsearch and relatedSeriesSearch (studies with
 *       their series; "0" when none match), or "-1 Session expired" for an unknown session;
 *   /SeriesMover/SeriesMover.Servlet        getSeriesLocation (streaming host, offline flag) and
 *       moveStudyHere (moves the archived files of the series into the folder);
 *   /Eit/Eit.Execute                        impressions, kept per accession number;
 *   /Notification/..., /Auditing/...        posts are logged and answered OK;
 *   /MelvaVo/                               the upgrade file (the versions of this build, so no
 *       upgrade is offered), release notes and the help guides (PDF);
 * and PacsServices adds the teaching file, roaming profile and upload services. It starts the
 * image streaming stand-in (streamingserver.StreamingServer) on loopback over the same folder.
 * Usage: PacsServer <dicom folder> <users file> <port> [<streaming port>]
 */
package pacsserver;

import DataModels.UserModels.PrivilegeSet;
import DataModels.UserModels.SessionException;

import GartaTro.Order;
import GartaTro.OrderList;
import GartaTro.ReportViewerRoot;

import MelvaVo.JavaVersion;
import MelvaVo.LibraryVersion;
import MelvaVo.UserLoader;
import MelvaVo.ViewerVersion;

import UserXml.ErrorCode;
import UserXml.ErrorDetails;
import UserXml.ObjectFactory;
import UserXml.Root;
import UserXml.Status;
import UserXml.StatusCode;
import UserXml.XmlSessionId;
import UserXml.XmlUser;

import com.archimed.dicom.DicomObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import streamingserver.StreamingServer;

/**
 * Answers the viewer's HTTP calls from the DICOM files of one folder and from a users file, and
 * reads them again on each request that needs them rather than keeping an index. Connections
 * accepted on the public port are relayed by forward to an HttpServer bound to a free loopback
 * port. Each of that server's contexts wraps an Answer in handler, which merges the decoded query
 * and form body into one map before the Answer reads it. getUser puts a random session id into
 * mSessions on a good login, and search and reportViewerQuery answer only for an id found there;
 * impressions posted to Eit are kept in mImpressions by accession number and read back by order.
 * The handler threads share both maps and touch them only while holding that map's lock. stop
 * closes the front socket first, which makes accept throw and ends the accept thread's loop.
 */
public class PacsServer {

    public static final String SEARCH_SERVLET = "/Search/Search.Servlet";
    public static final String SERIES_MOVER_SERVLET = "/SeriesMover/SeriesMover.Servlet";
    public static final String ARCHIVE_FOLDER = "archive";

    /** The search form: field sf<i> searches the attribute of row i (label, B/C operator, key). */
    private static final String[][] SEARCH_FIELDS = {
        {"Patient ID", "B", "PatID"}, {"Patient Name", "B", "PName"}, {"Accession Number", "C", "AccNum"},
        {"Referring Physician", "B", "RefPhy"}, {"Study Description", "C", "StuDes"}, {"Series Description", "C", "SerDes"}};

    private final File mFolder;
    private final File mUsersFile;
    private final File mRisFolder;
    private final HttpServer mServer;
    private final ServerSocket mFront;
    private final StreamingServer mStreaming;
    private final Map mSessions = new HashMap();
    private final Map mImpressions = new HashMap();

    public PacsServer(File folder, File usersFile, int port, int streamingPort) throws IOException {
        mFolder = folder;
        mUsersFile = usersFile;
        mRisFolder = new File(folder.getAbsoluteFile().getParentFile(), folder.getAbsoluteFile().getName() + ".ris");
        mRisFolder.mkdirs();
        mStreaming = new StreamingServer(folder, streamingPort);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/XmlDataServlet/XmlDataServlet.Execute", handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                if ("getUser".equals(form.get("action"))) {
                    getUser(exchange, form);
                } else if ("reportViewerQuery".equals(form.get("action"))) {
                    reportViewerQuery(exchange, form);
                } else {
                    send(exchange, 404, "text/plain", "Not served: " + form.get("action"));
                }
            }
        }));
        mServer.createContext("/cgi-bin/readControlfile.cgi", handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                send(exchange, 200, "text/plain", controlFile());
            }
        }));
        mServer.createContext(SEARCH_SERVLET, handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                search(exchange, form);
            }
        }));
        mServer.createContext(SERIES_MOVER_SERVLET, handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                if ("moveStudyHere".equals(form.get("action"))) {
                    send(exchange, 200, "text/plain", moveStudyHere((String) form.get("seriesUid")));
                } else {
                    send(exchange, 200, "text/plain", seriesLocations((String) form.get("seriesUid")));
                }
            }
        }));
        mServer.createContext("/Eit/Eit.Execute", handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                synchronized (mImpressions) {
                    mImpressions.put(form.get("accession"), form.get("text"));
                }
                send(exchange, 200, "text/plain", "OK\n");
            }
        }));
        HttpHandler posted = handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                System.out.println(exchange.getRequestURI().getPath() + " " + form);
                send(exchange, 200, "text/plain", "OK");
            }
        });
        mServer.createContext("/Notification/Notification.NotifierServlet", posted);
        mServer.createContext("/Auditing/Auditing.AuditServlet", posted);
        mServer.createContext("/MelvaVo/", handler(new Answer() {
            public void answer(HttpExchange exchange, Map form) throws Exception {
                release(exchange);
            }
        }));
        PacsServices.register(mServer, folder);
        mServer.start();
        mFront = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread front = new Thread("PACS stand-in front") {
            public void run() {
                try {
                    while (true) {
                        forward(mFront.accept());
                    }
                } catch (IOException closed) {
                }
            }
        };
        front.setDaemon(true);
        front.start();
    }

    public int getPort() {
        return mFront.getLocalPort();
    }

    public int getStreamingPort() {
        return mStreaming.getPort();
    }

    public void stop() throws IOException {
        mFront.close();
        mServer.stop(0);
        mStreaming.close();
    }

    public static void main(String[] args) throws Exception {
        PacsServer server = new PacsServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2]),
            args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println("PACS web server stand-in on http://127.0.0.1:" + server.getPort()
            + "/, image streaming on port " + server.getStreamingPort());
    }

    // ---- login -------------------------------------------------------------------------------

    private void getUser(HttpExchange exchange, Map form) throws Exception {
        String username = (String) form.get("username");
        String sid = (String) form.get("SID");
        String[] user = findUser(username);
        Root root = new ObjectFactory().createRoot();
        if (sid != null) {
            synchronized (mSessions) {
                if (user != null && !username.equals(mSessions.get(sid))) {
                    user = null;
                }
            }
            if (user == null) {
                root.setStatus(status(ErrorCode.FAILED_AUTHENTICATION_SID, SessionException.SESSION_EXPIRED));
            }
        } else if (user == null || !user[1].equals(form.get("password"))) {
            root.setStatus(status(ErrorCode.FAILED_AUTHENTICATION_PASSWORD,
                user == null ? SessionException.BAD_USERNAME : SessionException.BAD_PASSWORD));
            user = null;
        } else {
            sid = UUID.randomUUID().toString().replace("-", "");
            synchronized (mSessions) {
                mSessions.put(sid, username);
            }
        }
        if (user != null) {
            root.setStatus(status(ErrorCode.OK, null));
            root.setUser(xmlUser(user, sid));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UserLoader.createMarshaller().marshal(root, out);
        send(exchange, 200, "text/xml", out.toByteArray());
    }

    private static Status status(ErrorCode code, SessionException.FailureType failure) throws Exception {
        ObjectFactory factory = new ObjectFactory();
        Status status = factory.createStatus();
        ErrorDetails details = factory.createErrorDetails();
        status.setStatusCode(failure == null ? StatusCode.OK : StatusCode.ERROR);
        status.setErrorCode(code);
        details.setValue(failure == null ? "" : failure.getDescription());
        if (failure != null) {
            details.setAuthFailureType(failure.getName());
        }
        status.setDetails(details);
        return status;
    }

    private static XmlUser xmlUser(String[] line, String sid) throws Exception {
        XmlUser user = UserLoader.createDefaultUser();
        user.setUsername(line[0]);
        List privileges = user.getPrivileges().getPrivilegeList();
        privileges.clear();
        for (int i = 2; i < line.length; i++) {
            if (PrivilegeSet.getInstance().getPrivilege(line[i]) != null) {
                privileges.add(PrivilegeSet.getInstance().getPrivilege(line[i]));
            }
        }
        XmlSessionId sessionId = new ObjectFactory().createXmlSessionId();
        sessionId.setValue(sid);
        sessionId.setUnifiedSessionManagement(true);
        user.setSessionId(sessionId);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        user.setAccountExpiryDate(expiry);
        user.setPasswordExpiryDate(expiry);
        return user;
    }

    /** The users file's line of the user, split at blanks, or null. */
    private String[] findUser(String username) throws IOException {
        List lines = Files.readAllLines(mUsersFile.toPath());
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = ((String) i.next()).trim();
            String[] fields = line.split("\\s+");
            if (!line.startsWith("#") && fields.length >= 2 && fields[0].equals(username)) {
                return fields;
            }
        }
        return null;
    }

    private boolean knownSession(String sid) {
        synchronized (mSessions) {
            return mSessions.containsKey(sid);
        }
    }

    // ---- site control file -------------------------------------------------------------------

    private String controlFile() throws Exception {
        StringBuffer text = new StringBuffer();
        text.append("# Site control file of the PACS web server stand-in\n");
        text.append("[CLINICAL_VIEWER_SITE_PREFERENCES]\n");
        text.append("WAVELET_SERVER_PORT=" + mStreaming.getPort() + "\n");
        text.append("WAVELET_SERVER_SSL_PORT=" + mStreaming.getPort() + "\n");
        text.append("SITE_INFO=" + mFolder.getAbsoluteFile().getName() + "\n");
        text.append("ORGANIZATION_CODE=" + mFolder.getAbsoluteFile().getName() + "\n");
        text.append("Load_User_Enabled=true\n");
        text.append("[SEARCH_FORM_ENGLISH]\n");
        for (int i = 0; i < SEARCH_FIELDS.length; i++) {
            text.append("SearchField" + (i + 1) + "=" + SEARCH_FIELDS[i][0] + "|" + SEARCH_FIELDS[i][1] + "|"
                + SEARCH_FIELDS[i][2] + "\n");
        }
        text.append("[MODALITY_QUERY]\n");
        TreeSet modalities = new TreeSet();
        for (Iterator i = images(true).iterator(); i.hasNext();) {
            modalities.add(((Image) i.next()).get("Mod"));
        }
        for (Iterator i = modalities.iterator(); i.hasNext();) {
            String modality = (String) i.next();
            text.append(modality + "=" + modality + "\n");
        }
        text.append("[PATIENT_SEARCH]\n");
        text.append("SEARCH_SERVLET=" + SEARCH_SERVLET + "\n");
        text.append("SERIES_MOVER_SERVLET=" + SERIES_MOVER_SERVLET + "\n");
        text.append("periodicSearchInterval=60\n");
        text.append("[PATIENT_SEARCHABLE_SOURCE]\n");
        text.append("SEARCHABLE_SOURCE_TYPE=PACS\n");
        text.append("[CD_CONTENTS]\n");
        text.append("datadir.config=\n");
        text.append("workstation.config=\n");
        text.append("[KeyImageRisExport]\n");
        text.append("Directory=" + mRisFolder + "\n");
        return text.toString();
    }

    // ---- the DICOM files ---------------------------------------------------------------------

    /** One file's attributes under the search servlet's field names, and whether it is online. */
    private static class Image extends HashMap {
        File file;
        boolean online;

        String get(String key) {
            Object value = super.get(key);
            return value == null ? "" : (String) value;
        }
    }

    private static final int[] TAGS = {148, 147, 425, 426, 77, 64, 70, 81, 95, 97, 428, 65, 88, 63};
    private static final String[] KEYS = {"PatID", "PName", "StuInsUID", "SerInsUID", "AccNum", "StuDate", "StuTime",
        "Mod", "StuDes", "SerDes", "SerNum", "SerDate", "RefPhy", "SopInsUID"};

    /** The images of the folder and, when asked, of its archive, read anew at each request. */
    private List images(boolean withArchive) throws Exception {
        List images = new ArrayList();
        addImages(images, mFolder, true);
        if (withArchive) {
            addImages(images, new File(mFolder, ARCHIVE_FOLDER), false);
        }
        return images;
    }

    private static void addImages(List images, File folder, boolean online) throws Exception {
        for (Iterator i = StreamingServer.readFolder(folder, false).entrySet().iterator(); i.hasNext();) {
            Map.Entry file = (Map.Entry) i.next();
            DicomObject dicom = (DicomObject) file.getValue();
            Image image = new Image();
            image.file = (File) file.getKey();
            image.online = online;
            for (int t = 0; t < TAGS.length; t++) {
                String value = dicom.getS(TAGS[t]);
                if (value != null) {
                    image.put(KEYS[t], value.trim());
                }
            }
            images.add(image);
        }
    }

    /** "yyyyMMdd" and "HHmmss" as the viewer reads search dates: "yyyy/MM/dd HH:mm". */
    private static String dateTime(String date, String time) {
        if (date.length() < 8) {
            return "";
        }
        String hhmm = time.length() >= 4 ? time.substring(0, 2) + ":" + time.substring(2, 4) : "00:00";
        return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + " " + hhmm;
    }

    // ---- search ------------------------------------------------------------------------------

    private void search(HttpExchange exchange, Map form) throws Exception {
        if (!knownSession((String) form.get("SID"))) {
            send(exchange, 200, "text/plain", "-1 " + SessionException.SESSION_EXPIRED.getDescription() + "\n");
            return;
        }
        List matching = new ArrayList();
        List images = images(true);
        if ("relatedSeriesSearch".equals(form.get("Action"))) {
            List seriesUids = java.util.Arrays.asList(((String) form.get("seriesUids")).split("\\|"));
            TreeSet studies = new TreeSet();
            for (Iterator i = images.iterator(); i.hasNext();) {
                Image image = (Image) i.next();
                if (seriesUids.contains(image.get("SerInsUID"))) {
                    studies.add(image.get("StuInsUID"));
                }
            }
            for (Iterator i = images.iterator(); i.hasNext();) {
                Image image = (Image) i.next();
                if (studies.contains(image.get("StuInsUID"))) {
                    matching.add(image);
                }
            }
        } else {
            for (Iterator i = images.iterator(); i.hasNext();) {
                Image image = (Image) i.next();
                if (matches(image, form)) {
                    matching.add(image);
                }
            }
        }
        send(exchange, 200, "application/x-ims-search-results", resultLines(matching));
    }

    private static boolean matches(Image image, Map form) {
        for (int i = 0; i < SEARCH_FIELDS.length; i++) {
            String value = (String) form.get("sf" + i);
            if (value == null || value.length() == 0) {
                continue;
            }
            String field = image.get(SEARCH_FIELDS[i][2]).toUpperCase();
            String comparator = (String) form.get("comparator" + i);
            boolean any = false;
            String[] values = value.toUpperCase().split("[,\\\\]");
            for (int v = 0; v < values.length; v++) {
                String wanted = values[v].trim().replace("*", "");
                any |= "EQUALS".equals(comparator) ? field.equals(wanted)
                    : "CONTAINS".equals(comparator) ? field.contains(wanted) : field.startsWith(wanted);
            }
            if (!any) {
                return false;
            }
        }
        boolean modalityAsked = false;
        for (Iterator k = form.keySet().iterator(); k.hasNext();) {
            modalityAsked |= ((String) k.next()).startsWith("Modality");
        }
        if (modalityAsked && form.get("Modality" + image.get("Mod")) == null) {
            return false;
        }
        int dateSelect = form.get("DateSelect") == null ? -1 : Integer.parseInt((String) form.get("DateSelect"));
        String date = image.get("StuDate");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        if (dateSelect == -2) {
            return date.compareTo((String) form.get("FromStr")) >= 0 && date.compareTo((String) form.get("ToStr")) <= 0;
        } else if (dateSelect >= 0) {
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_MONTH, -dateSelect);
            return date.compareTo(format.format(from.getTime())) >= 0
                && (dateSelect != 1 || date.compareTo(format.format(new Date())) < 0);
        }
        return true;
    }

    /** Per study "PatID|StuInsUID|nSeries|PName|-|AccNum|StuDate|Mod|-|StuDes", then its series. */
    private static String resultLines(List images) {
        Map studies = new LinkedHashMap();
        for (Iterator i = images.iterator(); i.hasNext();) {
            Image image = (Image) i.next();
            Map series = (Map) studies.get(image.get("StuInsUID"));
            if (series == null) {
                studies.put(image.get("StuInsUID"), series = new LinkedHashMap());
            }
            List seriesImages = (List) series.get(image.get("SerInsUID"));
            if (seriesImages == null) {
                series.put(image.get("SerInsUID"), seriesImages = new ArrayList());
            }
            seriesImages.add(image);
        }
        StringBuffer text = new StringBuffer();
        for (Iterator i = studies.values().iterator(); i.hasNext();) {
            Map series = (Map) i.next();
            Image first = (Image) ((List) series.values().iterator().next()).get(0);
            TreeSet modalities = new TreeSet();
            for (Iterator s = series.values().iterator(); s.hasNext();) {
                modalities.add(((Image) ((List) s.next()).get(0)).get("Mod"));
            }
            text.append(field(first.get("PatID")) + "|" + first.get("StuInsUID") + "|" + series.size() + "|"
                + field(first.get("PName")) + "|-|" + field(first.get("AccNum")) + "|"
                + field(dateTime(first.get("StuDate"), first.get("StuTime"))) + "|"
                + field(String.join("/", modalities)) + "|-|" + field(first.get("StuDes")) + "\n");
            for (Iterator s = series.values().iterator(); s.hasNext();) {
                List seriesImages = (List) s.next();
                Image image = (Image) seriesImages.get(0);
                String seriesDate = image.get("SerDate").length() > 0 ? image.get("SerDate") : image.get("StuDate");
                text.append(image.get("SerInsUID") + "|" + field(image.get("PName")) + "|" + field(image.get("PatID"))
                    + "|" + field(dateTime(seriesDate, image.get("StuTime"))) + "|" + field(image.get("Mod")) + "|"
                    + field(image.get("SerNum")) + "|" + seriesImages.size() + "|" + field(image.get("SerDes")) + "\n");
            }
        }
        // no study: a line of one token, which the viewer skips (it reads no line at all as an error)
        return studies.isEmpty() ? "0\n" : text.toString();
    }

    /** The viewer splits with a StringTokenizer, which drops empty fields: they are sent as "-". */
    private static String field(String value) {
        return value.length() == 0 ? "-" : value.replace('|', '/');
    }

    // ---- series mover ------------------------------------------------------------------------

    private String seriesLocations(String seriesUids) throws Exception {
        List images = images(true);
        StringBuffer text = new StringBuffer();
        String[] uids = seriesUids.split("\\|");
        for (int u = 0; u < uids.length; u++) {
            Boolean online = null;
            for (Iterator i = images.iterator(); i.hasNext() && online == null;) {
                Image image = (Image) i.next();
                if (image.get("SerInsUID").equals(uids[u])) {
                    online = Boolean.valueOf(image.online);
                }
            }
            text.append(online == null ? "NA|" + uids[u] + "\n"
                : "OK|" + uids[u] + "|127.0.0.1|" + !online.booleanValue() + "\n");
        }
        return text.toString();
    }

    private String moveStudyHere(String seriesUids) throws Exception {
        List uids = java.util.Arrays.asList(seriesUids.split("\\|"));
        int moved = 0;
        for (Iterator i = images(true).iterator(); i.hasNext();) {
            Image image = (Image) i.next();
            if (!image.online && uids.contains(image.get("SerInsUID"))) {
                Files.move(image.file.toPath(), new File(mFolder, image.file.getName()).toPath());
                moved++;
            }
        }
        System.out.println("moveStudyHere: " + moved + " images of " + uids.size() + " series brought online");
        return "OK\n";
    }

    // ---- reports -----------------------------------------------------------------------------

    private void reportViewerQuery(HttpExchange exchange, Map form) throws Exception {
        GartaTro.ObjectFactory factory = new GartaTro.ObjectFactory();
        ReportViewerRoot root = factory.createReportViewerRoot();
        root.setSchemaVersionMajor(2);
        root.setSchemaVersionMinor(3);
        GartaTro.Status status = factory.createStatus();
        OrderList orders = factory.createOrderList();
        if (!knownSession((String) form.get("SID"))) {
            status.setStatusCode(GartaTro.StatusCode.ERROR);
            status.setErrorCode(GartaTro.ErrorCode.FAILED_AUTHENTICATION_SID);
            status.setDetails(SessionException.SESSION_EXPIRED.getDescription());
        } else {
            status.setStatusCode(GartaTro.StatusCode.OK);
            status.setErrorCode(GartaTro.ErrorCode.OK);
            status.setDetails("");
            Map studies = new LinkedHashMap();
            for (Iterator i = images(true).iterator(); i.hasNext();) {
                Image image = (Image) i.next();
                if (image.get("PatID").equals(form.get("patientId")) && image.get("AccNum").length() > 0) {
                    List study = (List) studies.get(image.get("AccNum"));
                    if (study == null) {
                        studies.put(image.get("AccNum"), study = new ArrayList());
                    }
                    study.add(image);
                }
            }
            for (Iterator i = studies.values().iterator(); i.hasNext();) {
                orders.getOrderList().add(order(factory, (List) i.next()));
            }
        }
        orders.setNumberOfOrders(orders.getOrderList().size());
        root.setStatus(status);
        root.setOrderList(orders);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Marshaller marshaller = JAXBContext.newInstance("GartaTro", PacsServer.class.getClassLoader()).createMarshaller();
        marshaller.marshal(root, out);
        exchange.getResponseHeaders().add("Syrobex-Schema-Version-Major", "2");
        exchange.getResponseHeaders().add("Syrobex-Schema-Version-Minor", "3");
        send(exchange, 200, "text/xml", out.toByteArray());
    }

    /** An order per accession number: its series as the report, and the impression sent for it. */
    private Order order(GartaTro.ObjectFactory factory, List images) throws Exception {
        Image first = (Image) images.get(0);
        Map series = new LinkedHashMap();
        for (Iterator i = images.iterator(); i.hasNext();) {
            Image image = (Image) i.next();
            Integer count = (Integer) series.get(image.get("SerInsUID"));
            series.put(image.get("SerInsUID"), Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        StringBuffer report = new StringBuffer(first.get("StuDes") + " of " + dateTime(first.get("StuDate"), first.get("StuTime"))
            + ": " + series.size() + " series.");
        for (Iterator i = images.iterator(); i.hasNext();) {
            Image image = (Image) i.next();
            if (series.remove(image.get("SerInsUID")) != null) {
                report.append("\n" + image.get("Mod") + " series " + image.get("SerNum") + " " + image.get("SerDes"));
            }
        }
        Order order = factory.createOrder();
        order.setAccession(first.get("AccNum"));
        order.setPacsKey(first.get("StuInsUID"));
        order.setReport(report.toString());
        order.setHistory(first.get("RefPhy").length() > 0 ? "Referred by " + first.get("RefPhy") : "");
        synchronized (mImpressions) {
            String impression = (String) mImpressions.get(first.get("AccNum"));
            order.setImpression(impression == null ? "" : impression);
        }
        return order;
    }

    // ---- upgrade file, release notes and help guides -----------------------------------------

    private void release(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/MelvaVo/".length());
        String[][] tracks = {{"Java", new JavaVersion().toString()}, {"ClinicalViewerLibrary", new LibraryVersion().toString()},
            {"ClinicalViewer", new ViewerVersion().toString()}};
        if (name.equals("MelvaVo.upgrade")) {
            StringBuffer text = new StringBuffer("[UPGRADE]\nWINDOWS_UPGRADE_SCRIPT=upgrade.bat\nLINUX_UPGRADE_SCRIPT=upgrade.sh\n");
            for (int i = 0; i < tracks.length; i++) {
                text.append("[" + tracks[i][0] + "]\nLATEST_VERSION=" + tracks[i][1] + "\nMINIMUM_VERSION=" + tracks[i][1]
                    + "\nWINDOWS_INSTALLER=" + tracks[i][0] + ".zip\nLINUX_INSTALLER=" + tracks[i][0]
                    + ".zip\nRELEASE_NOTES=ReleaseNotes.html\n");
            }
            send(exchange, 200, "text/plain", text.toString());
        } else if (name.equals("ReleaseNotes.html")) {
            StringBuffer text = new StringBuffer("<html><body><h1>Release notes</h1><ul>");
            for (int i = 0; i < tracks.length; i++) {
                text.append("<li>" + tracks[i][0] + " " + tracks[i][1] + "</li>");
            }
            send(exchange, 200, "text/html", text.append("</ul></body></html>").toString());
        } else if (name.endsWith(".pdf")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(name.substring(0, name.length() - 4).replace('_', ' ')));
            document.add(new Paragraph("Release " + tracks[2][1] + ", site " + mFolder.getAbsoluteFile().getName()));
            document.close();
            send(exchange, 200, "application/pdf", out.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not found: " + name);
        }
    }

    // ---- HTTP --------------------------------------------------------------------------------

    /**
     * The viewer sends some values unencoded (relatedSeriesSearch's seriesUids=a|b), which the
     * JDK's HTTP server refuses ("400 Bad request URI") before any handler runs. So the viewer's
     * connections come in here: the request line gets its '|' escaped and a "Connection: close"
     * (one request a connection), and the rest goes on to the HTTP server and its answer back.
     */
    private void forward(final Socket client) {
        new Thread("PACS stand-in connection") {
            public void run() {
                try {
                    final Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort());
                    try {
                        final InputStream in = client.getInputStream();
                        final OutputStream out = server.getOutputStream();
                        ByteArrayOutputStream line = new ByteArrayOutputStream();
                        int b;
                        while ((b = in.read()) >= 0 && b != '\n') {
                            line.write(b);
                        }
                        String request = new String(line.toByteArray(), "ISO-8859-1").trim().replace("|", "%7C");
                        out.write((request + "\r\nConnection: close\r\n").getBytes("ISO-8859-1"));
                        new Thread("PACS stand-in request") {
                            public void run() {
                                try {
                                    in.transferTo(out);
                                } catch (IOException closed) {
                                }
                            }
                        }.start();
                        server.getInputStream().transferTo(client.getOutputStream());
                    } finally {
                        server.close();
                        client.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
    }

    private interface Answer {
        void answer(HttpExchange exchange, Map form) throws Exception;
    }

    /** The query and a form body, decoded, go to the answer; a failure is a 500 with its text. */
    private static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map form = new LinkedHashMap();
                    parse(form, exchange.getRequestURI().getRawQuery());
                    parse(form, new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
                    answer.answer(exchange, form);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        };
    }

    private static void parse(Map form, String text) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        String[] pairs = text.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int equals = pairs[i].indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pairs[i].substring(0, equals), "ISO-8859-1"),
                    URLDecoder.decode(pairs[i].substring(equals + 1), "ISO-8859-1"));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes("ISO-8859-1"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
