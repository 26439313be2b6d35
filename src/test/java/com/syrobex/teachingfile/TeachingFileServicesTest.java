/*
 * Serves an in-memory teaching file service with BurlapTestServer and reaches it through
 * BurlapServiceFactory, with the client offering both protocol versions. When the server
 * advertises a second-version name, the proxy implements TeachingFileServices2 and a full submit,
 * search, access-level filter and delete cycle runs through it. When the server advertises only a
 * first-version name, the proxy implements only the first interface. connect starts the server and
 * the @After method stops it.
 */
package com.syrobex.teachingfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.lib.burlap.client.BurlapServiceFactory;
import com.syrobex.lib.burlap.client.BurlapTestServer;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Calls the teaching file service through the project's Burlap client, as TeachingFileTask does;
 * the service is served on loopback with the Burlap library's own server side.
 */
public class TeachingFileServicesTest {

    /**
     * Set by connect; stopServer calls stop on it without a null check, so every test must call
     * connect.
     */
    private BurlapTestServer mServer;

    /** The server side: cases in memory. */
    static final class CaseStore implements TeachingFileServices2 {
        /**
         * Holds the submitted cases in submission order; case ids are derived from its size.
         */
        final List mCases = new ArrayList();
        Match mLastMatch;

        /**
         * The match is ignored: every stored case comes back, plus a Series with modality "CT" for
         * each of their series UIDs, keyed by that UID.
         */
        public SearchResult searchCases(Match match) {
            mLastMatch = match;
            Map series = new HashMap();
            for (Object c : mCases) {
                for (Object uid : ((TeachingCase) c).getSeriesUids()) {
                    Series s = new Series();
                    s.setSeriesInstanceUid((String) uid);
                    s.setModality("CT");
                    series.put(uid, s);
                }
            }
            return new SearchResult(mCases, null, series);
        }

        public SearchResult searchCollections(Match match) {
            // The match is ignored; one new collection comes back with no cases and no series.
            return new SearchResult(null, Collections.singletonList(new TeachingCollection()), null);
        }

        public SearchResult searchCollectionsForCase(TeachingCase teachingCase) {
            return searchCollections(null);
        }

        public TeachingCase submitCase(TeachingCase teachingCase, Collection collections, Collection presentationStates) {
            // The id is "CASE-" followed by the list size plus one, so the first submission gets
            // "CASE-1".
            teachingCase.setCaseId("CASE-" + (mCases.size() + 1));
            mCases.add(teachingCase);
            // The stored and returned case are the same object, so the reply carries the id just
            // set.
            return teachingCase;
        }

        public TeachingCollection submitCollection(TeachingCollection collection) {
            return collection;
        }

        public void deleteCases(Collection cases) {
            // The cases sent here are deserialized objects, not the stored ones, so removeAll
            // relies on TeachingCase equality.
            mCases.removeAll(cases);
        }

        public void deleteCollections(Collection collections) {
        }

        public TeachingSearchCapabilities getSearchCapabilities() {
            // Operators are keyed by Java type name; strings offer "Equals" and "Begins".
            Map operators = Collections.singletonMap(String.class.getName(), Arrays.asList(new String[] { "Equals", "Begins" }));
            List attributes = Collections.singletonList(new SearchModelProperty("Description", String.class.getName(), "Description"));
            // The same one-entry list serves both attribute arguments, so the case attributes have
            // size 1, as the first-version test asserts.
            return new TeachingSearchCapabilities(attributes, attributes, operators);
        }

        /**
         * Runs the unfiltered search and keeps only cases whose access level name is in the given
         * set; the series map of the unfiltered result is passed on unchanged.
         */
        public SearchResult searchCasesWithAccessLevels(Match match, Set accessLevelNames) {
            SearchResult all = searchCases(match);
            List cases = new ArrayList();
            for (Object c : all.getCases()) {
                if (accessLevelNames.contains(((TeachingCase) c).getAccessLevel().getName())) {
                    cases.add(c);
                }
            }
            return new SearchResult(cases, null, all.getCaseSeriesMap());
        }

        public SearchResult searchCollectionsWithAccessLevels(Match match, Set accessLevelNames, boolean useAccessLevels) {
            // Access levels and the flag are ignored.
            return searchCollections(match);
        }

        public TeachingServerCapabilities getServerCapabilities() {
            return new TeachingServerCapabilities(Arrays.asList(new String[] { "Head", "Chest" }),
                    Collections.singletonList("Fracture"), getSearchCapabilities());
        }

        /**
         * The prefix is ignored; the two fixed lists come back every time, with "master" as the
         * other keywords.
         */
        public KeywordMatches findKeywordMatches(String prefix) {
            return new KeywordMatches(Collections.singletonList("mine"), Collections.singletonList("master"));
        }
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private TeachingFileServices connect(String[] offered, Protocol served) throws Exception {
        // The offered names become a set for negotiation; the served protocol decides how calls
        // are decoded.
        mServer = new BurlapTestServer("/TeachingFile/Services", new HashSet(Arrays.asList(offered)), served, new CaseStore());
        // The client offers both versions, version 2 first; which interface the proxy implements
        // follows from the names the server advertises, as the two tests show.
        List protocols = new ArrayList();
        protocols.add(TeachingFileProtocol2.getInstance());
        protocols.add(TeachingFileProtocol1.getInstance());
        // The cast goes to the first-version interface, the one every proxy here implements;
        // callers test for TeachingFileServices2 themselves.
        return (TeachingFileServices) BurlapServiceFactory.getInstance().createService(mServer.getBaseUrl(),
                "/TeachingFile/Services", "user", "sid", protocols).createProxy();
    }

    @Test
    public void casesAreSubmittedSearchedAndDeletedThroughBurlap() throws Exception {
        // The server advertises one name of each version and serves version 2.
        TeachingFileServices services = connect(new String[] { "TeachingFileProtocol1.6", "TeachingFileProtocol2.1" },
                TeachingFileProtocol2.getInstance());
        assertTrue(services instanceof TeachingFileServices2);
        TeachingFileServices2 services2 = (TeachingFileServices2) services;

        TeachingServerCapabilities capabilities = services2.getServerCapabilities();
        assertEquals(Arrays.asList(new String[] { "Head", "Chest" }), capabilities.getAnatomyOptions());
        SearchModelProperty property = (SearchModelProperty) capabilities.getSearchCapabilities().getCaseAttributes().get(0);
        assertEquals("Description", property.getName());
        assertEquals("master", services2.findKeywordMatches(null).getOtherKeywords().get(0));

        TeachingCase teachingCase = new TeachingCase();
        teachingCase.setDescription("Fracture of the left wrist");
        teachingCase.setAccessLevel(AccessLevel.PUBLIC);
        teachingCase.setSeriesUids(Collections.singletonList("1.2.3.4"));
        // Empty lists for collections and presentation states.
        TeachingCase stored = services.submitCase(teachingCase, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        assertEquals("CASE-1", stored.getCaseId());

        Match match = new Match(new Clause(new Term("Description", Operator.BEGINS, "Fracture")));
        // "public" must equal the name of AccessLevel.PUBLIC for the server-side filter to keep
        // the case.
        SearchResult found = services2.searchCasesWithAccessLevels(match, Collections.singleton("public"));
        TeachingCase foundCase = (TeachingCase) found.getCases().get(0);
        assertEquals("Fracture of the left wrist", foundCase.getDescription());
        // assertSame shows the deserialized access level resolves to the shared constant.
        assertSame(AccessLevel.PUBLIC, foundCase.getAccessLevel());
        assertEquals("CT", ((Series) found.getCaseSeriesMap().get("1.2.3.4")).getModality());
        // The same search filtered to "private" must come back empty.
        assertTrue(services2.searchCasesWithAccessLevels(match, Collections.singleton("private")).getCases().isEmpty());

        services.deleteCases(Collections.singletonList(foundCase));
        // searchCases returns every stored case whatever the match, so an empty result shows the
        // delete worked.
        assertTrue(services.searchCases(match).getCases().isEmpty());
    }

    /** A server of the first version only still answers, through the first version's interface. */
    @Test
    public void aFirstVersionServerIsUsedThroughTheFirstInterface() throws Exception {
        // Only a first-version name is advertised and the server speaks version 1, so the proxy
        // must fall back to the first interface.
        TeachingFileServices services = connect(new String[] { "TeachingFileProtocol1.6" }, TeachingFileProtocol1.getInstance());
        assertFalse(services instanceof TeachingFileServices2);
        assertEquals(1, services.getSearchCapabilities().getCaseAttributes().size());
    }
}
