/*
 * Serves an in-memory roaming profile service through BurlapTestServer and calls it through a
 * proxy from the project's BurlapServiceFactory. The first test saves, conflicts on, fetches and
 * lists a profile across the wire, with the server's checked exceptions arriving as the same
 * types. The second has the server offer only an older protocol name and expects the client to
 * refuse with UnsupportedProtocolException. serve creates one server per test and the @After
 * method stops it.
 */
package com.syrobex.roamingprofiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.burlap.client.BurlapServiceFactory;
import com.syrobex.lib.burlap.client.BurlapTestServer;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.lib.serialization.protocol.Protocol;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Calls the roaming profile service through the project's Burlap client; the service is served on
 * loopback with the Burlap library's own server side.
 */
public class RoamingProfileServicesTest {

    /**
     * Shared by the store and the tests, so identifiers built on either side compare equal.
     */
    private static final ApplicationContext CONTEXT = ApplicationContext.getApplicationContextByName("MelvaVo");
    private static final Category GENERAL = Category.getCategoryByName("General");

    /**
     * Set by serve; stays null if a test fails before serving, hence the null check in stopServer.
     */
    private BurlapTestServer mServer;

    /** The server side: profiles in memory, one revision counter per profile. */
    static final class ProfileStore implements RoamingProfileServices2 {
        /**
         * Maps each ProfileIdentifier to the UserProfile the store built, carrying the revision
         * the store assigned; lookups rely on identifier equality after deserialization.
         */
        final Map mProfiles = new HashMap();
        /**
         * The one template every stored profile is paired with in getProfileIdentifiers and in the
         * attributes.
         */
        final RoamingTemplateIdentifier mTemplateId = new RoamingTemplateIdentifier("Site", GENERAL, CONTEXT);

        public ProfileTemplatePair getProfile(ProfileIdentifier profileId) throws ProfileNotFoundException {
            UserProfile profile = (UserProfile) mProfiles.get(profileId);
            if (profile == null) {
                throw new ProfileNotFoundException(profileId.toString());
            }
            // Each fetch builds a template with /General/Zoom set to "2", unlike the profile's "3"
            // in the test, so the test can tell template values from profile values.
            RoamingTemplate template = new RoamingTemplate(mTemplateId, Collections.singletonMap("/General/Zoom", "2"));
            return new ProfileTemplatePair(new UserProfile(profile), template);
        }

        /**
         * Accepts a save only if its revision equals the stored one, or 0 when nothing is stored.
         * For example, a first save at revision 0 is stored as 1 and returns 1; sending the same
         * object again still carries 0, so it gets ProfileConflictException.
         */
        public long setProfile(UserProfile profile) throws ProfileConflictException {
            UserProfile stored = (UserProfile) mProfiles.get(profile.getProfileIdentifier());
            long revision = (stored == null) ? 0 : stored.getProfileRevisionId();
            if (profile.getProfileRevisionId() != revision) {
                throw new ProfileConflictException("revision " + profile.getProfileRevisionId() + " is not " + revision);
            }
            // The new revision goes on a new UserProfile built from the argument, and that one is
            // stored.
            UserProfile copy = new UserProfile(profile);
            copy.setProfileRevisionId(revision + 1);
            mProfiles.put(profile.getProfileIdentifier(), copy);
            return revision + 1;
        }

        public void deleteProfile(ProfileIdentifier profileId) throws ProfileNotFoundException {
            // remove returns null for an absent key, which is reported as not found.
            if (mProfiles.remove(profileId) == null) {
                throw new ProfileNotFoundException(profileId.toString());
            }
        }

        /**
         * The user name and context are ignored; every stored profile is listed, each paired with
         * mTemplateId.
         */
        public ProfileIdentifierCollection getProfileIdentifiers(String userName, ApplicationContext context) {
            ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
            for (Object id : mProfiles.keySet()) {
                collection.put((ProfileIdentifier) id, mTemplateId);
            }
            return collection;
        }

        public RoamingTemplate getTemplate(RoamingTemplateIdentifier templateId) {
            // Built from the identifier alone; the stored profiles play no part.
            return new RoamingTemplate(templateId);
        }

        public RoamingTemplateAttributes getAllTemplateAttributes(ApplicationContext context, Category category) {
            RoamingTemplateAttributes attributes = new RoamingTemplateAttributes(category, context);
            // mTemplateId belongs to General, so this put succeeds only when the requested
            // category is General, as the category rule in the validation tests shows.
            attributes.putAttribute(mTemplateId, "default", "true");
            return attributes;
        }
    }

    /**
     * The path must match the one connect passes to the factory.
     */
    private String serve(Set offeredProtocols, Protocol protocol, Object service) throws IOException {
        mServer = new BurlapTestServer("/RoamingProfiles/Services", offeredProtocols, protocol, service);
        return mServer.getBaseUrl();
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static RoamingProfileServices2 connect(String baseUrl) throws Exception {
        // The client offers only RoamingProfileProtocol2. The refusal test expects the exception
        // from this method alone, so protocol agreement is settled before any service call.
        return (RoamingProfileServices2) BurlapServiceFactory.getInstance().createService(baseUrl,
                "/RoamingProfiles/Services", "user", "sid",
                Collections.singletonList(RoamingProfileProtocol2.getInstance())).createProxy();
    }

    @Test
    public void profilesAreStoredAndFetchedThroughBurlap() throws Exception {
        RoamingProfileProtocol2 protocol = RoamingProfileProtocol2.getInstance();
        // The server advertises only the protocol's own name and serves under it, so negotiation
        // has one match.
        String url = serve(Collections.singleton(protocol.getName()), protocol, new ProfileStore());
        RoamingProfileServices2 services = connect(url);
        ProfileIdentifier id = new ProfileIdentifier("Default", "user", GENERAL, CONTEXT);

        // Nothing is stored yet, so the server throws ProfileNotFoundException and the client
        // receives that same type.
        try {
            services.getProfile(id);
            fail("an unknown profile was found");
        } catch (ProfileNotFoundException expected) {
            // expected: the server's exception crosses the wire
        }
        UserProfile profile = new UserProfile(id, "Site");
        profile.put("/General/Zoom", "3");
        // The store is empty, so revision 0 is accepted and stored as 1.
        assertEquals(1, services.setProfile(profile));
        try {
            // The client's object still carries revision 0 while the store holds 1, so the second
            // save conflicts.
            services.setProfile(profile);
            fail("a stale revision was stored");
        } catch (ProfileConflictException expected) {
            // expected
        }

        ProfileTemplatePair pair = services.getProfile(id);
        assertEquals(id, pair.getUserProfile().getProfileIdentifier());
        assertEquals("3", pair.getUserProfile().get("/General/Zoom"));
        // The fetched profile carries the revision assigned by the store, not the 0 it was sent
        // with.
        assertEquals(1, pair.getUserProfile().getProfileRevisionId());
        assertEquals("Site", pair.getUserProfile().getBackingTemplateName());
        assertEquals("2", pair.getAssociatedTemplate().get("/General/Zoom"));
        RoamingTemplateAttributes attributes = services.getAllTemplateAttributes(CONTEXT, GENERAL);
        // The attributes hold only mTemplateId, so the first identifier is that one.
        RoamingTemplateIdentifier templateId = (RoamingTemplateIdentifier) attributes.getTemplateIdentifiers().iterator().next();
        assertEquals("true", attributes.getAttribute(templateId, "default"));
        assertTrue(services.getProfileIdentifiers("user", CONTEXT).containsProfileIdentifier(id));
    }

    @Test
    public void aServerWithoutACommonProtocolVersionIsRefused() throws Exception {
        // The server offers only RoamingProfileProtocol1.4, while the client accepts only
        // RoamingProfileProtocol2, so the two sides share no protocol.
        Set offered = new HashSet();
        offered.add("RoamingProfileProtocol1.4");
        String url = serve(offered, RoamingProfileProtocol2.getInstance(), new ProfileStore());
        try {
            // Only connect is called, so the refusal must come during connection, not from a
            // service call.
            connect(url);
            fail("a server without RoamingProfileProtocol2 was used");
        } catch (UnsupportedProtocolException expected) {
            // expected
        }
    }
}
