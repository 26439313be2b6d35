/*
 * Flattens a ProfileIdentifierCollection into one map from profile identifier to backing template
 * identifier, and rebuilds the collection by putting each entry back.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wire form of a {@link ProfileIdentifierCollection} in the roaming profile protocol 2: each
 * profile identifier with the identifier of its backing template (which may be null).
 */
public class ProfileIdentifierCollectionTransferObject1 {
    /**
     * Keys are unique by equals, so each profile identifier appears once; a profile with no
     * backing template is stored with a null value.
     */
    private Map mProfileTemplateIdentifierMap = new HashMap();

    public ProfileIdentifierCollectionTransferObject1() {
        super();
    }

    public ProfileIdentifierCollectionTransferObject1(final ProfileIdentifierCollection collection) {
        for (Iterator i = collection.getProfileIdentifiers().iterator(); i.hasNext();) {
            ProfileIdentifier profileId = (ProfileIdentifier) i.next();
            mProfileTemplateIdentifierMap.put(profileId, collection.getBackingTemplateIdentifier(profileId));
        }
    }

    public ProfileIdentifierCollection readResolve() {
        ProfileIdentifierCollection collection = new ProfileIdentifierCollection();
        // Entries come back in HashMap order, not in the order the collection listed them; a null
        // template identifier is passed on as it is.
        for (Iterator i = mProfileTemplateIdentifierMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            collection.put((ProfileIdentifier) entry.getKey(), (RoamingTemplateIdentifier) entry.getValue());
        }
        return collection;
    }
}
