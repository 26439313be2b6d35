package com.syrobex.roamingprofiles;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * The remote roaming profile service ({@link RoamingProfileProtocol2}), called through a Burlap
 * proxy.
 */
public interface RoamingProfileServices2 {

    /**
     * @return the stored profile with the template that backs it (null if it has none)
     */
    public ProfileTemplatePair getProfile(ProfileIdentifier profileId)
            throws ProfileNotFoundException, ProfileDeletedException, ServiceException;

    /**
     * Stores the profile; the revision it carries must be the server's current one.
     * @return the new revision of the stored profile
     */
    public long setProfile(UserProfile profile)
            throws ProfileConflictException, ProfileDeletedException, ProfileModificationException,
            ServiceException;

    /**
     * An unknown identifier gives ProfileNotFoundException. Unlike getProfile and setProfile, this
     * declares no ProfileDeletedException.
     */
    public void deleteProfile(ProfileIdentifier profileId) throws ProfileNotFoundException, ServiceException;

    /**
     * @return the identifiers of the user's profiles in the application context
     */
    public ProfileIdentifierCollection getProfileIdentifiers(String userName, ApplicationContext applicationContext)
            throws ServiceException;

    /**
     * Declares only ServiceException. Any more specific failure, such as ProfileNotFoundException,
     * can still arrive as one of its subclasses.
     */
    public RoamingTemplate getTemplate(RoamingTemplateIdentifier templateId) throws ServiceException;

    /**
     * @return the templates of the category with all their attributes
     */
    public RoamingTemplateAttributes getAllTemplateAttributes(ApplicationContext applicationContext, Category category)
            throws ServiceException;
}
