package com.syrobex.datamodels.userprofile;

import java.util.Map;

/**
 * Generic container for a user profile and application context.  Each profile may contain a backing
 * template name, the name of the template from which a persisted profile loads default values of keys.
 */
public class UserProfile extends AbstractProfileModel {

    /**
     * May be null; the two- and three-argument constructors pass it through unchecked.
     */
    private String  mBackingTemplateName;

    public UserProfile(ProfileIdentifier identifier, String backingTemplateName) {
        // Passes null overrides; what a null overrides map means is settled by
        // AbstractProfileModel.
        this(identifier, null, backingTemplateName);
    }
    
    public UserProfile(ProfileIdentifier identifier, Map overridesMap, String backingTemplateName) {
        // Revision 0 is used when no revision is given.
        this(identifier, overridesMap, 0, backingTemplateName);
    }


    public UserProfile(ProfileIdentifier identifier, Map overridesMap, long revisionId, String backingTemplateName) {
        super(identifier, overridesMap, revisionId);
        mBackingTemplateName = backingTemplateName;
    }

    /**
     * Copy constructor for an existing instance
     *
     * @param otherProfile    another profile to copy
     */
    public UserProfile(UserProfile otherProfile) {
        super(otherProfile);
        // A String, so sharing the reference with the other profile is enough to copy it.
        mBackingTemplateName = otherProfile.getBackingTemplateName();
    }

    /**
     * @return The identifier of this profile cast to a ProfileIdentifier.
     */
    public ProfileIdentifier getProfileIdentifier() {
        // Throws ClassCastException if the stored identifier is not a ProfileIdentifier.
        return (ProfileIdentifier) mGenericIdentifier;
    }
    
    public String toString() {
        return "UserProfile [" + getProfileIdentifier() + "], revision: " + getProfileRevisionId() + " with backing template " + getBackingTemplateName() + " contains " + this.size() + " keys.";
    }

    /**
     * This is the name of the template that a persisted profile will load for default values of keys.
     *
     * @return the name of the backing template this profile was initialized with
     */
    public String getBackingTemplateName() {
        return mBackingTemplateName;
    }

    public void setBackingTemplateName(String backingTemplateName) {
        mBackingTemplateName = backingTemplateName;
    }
}
