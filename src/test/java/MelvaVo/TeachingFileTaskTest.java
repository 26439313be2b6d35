/*
 * Runs teaching-file tasks against the teaching file service that PacsServices registers on an
 * in-process HTTP server, with one DICOM image written to a temporary folder. Each user gets a
 * ViewerSession with its own session id. Alice submits a private case into a new collection, finds
 * it by description (with the series' modality from the image), and gets back that collection with
 * the case in it. Bob's search finds nothing. Alice then edits the case, still under the same ID,
 * and deletes the case and then the collection, after which both searches come back empty.
 */
package MelvaVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pacsserver.PacsServices;

/**
 * Teaching files through the viewer's tasks against the PACS stand-in's teaching file service: a
 * private case submitted into a new collection is found by its author's case search (with its
 * series described from the DICOM folder) but not by another user's, is found in its collection,
 * keeps its ID when edited, and is gone after the case and collection deletes.
 */
public class TeachingFileTaskTest
{
    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stop()
    {
        // Stops the server with no grace period; the server is created inside the test.
        server.stop(0);
    }

    /**
     * The session id comes from the user name, so alice and bob present different ids to the
     * service.
     */
    private ViewerSession session(String user) throws Exception
    {
        ViewerSession session = new ViewerSession(new URL("http://127.0.0.1:" + server.getAddress().getPort()));
        session.username = user;
        session.sessionId = "SID-" + user;
        return session;
    }

    /** A case search as the case search panel runs it, within the given access levels. */
    private static SearchResult search(ViewerSession session, final Match match) throws Exception
    {
        // Results come back from call(), so the UI callbacks for cancel, success and error do
        // nothing.
        return (SearchResult) new TeachingFileTask(session) {
            public Object execute(TeachingFileServices services) throws Exception
            {
                // The search is limited to the PRIVATE access level, the level the submitted case
                // must be found at.
                return ((TeachingFileServices2) services).searchCasesWithAccessLevels(match,
                    Collections.singleton(AccessLevel.PRIVATE.getName()));
            }
            public void handleCancel() {}
            public void handleSuccess(Object result) {}
            public void handleException(Exception e) {}
        }.call();
    }

    @Test
    public void aCaseIsSubmittedFoundEditedAndDeleted() throws Exception
    {
        File dicom = folder.newFolder("dicom");
        // The series UID given to the case must match this image's series for the search result to
        // describe it; the assertion expects modality OT.
        EllipseMeasurementTest.writeImage(new File(dicom, "IM1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PacsServices.register(server, dicom);
        server.start();
        ViewerSession alice = session("alice");

        TeachingCase teachingCase = new TeachingCase();
        teachingCase.setTemporaryId(1);
        teachingCase.setDescription("Fracture of the left wrist");
        teachingCase.setSeriesUids(Collections.singletonList("1.2.826.0.1.3680043.2.1.4.0"));
        TeachingCollection collection = new TeachingCollection();
        collection.setTemporaryId(1);
        collection.setDescription("Wrists");
        // The case is submitted with one new collection and an empty second list; the returned
        // case is the stored one, with its case ID and creator set.
        TeachingCase stored = (TeachingCase) new SubmitCaseTask(null, alice, teachingCase,
            Collections.singletonList(collection), Collections.EMPTY_LIST).call();
        assertEquals("alice", stored.getCreatedBy());

        // CONTAINSALL on Description with "wrist" matches "Fracture of the left wrist".
        Match match = new Match(new Clause(new Term("Description", Operator.CONTAINSALL, "wrist")));
        SearchResult found = search(alice, match);
        assertEquals(Collections.singletonList(stored.getCaseId()), TeachingCase.getCaseIds(found.getCases()));
        assertEquals("OT", ((Series) found.getCaseSeriesMap().get("1.2.826.0.1.3680043.2.1.4.0")).getModality());
        // The same match run as bob returns no cases, since the case is alice's and private.
        assertTrue(search(session("bob"), match).getCases().isEmpty());

        // Lists the collections that hold the stored case; the result is kept so the same
        // collections can be deleted later.
        SearchResult collections = (SearchResult) new SearchCollectionsTask(null, alice, stored, null).call();
        TeachingCollection storedCollection = (TeachingCollection) collections.getCollections().get(0);
        assertEquals("Wrists", storedCollection.getDescription());
        assertEquals(Collections.singletonList(stored.getCaseId()), storedCollection.getCaseIds());

        // The edited case is resubmitted with its stored ID and the stored collection; the search
        // for "right" must return that same single ID.
        stored.setDescription("Fracture of the right wrist");
        new SubmitCaseTask(null, alice, stored, Collections.singletonList(storedCollection), Collections.EMPTY_LIST).call();
        found = search(alice, new Match(new Clause(new Term("Description", Operator.CONTAINSALL, "right"))));
        assertEquals(Collections.singletonList(stored.getCaseId()), TeachingCase.getCaseIds(found.getCases()));

        // Cases are deleted before their collection; afterwards neither the case search nor the
        // collection search returns anything.
        new CaseDeleteTask(null, alice, found.getCases()).call();
        new CollectionDeleteTask(null, alice, collections.getCollections()).call();
        assertTrue(search(alice, match).getCases().isEmpty());
        assertTrue(((SearchResult) new SearchCollectionsTask(null, alice, stored, null).call()).getCollections().isEmpty());
    }
}
