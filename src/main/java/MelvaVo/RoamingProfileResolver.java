/*
 * Resolves a user profile and its backing roaming template through a RoamingProfileServices2
 * instance, and builds an unsaved profile when the server has none. Templates are tried in a fixed
 * order: one named like the profile (only when a named profile is missing), then the caller's
 * RoamingTemplateResolver, then the first template carrying the "default" attribute. getProfile
 * loads by identifier and, if the server reports the profile deleted, falls back to
 * createOrLoadProfile, which looks the profile up by category instead. getProfileForCategory goes
 * straight to that category path. Results built from a chosen template pass through bindTemplate,
 * so the profile's backing template name agrees with the paired template.
 */
package MelvaVo;

import Notification.NotificationType;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.roamingprofiles.ProfileDeletedException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.Collection;

/**
 * Contains methods to look up profiles by categories and template attributes;
 * it is up to the user to actually create and save the profiles, if needed.
 */
public final class RoamingProfileResolver {

    /**
     * Profile name used when no template can be found. A deleted profile with this name is rebuilt
     * without a warning.
     */
    public static final String DEFAULT_NAME = "Default";

    /**
     * Only the presence of a non-null value under this key marks a default template; the value
     * itself is never read.
     */
    public static final String DEFAULT_ATTRIBUTE_KEY = "default";

    /**
     * Never matches, so callers passing it always fall through to the template marked with the
     * default attribute.
     */
    public  static final RoamingTemplateResolver NO_TEMPLATE_SELECTOR = new RoamingTemplateResolver() {
        public final RoamingTemplateIdentifier resolve(final RoamingTemplateAttributes attributes) {
            return null;
        }
    };

    /**
     * Fetches a user profile, or returns a reasonable default. This method is useful to retrieve
     * a profile independent of whether it exists on file already or not ({@link #createOrLoadProfile}
     * will create a new profile only if needed).
     * @param usingProvider provider for the session service
     * @param withIdentifier identifier for the requested profile
     * @param whichMaps a resolver to match templates with attributes
     * @return the profile requested by identifier, or a default profile
     * @throws ServiceException if thrown by the underlying session service
     */
    public static ProfileTemplatePair getProfile(final RoamingProfileServiceProvider usingProvider,
                                                 final ProfileIdentifier withIdentifier,
                                                 final RoamingTemplateResolver whichMaps)
                throws ServiceException {
        // A fresh services object is created for each call from the provider.
        final RoamingProfileServices2 services = usingProvider.createServices();
        try {
            return loadProfile(services, withIdentifier, whichMaps);
        } catch (ProfileDeletedException pde) {
            // For a deleted profile, the lookup switches to the identifier's category, so the
            // returned profile may be named after the template or "Default" rather than the
            // requested name.
            return createOrLoadProfile(services, withIdentifier.getApplicationContext(), withIdentifier.getCategory(), withIdentifier.getUserName(), whichMaps);
        }
    }

    /**
     * Has three outcomes. A missing profile becomes a new unsaved profile with a template found by
     * name or attributes. A profile without a template gets one from the attributes. A profile
     * with a template is returned unchanged. ProfileDeletedException is not caught here and
     * reaches the caller.
     */
    public static ProfileTemplatePair loadProfile(final RoamingProfileServices2 services, final ProfileIdentifier whichProfile, final RoamingTemplateResolver maps)
                throws ServiceException {
        ProfileTemplatePair pair;
        try {
            pair = services.getProfile(whichProfile);
        } catch (ProfileNotFoundException pnfe) {
            final RoamingTemplate template = findTemplateForProfile(services, maps, whichProfile);
            // The backing name starts as null and bindTemplate fills it in; it stays null if no
            // template was found.
            return bindTemplate(new UserProfile(whichProfile, null), template);
        }

        if (pair.getAssociatedTemplate() == null) {
            final RoamingTemplateAttributes attributes = services.getAllTemplateAttributes(whichProfile.getApplicationContext(), whichProfile.getCategory());
            // Name matching is not tried here, only the resolver and then the default attribute.
            return bindTemplate(pair.getUserProfile(), findTemplateForAttributes(services, maps, attributes));
        } else {
            return pair;
        }
    }

    private static ProfileTemplatePair bindTemplate(final UserProfile profile, final RoamingTemplate template) {
        // Sets the backing name on the passed profile itself and pairs the profile with the same
        // template; a null template gives a null name.
        profile.setBackingTemplateName(template == null ? null : template.getRoamingTemplateIdentifier().getTemplateName());
        return new ProfileTemplatePair(profile, template);
    }

    /**
     * Never loads by a profile identifier; resolution always goes through the category's
     * templates.
     */
    public static ProfileTemplatePair getProfileForCategory(final RoamingProfileServiceProvider usingProvider,
                                                            final ApplicationContext applicationContext,
                                                            final Category category,
                                                            final String userName,
                                                            final RoamingTemplateResolver whichMaps)
                throws ServiceException {
        return createOrLoadProfile(usingProvider.createServices(), applicationContext, category, userName,
                                   whichMaps);
    }

    /**
     * Finds the template named like the given profile, or else a template chosen
     * by the template attributes of the profile's category.
     */
    private static RoamingTemplate findTemplateForProfile(final RoamingProfileServices2 services,
                                                          final RoamingTemplateResolver selector,
                                                          final ProfileIdentifier identifier)
            throws ServiceException {
        final RoamingTemplateAttributes attributes = services.getAllTemplateAttributes(identifier.getApplicationContext(), identifier.getCategory());
        // The name match ignores case, so a profile named "ChestCT" picks a template named
        // "chestct". A name match wins over the resolver.
        final RoamingTemplateIdentifier byName = findTemplateIdentifierByName(
                attributes.getTemplateIdentifiers(), identifier.getProfileName());
        if (byName != null) {
            return services.getTemplate(byName);
        }

        return findTemplateForAttributes(services, selector, attributes);
    }

    private static RoamingTemplateIdentifier findTemplateIdentifierByName(final Collection<RoamingTemplateIdentifier> identifiers,
                                                                          final String name) {
        // Returns the first match in the collection's iteration order.
        for (final RoamingTemplateIdentifier identifier : identifiers) {
            if (identifier.getTemplateName().equalsIgnoreCase(name)) {
                return identifier;
            }
        }

        return null;
    }

    private static RoamingTemplate findTemplateForAttributes(final RoamingProfileServices2 services,
                                                             final RoamingTemplateResolver maps,
                                                             final RoamingTemplateAttributes attributes)
            throws ServiceException {
        // Returns null when neither the resolver nor the default attribute gives an identifier, so
        // getTemplate is only called with a real identifier.
        final RoamingTemplateIdentifier matchingIdentifier = findTemplateIdentifier(maps, attributes);
        if (matchingIdentifier != null) {
            return services.getTemplate(matchingIdentifier);
        }
        return null;
    }

    private static RoamingTemplateIdentifier findTemplateIdentifier(final RoamingTemplateResolver maps,
                                                                    final RoamingTemplateAttributes attributes) {
        // The caller's resolver is consulted before falling back to the default-marked template.
        final RoamingTemplateIdentifier identifier = maps.resolve(attributes);
        if (identifier != null) {
            return identifier;
        }
        return findDefaultTemplateIdentifier(attributes);
    }

    private static RoamingTemplateIdentifier findDefaultTemplateIdentifier(final RoamingTemplateAttributes attributes) {
        // Picks the first identifier whose default attribute is non-null, in the collection's
        // iteration order; later default-marked templates are ignored.
        for (final RoamingTemplateIdentifier identifier : (java.util.Collection<RoamingTemplateIdentifier>) attributes.getTemplateIdentifiers()) {
            if (attributes.getAttribute(identifier, DEFAULT_ATTRIBUTE_KEY) != null) {
                return identifier;
            }
        }
        return null;
    }

    /**
     * Gets a profile, or if no profile exists, creates a new profile with a template that was created based off
     * the category-template attributes from a server request unless one already exists.
     * @param services the Roaming Profile Service provider
     * @param category the category
     * @param userName users name
     * @return a profile with the same details (category and template attributes) but with a new name
     * @throws ServiceException if thrown by the service
     */
    private static ProfileTemplatePair createOrLoadProfile(final RoamingProfileServices2 services,
                                           final ApplicationContext applicationContext,
                                           final Category category,
                                           final String userName,
                                           final RoamingTemplateResolver maps)
            throws ServiceException {
        // The template is chosen first because its name decides which profile to fetch.
        final RoamingTemplateAttributes attributes = services.getAllTemplateAttributes(applicationContext, category);

        final RoamingTemplate template = findTemplateForAttributes(services, maps, attributes);

        if (template == null) {
            final int NUM_SESSIONS_TO_WARN_ABOUT = 1;
            // The notification is raised only when exactly one viewer session is open; with two or
            // more sessions, only the log warning below is written.
            if (ViewerRegistry.getInstance().copyViewers().size() == NUM_SESSIONS_TO_WARN_ABOUT) {
                final ViewerSession session = ViewerRegistry.getInstance().getMostRecentViewer();
                session.notifier.notifyMajor("No default template has been defined at this site for the category: " + category,
                                             NotificationType.CLIENT_CONFIGURATION, "IV_26");
            }
            DebugLog.warn("Could not find a suitable template: Could not match by attribute, could not find default template. Someone please fix this server!");
        }

        // For example, a template named "Neuro" gives the identifier ("Neuro", userName, category,
        // applicationContext); with no template the name is "Default".
        final String profileName = ((template == null) ? DEFAULT_NAME : template.getRoamingTemplateIdentifier().getTemplateName());
        final ProfileIdentifier profileId = new ProfileIdentifier(profileName, userName, category, applicationContext);
        ProfileTemplatePair pair = null;
        // Both a missing and a deleted profile leave pair null, so a new profile is built below.
        try {
            pair = services.getProfile(profileId);
        } catch (ProfileNotFoundException pnfe) {
            // there isn't one
        } catch (ProfileDeletedException pde) {
            if (!profileId.getProfileName().equals(DEFAULT_NAME)) {
                DebugLog.warn("The server tells me that the profile \"" + profileId + "\" has been deleted. That's a tad strange. " +
                              "Creating one with the same name again for scratch.");
            }
        }
        if (pair == null) {
            final String backingTemplateName = (template == null) ? null : template.getRoamingTemplateIdentifier().getTemplateName();
            // Built only in memory; nothing here saves it to the server.
            pair = new ProfileTemplatePair(new UserProfile(profileId, backingTemplateName), template);
        }

        // These checks only log; they never change the result. A freshly built pair always carries
        // the chosen template, so it passes both checks.
        if (template != null && pair.getAssociatedTemplate() == null) {
            DebugLog.warn("The server tells me that the template is null. This should not happen.");
        } else if (template != null && !pair.getAssociatedTemplate().getRoamingTemplateIdentifier().equals(template.getRoamingTemplateIdentifier())) {
            DebugLog.warn("Lack symmetry warning: The system profile for the template does not match the template assigned to that system profile.");
        }

        // The chosen template always wins over the template the server paired with the profile,
        // and the profile's backing name is reset to match it.
        return bindTemplate(pair.getUserProfile(), template);
    }
}
