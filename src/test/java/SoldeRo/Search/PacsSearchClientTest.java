/*
 * Each test calls session(answer), which starts a loopback server whose /search context returns
 * the given canned text and whose /mover context returns mMoverAnswer. It then builds a
 * PacsSearchSession for that server from a control file naming those two paths and a preference
 * provider that answers defaults. Both handlers overwrite mQuery, so after a call it holds the raw
 * query of the last request to either servlet. The tests run a patient search through SearchClient
 * and check result codes, studies and series, and in one case series locations. tearDown stops the
 * server after each test.
 */
package SoldeRo.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DataModels.UserModels.SessionIdProvider;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;
import SoldeRo.Gui.NullRetrievalStatusListener;
import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Preferences.PatientSearchPreferenceProvider;

import LandeNor.ControlFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The patient search of the study search window and the location of the series found, against a
 * search servlet and a series mover servlet served on loopback.
 */
public class PacsSearchClientTest {
    /**
     * Created by session(); tearDown relies on every test having called it first.
     */
    private HttpServer mServer;
    /**
     * Raw, still URL-encoded query of the most recent request to either context.
     */
    private String mQuery;
    /**
     * Read by the /mover handler on each request; calling getBytes on it throws if it is still
     * null when the mover is asked.
     */
    private String mMoverAnswer;

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges in progress.
        mServer.stop(0);
    }

    @Test
    public void patientSearchKeepsTheStudiesOfThePatientWithTheirSeries() throws Exception {
        // The answer holds a PID1 study and a PID10 study, each followed by its series lines. Only
        // PID1 is in the requested set, so one study is expected: the PID10 study is dropped even
        // though its id begins with "PID1".
        SearchClient client = SearchClient.searchAllStudiesForPatients(session(
            "PID1|1.2.3.1|2|Test^One|x|ACC1|2020-01-02 10:00|CT|x|CT HEAD\n"
            + "1.2.3.1.1|Test^One|PID1|2020-01-02 10:00|CT|1|40|AXIAL\n"
            + "1.2.3.1.2|Test^One|PID1|2020-01-02 10:05|CT|2|12|SCOUT\n"
            + "PID10|1.2.3.2|1|Test^Ten|x|ACC2|2020-01-03 11:00|MR|x|MR KNEE\n"
            + "1.2.3.2.1|Test^Ten|PID10|2020-01-03 11:00|MR|1|20|SAG\n"),
            new HashSet(Arrays.asList(new String[] {"PID1"})), false);

        assertEquals(SearchClient.ResultCode.OK, client.getResultCode());
        // The search query is expected to carry the session's user name and the requested patient
        // id as sf0.
        assertTrue(mQuery, mQuery.contains("UserName=user") && mQuery.contains("sf0=PID1"));
        List studies = client.getSearchResults();
        assertEquals(1, studies.size());
        Study study = (Study) studies.get(0);
        assertEquals("1.2.3.1", study.getStudyUid());
        assertEquals(2, study.getSeriesList().size());
        // The series keep the order of the answer lines, so the second one is the SCOUT series.
        assertEquals("SCOUT", ((Series) study.getSeriesList().get(1)).getValue("SerDes"));
    }

    @Test
    public void aStudyWithoutAccessionNumberKeepsItsDescription() throws Exception {
        // The sixth field of the study line is empty; the assertions check that the empty field
        // still counts as a field, so the description that follows it stays in place.
        SearchClient client = SearchClient.searchAllStudiesForPatients(session(
            "PID1|1.2.3.1|1|Test^One|x||2020-01-02 10:00|CT|x|CT HEAD\n"
            + "1.2.3.1.1|Test^One|PID1|2020-01-02 10:00|CT|1|40|AXIAL\n"),
            new HashSet(Arrays.asList(new String[] {"PID1"})), false);

        assertEquals(SearchClient.ResultCode.OK, client.getResultCode());
        Study study = (Study) client.getSearchResults().get(0);
        assertEquals("", study.getValue("AccNum"));
        assertEquals("CT HEAD", study.getValue("StuDes"));
    }

    @Test
    public void tooManyResultsAreReported() throws Exception {
        // An answer line of "-2 Sorry, too many" is expected to give TOO_MANY_RESULTS instead of
        // studies.
        SearchClient client = SearchClient.searchAllStudiesForPatients(session("-2 Sorry, too many\n"),
            new HashSet(Arrays.asList(new String[] {"PID1"})), false);
        assertEquals(SearchClient.ResultCode.TOO_MANY_RESULTS, client.getResultCode());
    }

    @Test
    public void seriesLocationsMarkTheStudyOfflineWhenASeriesIsArchived() throws Exception {
        // Two mover lines, one per series, with the last field false for the first series and true
        // for the second. The test expects the first series ONLINE and the study OFFLINE.
        mMoverAnswer = "OK|1.2.3.1.1|127.0.0.1|false\nOK|1.2.3.1.2|127.0.0.1|true\n";
        PacsSearchSession session = session("PID1|1.2.3.1|2|Test^One|x|ACC1|2020-01-02 10:00|CT|x|CT HEAD\n"
            + "1.2.3.1.1|Test^One|PID1|2020-01-02 10:00|CT|1|40|AXIAL\n"
            + "1.2.3.1.2|Test^One|PID1|2020-01-02 10:05|CT|2|12|SCOUT\n");
        SearchClient client = SearchClient.searchAllStudiesForPatients(session,
            new HashSet(Arrays.asList(new String[] {"PID1"})), false);
        Study study = (Study) client.getSearchResults().get(0);

        assertFalse(LocationFinder.updateSeriesWithLocationInfo(session, study.getSeriesList(),
            NullRetrievalStatusListener.getInstance()));
        // The mover request came last, so mQuery now holds its query.
        assertTrue(mQuery, mQuery.contains("action=getSeriesLocation"));
        assertEquals(Status.ONLINE, ((Series) study.getSeriesList().get(0)).getStatus());
        assertEquals(Status.OFFLINE, study.getStatus());
    }

    private PacsSearchSession session(final String answer) throws Exception {
        // Loopback with port 0: the OS picks a free port, which the session URL below reads back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/mover", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                mQuery = exchange.getRequestURI().getRawQuery();
                byte[] bytes = mMoverAnswer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.createContext("/search", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                mQuery = exchange.getRequestURI().getRawQuery();
                byte[] bytes = answer.getBytes("UTF-8");
                // Only the search handler sets this content type; the mover answer goes out
                // without one.
                exchange.getResponseHeaders().add("Content-Type", "application/x-ims-search-results");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
        // The session id provider always answers "session", and the URL points at this test's
        // server.
        PacsSearchSession session = new PacsSearchSession("user", new SessionIdProvider() {
            public String getSessionId() {
                return "session";
            }
        },
            new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/"));
        // The servlet paths in [PATIENT_SEARCH] match the two contexts registered above; Read
        // parses the text before the file is given to loadSiteConfiguration.
        ControlFile controlFile = new ControlFile(new StringReader(
            "[SEARCH_FORM_ENGLISH]\n[PATIENT_SEARCH]\nSEARCH_SERVLET=/search\nSERIES_MOVER_SERVLET=/mover\n"), "MelvaVo.cfg");
        controlFile.Read();
        session.loadSiteConfiguration(controlFile);
        // The proxy implements every method of the interface. It answers false for boolean, zero
        // for double and int, and null for any other return type. A method with another primitive
        // return type, such as long, would throw on unboxing that null.
        session.setPreferenceProvider((PatientSearchPreferenceProvider) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {PatientSearchPreferenceProvider.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE
                        : type == double.class ? new Double(0) : type == int.class ? new Integer(0) : null;
                }
            }));
        return session;
    }
}
