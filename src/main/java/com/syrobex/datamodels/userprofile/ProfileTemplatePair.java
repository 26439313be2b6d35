package com.syrobex.datamodels.userprofile;

/**
 * A user profile together with the roaming template that gives its default values; the template
 * may be null.
 */
public class ProfileTemplatePair {

    private final UserProfile mUserProfile;

    private final RoamingTemplate mAssociatedTemplate;

    /**
     * Neither argument is checked, so the profile may be null as well as the template.
     */
    public ProfileTemplatePair(UserProfile userProfile, RoamingTemplate associatedTemplate) {
        mUserProfile = userProfile;
        mAssociatedTemplate = associatedTemplate;
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public RoamingTemplate getAssociatedTemplate() {
        return mAssociatedTemplate;
    }

    public String toString() {
        // A missing template prints as null.
        return "ProfileTemplatePair [" + mUserProfile + ", " + mAssociatedTemplate + "]";
    }
}
