/*
 * Part of the PACS web server stand-in (stubs/pacsserver), which stands in for the PACS web server
 * the viewer logs in to; that server is outside code that can't be had. This file is the roaming
 * profile service (/RoamingProfiles/Services).
 */
package pacsserver;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The users' profiles in memory, each with a revision that every save must name; the site has one
 * template per category and application context, "Default", marked as the default one.
 */
final class RoamingProfileService implements RoamingProfileServices2 {

    static final String TEMPLATE_NAME = "Default";

    private final Map mProfiles = new HashMap();

    public synchronized ProfileTemplatePair getProfile(ProfileIdentifier profileId) throws ProfileNotFoundException {
        UserProfile profile = (UserProfile) mProfiles.get(profileId);
        if (profile == null) {
            throw new ProfileNotFoundException(profileId.toString());
        }
        RoamingTemplate template = null;
        if (profile.getBackingTemplateName() != null) {
            template = getTemplate(new RoamingTemplateIdentifier(profile.getBackingTemplateName(),
                    profileId.getCategory(), profileId.getApplicationContext()));
        }
        return new ProfileTemplatePair(new UserProfile(profile), template);
    }

    public synchronized long setProfile(UserProfile profile) throws ProfileConflictException {
        UserProfile stored = (UserProfile) mProfiles.get(profile.getProfileIdentifier());
        long revision = (stored == null) ? 0 : stored.getProfileRevisionId();
        if (profile.getProfileRevisionId() != revision) {
            throw new ProfileConflictException("Profile " + profile.getProfileIdentifier() + " is at revision "
                    + revision + ", not " + profile.getProfileRevisionId());
        }
        UserProfile copy = new UserProfile(profile);
        copy.setProfileRevisionId(revision + 1);
        mProfiles.put(profile.getProfileIdentifier(), copy);
        return revision + 1;
    }

    public synchronized void deleteProfile(ProfileIdentifier profileId) throws ProfileNotFoundException {
        if (mProfiles.remove(profileId) == null) {
            throw new ProfileNotFoundException(profileId.toString());
        }
    }

    public synchronized ProfileIdentifierCollection getProfileIdentifiers(String userName, ApplicationContext context) {
        ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
        for (Iterator it = mProfiles.values().iterator(); it.hasNext();) {
            UserProfile profile = (UserProfile) it.next();
            ProfileIdentifier id = profile.getProfileIdentifier();
            if (id.getUserName().equals(userName) && id.getApplicationContext().equals(context)) {
                String template = profile.getBackingTemplateName();
                collection.put(id, template == null ? null
                        : new RoamingTemplateIdentifier(template, id.getCategory(), context));
            }
        }
        return collection;
    }

    /** The site's templates set no values: a profile's values are all the user's own. */
    public RoamingTemplate getTemplate(RoamingTemplateIdentifier templateId) {
        return new RoamingTemplate(templateId);
    }

    public RoamingTemplateAttributes getAllTemplateAttributes(ApplicationContext context, Category category) {
        RoamingTemplateAttributes attributes = new RoamingTemplateAttributes(category, context);
        attributes.putAttribute(new RoamingTemplateIdentifier(TEMPLATE_NAME, category, context), "default", "true");
        return attributes;
    }
}
