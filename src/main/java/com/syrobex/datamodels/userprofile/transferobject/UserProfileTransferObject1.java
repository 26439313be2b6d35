/*
 * Holds the identifier, preference map, revision and backing template name of a UserProfile, and
 * builds a new profile from all four in readResolve.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Wire form of a {@link UserProfile} in the roaming profile protocol 2.
 */
public class UserProfileTransferObject1 {
    private ProfileIdentifier mProfileIdentifier;
    /**
     * This starts empty for the no-argument constructor; the other constructor replaces it with
     * the map the profile returns and makes no copy of its own.
     */
    private Map mPreferenceMap = new HashMap();
    private long mProfileRevisionId;
    private String mBackingTemplateName;

    public UserProfileTransferObject1() {
        super();
    }

    public UserProfileTransferObject1(final UserProfile profile) {
        mProfileIdentifier = profile.getProfileIdentifier();
        mPreferenceMap = profile.getPreferenceMap();
        mProfileRevisionId = profile.getProfileRevisionId();
        mBackingTemplateName = profile.getBackingTemplateName();
    }

    public UserProfile readResolve() {
        return new UserProfile(mProfileIdentifier, mPreferenceMap, mProfileRevisionId, mBackingTemplateName);
    }
}
