/*
 * Keeps the user profile and its template from a ProfileTemplatePair, and pairs them again in
 * readResolve.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.UserProfile;

/**
 * Wire form of a {@link ProfileTemplatePair} in the roaming profile protocol 2.
 */
public class ProfileTemplatePairTransferObject1 {
    private UserProfile mUserProfile;
    private RoamingTemplate mAssociatedTemplate;

    public ProfileTemplatePairTransferObject1() {
        super();
    }

    public ProfileTemplatePairTransferObject1(final ProfileTemplatePair pair) {
        mUserProfile = pair.getUserProfile();
        // The template may be null; it is stored and later passed to the new pair unchanged, with
        // no check.
        mAssociatedTemplate = pair.getAssociatedTemplate();
    }

    public ProfileTemplatePair readResolve() {
        return new ProfileTemplatePair(mUserProfile, mAssociatedTemplate);
    }
}
