/*
 * Holds the profile name, user name, category and application context of a ProfileIdentifier as
 * separate fields, and builds a new ProfileIdentifier from them in readResolve.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;

/**
 * Wire form of a {@link ProfileIdentifier} in the roaming profile protocol 2.
 */
public class ProfileIdentifierTransferObject1 {
    private String mProfileName;
    private String mUserName;
    private Category mCategory;
    private ApplicationContext mApplicationContext;

    public ProfileIdentifierTransferObject1() {
        super();
    }

    public ProfileIdentifierTransferObject1(final ProfileIdentifier identifier) {
        mProfileName = identifier.getProfileName();
        mUserName = identifier.getUserName();
        mCategory = identifier.getCategory();
        mApplicationContext = identifier.getApplicationContext();
    }

    /**
     * Each call gives a new identifier, built from the same four values in the order the
     * constructor takes them.
     */
    public ProfileIdentifier readResolve() {
        return new ProfileIdentifier(mProfileName, mUserName, mCategory, mApplicationContext);
    }
}
