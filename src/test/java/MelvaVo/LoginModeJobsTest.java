/*
 * Drives login-mode jobs against a PACS server started for each test. login builds the arguments a
 * viewer start would receive, logs in without interaction and returns the session. Each test then
 * searches, opens, retrieves or checks server resources through that session. Loading is
 * asynchronous, so awaitSeries polls the session's tracker and Result blocks on a latch until a
 * callback finishes. login, awaitSeries and openFromPatientSearch are package-visible so other
 * tests reuse them.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DataModels.SearchFramework.SeriesLocation;


import SoldeRo.Data.Study;
import SoldeRo.Gui.PatientSearchPane;
import SoldeRo.Gui.ResultTable;
import SoldeRo.Search.RelatedSeriesSearchSpecification;
import SoldeRo.Search.SearchClient;
import SoldeRo.Search.SearchSpecification;
import SoldeRo.Search.SearchTerm;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import pacsserver.PacsServer;

/**
 * Jobs of the login mode run from a session that logged in to the PACS web server stand-in as the
 * viewer's start does (SessionConnectionHandler, not interactive); needs a display, e.g. Xvfb.
 */
public class LoginModeJobsTest
{
    /**
     * Started in start and stopped in stop around each test.
     */
    private PacsServer server;
    private ViewerSession session;

    @Before
    public void start() throws Exception
    {
        // Without a display the test is skipped before the server starts, so stop finds server
        // null.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        server = PacsSite.start();
    }

    /** Logs in to the server as a start with these arguments does (not interactive), runs their request and returns the session. */
    static ViewerSession login(PacsServer server, String... request) throws Exception
    {
        // The base URL, user and password fill the first three slots, then the request arguments
        // are copied after them. For example, two request arguments give a five-element array.
        String[] args = new String[request.length + 3];
        args[0] = "-baseURL:" + PacsSite.baseUrl(server);
        args[1] = "-user:" + PacsSite.USER;
        args[2] = "-password:" + PacsSite.PASSWORD;
        System.arraycopy(request, 0, args, 3, request.length);
        SessionConnectionHandler handler = new SessionConnectionHandler(new ArgumentParser(args), false, true, null, null);
        handler.login();
        // The session is read from the handler once login returns.
        return handler.session;
    }

    @After
    public void stop() throws Exception
    {
        // Null when start was skipped by the headless assumption.
        if (server != null) {
            server.stop();
        }
    }

    /** -patientId: with -accessionNum: finds the order's series, locates them and streams their headers into the start's window. */
    @Test
    public void orderFromTheCommandLineOpensItsStreamedSeries() throws Exception
    {
        // Opens order ACC1 of PID1. Series 1.2.3.1.2 must carry two images and a reader, series
        // 1.2.3.2.1 of another study must not be tracked, and the layout must hold a single frame.
        session = login(server, "-patientId:PID1", "-accessionNum:ACC1");
        DicomSeries series = awaitSeries(session, "1.2.3.1.2");
        assertNotNull(series);
        assertTrue(series.hasReader());
        assertEquals(2, series.getNumberOfImages());
        assertEquals(null, session.stateTracker.getSeries("1.2.3.2.1"));
        assertEquals(1, session.getLayoutManager().frameCount());
    }

    /** File > Save Presentation State has the states of the order's shown series to upload (the window's study is the order's). */
    @Test
    public void orderFromTheCommandLineHasPresentationStatesToSave() throws Exception
    {
        session = login(server, "-patientId:PID1", "-accessionNum:ACC1");
        awaitSeries(session, "1.2.3.1.2");
        // A one-element array lets the anonymous Runnable hand its result back.
        final List[] states = new List[1];
        // Polls up to 100 times. collectStates runs on the event thread since it reads the window,
        // and its checked exception is rethrown unchecked so it surfaces from invokeAndWait.
        for (int i = 0; i < 100 && (states[0] == null || states[0].isEmpty()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        states[0] = ImageViewUtil.collectStates(session.getMainWindow());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        assertFalse(states[0].isEmpty());
    }

    /** A host:port:seriesUid argument opens that series, streamed from the host named. */
    @Test
    public void seriesNamedWithItsStreamingHostOpens() throws Exception
    {
        // Argument of the form host:port:seriesUid, here naming the server's streaming port on
        // localhost.
        session = login(server, "127.0.0.1:" + server.getStreamingPort() + ":1.2.3.1.2");
        DicomSeries series = awaitSeries(session, "1.2.3.1.2");
        assertNotNull(series);
        assertTrue(series.hasReader());
    }

    /**
     * Polls up to 100 × 100 ms, about 10 s. It returns the series once it has a reader; on timeout
     * it returns whatever the tracker last held, possibly null or without a reader, so callers
     * assert on it.
     */
    static DicomSeries awaitSeries(ViewerSession session, String uid) throws InterruptedException
    {
        DicomSeries series = null;
        for (int i = 0; i < 100 && (series == null || !series.hasReader()); i++) {
            Thread.sleep(100);
            series = session.stateTracker.getSeries(uid);
        }
        return series;
    }

    /** The search tool's criteria (accession, modality, dates) and the related series of several series. */
    @Test
    public void patientSearchFindsStudiesAndRelatedSeries() throws Exception
    {
        session = login(server);
        SearchSpecification spec = new SearchSpecification();
        spec.addSearchTerm(new SearchTerm("ACC", "CONTAINS", "sf2", "comparator2"));
        spec.addModality("MR");
        spec.setDateSelection(SearchSpecification.DateFilterValues.CUSTOM);
        // GregorianCalendar months start at 0, so 0 and 11 are the first and last months of the
        // year.
        spec.setFromDate(new GregorianCalendar(2019, 0, 1).getTime());
        spec.setToDate(new GregorianCalendar(2019, 11, 31).getTime());
        SearchClient client = session.searchSession.createSearchClient();
        client.setSearchSpecification(spec);
        client.performSearch();
        assertEquals(1, client.getSearchResults().size());
        assertEquals("1.2.3.2", ((Study) client.getSearchResults().get(0)).getStudyUid());

        client = session.searchSession.createSearchClient();
        // Asks for the series related to two series UIDs; the first study returned must list both.
        client.setSearchSpecification(new RelatedSeriesSearchSpecification(Arrays.asList(new String[] {"1.2.3.1.1", "1.2.3.1.2"}), false));
        client.performSearch();
        assertEquals(2, ((Study) client.getSearchResults().get(0)).getSeriesList().size());
    }

    /** The search window's first tab is the patient search tool; a double click on a found study opens it. */
    @Test
    public void searchWindowHoldsThePatientSearchTool() throws Exception
    {
        session = login(server);
        openFromPatientSearch(session, "ACC1");
        assertNotNull(awaitSeries(session, "1.2.3.1.2"));
    }

    /** Utilities > Manage Profiles > Delete removes the user's General profile, stored at login. */
    @Test
    public void profileManagerDeletesTheStoredProfile() throws Exception
    {
        session = login(server);
        RoamingProfileManager profiles = new RoamingProfileManager(session);
        // Removes the first profile in the general category; the test passes if no exception is
        // thrown.
        profiles.removeProfile((ProfileIdentifier) profiles.listProfiles().filterByCategory(ViewerSettingKeys.generalCategory)
            .getProfileIdentifiers().iterator().next());
    }

    /** Searches the Patient Search tab for an accession number and double-clicks the study found. */
    static void openFromPatientSearch(final ViewerSession session, String accession) throws Exception
    {
        // The tabbed pane is taken as the centre component of the workspace's BorderLayout, and
        // the patient search pane as its first tab. Any other arrangement fails with a
        // ClassCastException.
        JTabbedPane tabs = (JTabbedPane) ((BorderLayout) session.workspace.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        final PatientSearchPane pane = (PatientSearchPane) tabs.getComponentAt(0);
        SearchSpecification spec = new SearchSpecification();
        spec.addSearchTerm(new SearchTerm(accession, "CONTAINS", "sf2", "comparator2"));
        spec.setDateSelection(SearchSpecification.DateFilterValues.ALL_DATES);
        final SearchClient client = session.searchSession.createSearchClient();
        client.setSearchSpecification(spec);
        // The search runs on the calling thread; only the pane update and the click run on the
        // event thread.
        client.performSearch();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.updateSearchData(client.getSearchResults(), session.searchSession.getSiteConfiguration().getStudyDisplayFieldMap(),
                    session.searchSession.getSiteConfiguration().getSeriesDisplayFieldMap());
                ResultTable studies = MarkupJobsTest.components(ResultTable.class, pane).get(0);
                studies.setRowSelectionInterval(0, 0);
                // A MOUSE_CLICKED event with click count 2 and button 1 at (5,5) acts as the
                // double click that opens the selected row.
                studies.dispatchEvent(new MouseEvent(studies, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** An archived series is nearline until it is retrieved (moveStudyHere), then online. */
    @Test
    public void offlineStudyIsRetrieved() throws Exception
    {
        session = login(server);
        Result found = new Result();
        // Searches by accession ACC2 and patient PID1; found.get waits up to 20 s for the series
        // list.
        SeriesGrouping.startSeriesSearch(SeriesGrouping.matchPatientAccession("ACC2", "PID1"),
            SeriesGrouping.getSearcherPriority(), found);
        List series = (List) found.get();
        // The series is NEARLINE before retrieval and must be ONLINE once groupAndRetrieve has
        // finished.
        assertEquals(SeriesLocation.NEARLINE, location(series).getAvailability());
        Result retrieved = new Result();
        OfflineRetrieval.groupAndRetrieve(series, new AccumulatingCallListener(retrieved));
        retrieved.get();
        assertEquals(SeriesLocation.ONLINE, location(series).getAvailability());
    }

    /**
     * Locates the series afresh on each call and returns the first location in the accumulated
     * results.
     */
    private static SeriesLocation location(List series) throws Exception
    {
        Result located = new Result();
        SeriesGrouping.findSeriesGrouped(series, new AccumulatingCallListener(located));
        return (SeriesLocation) AccumulatingCallListener.extractResults((Map) located.get()).get(0);
    }

    /** No upgrade when the versions match, help guides from the server, no site licence, streaming server pinged. */
    @Test
    public void upgradeHelpLicenceAndStreamingChecks() throws Exception
    {
        session = login(server);
        // Reads upgrade info for track stable from the server's upgrade path. It must have data,
        // report nothing installed or available, and its viewer upgrade page must contain the PACS
        // version.
        UpgradeInfo upgrade = new UpgradeInfo(new URL(session.serverUrl, UpgradeInfo.UPGRADE_URL_PATH), "stable");
        assertTrue(upgrade.hasTrackData());
        assertFalse(upgrade.isUpdateInstalled() || upgrade.isUpdateAvailable());
        assertTrue(read(upgrade.getViewerUpgradeUrl()).contains(ProductInfo.getPacsVersion()));
        // PDF files begin with %PDF, so the help URL must serve an actual PDF document.
        assertTrue(read(session.resolveHelpUrl("MelvaVo_User_Guide.pdf")).startsWith("%PDF"));
        // downloadSite must throw IOException; reaching fail means a site licence was served.
        try {
            SiteDownloader.downloadSite(SiteDownloader.buildSiteUrl(session.serverUrl, session.username, session.sessionId),
                File.createTempFile("site", ".lic"));
            fail("a site licence was served");
        } catch (IOException expected) {
        }
        // The streaming port on localhost must be reachable without a proxy.
        assertFalse(WaveletRegistry.getInstance().requiresProxy("127.0.0.1", server.getStreamingPort(), false));
    }

    private static String read(URL url) throws IOException
    {
        InputStream in = url.openStream();
        try {
            // ISO-8859-1 maps every byte to one char, so any content decodes without error.
            return new String(in.readAllBytes(), "ISO-8859-1");
        } finally {
            in.close();
        }
    }

    /** The outcome of an asynchronous call, awaited. */
    private static final class Result extends CallAdapter
    {
        /**
         * Counted down once, in handleFinally, to release get.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private Object result;

        public void handleSuccess(Object value)
        {
            // Only a success stores a value; otherwise result stays null.
            result = value;
        }

        public void handleFinally()
        {
            done.countDown();
        }

        Object get() throws InterruptedException
        {
            // Fails the test if the call has not finished within 20 s, then returns the stored
            // value, null when no success arrived.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return result;
        }
    }
}
