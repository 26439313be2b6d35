/*
 * Holds the identifier, preference map and revision of a RoamingTemplate, and builds a new
 * template from them in readResolve.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Wire form of a {@link RoamingTemplate} in the roaming profile protocol 2.
 */
public class RoamingTemplateTransferObject1 {
    private RoamingTemplateIdentifier mIdentifier;
    /**
     * The empty map stays only when the no-argument constructor is used; the other constructor
     * replaces it with the map the template returns.
     */
    private Map mPreferenceMap = new HashMap();
    private long mProfileRevisionId;

    public RoamingTemplateTransferObject1() {
        super();
    }

    public RoamingTemplateTransferObject1(final RoamingTemplate template) {
        mIdentifier = template.getRoamingTemplateIdentifier();
        mPreferenceMap = template.getPreferenceMap();
        mProfileRevisionId = template.getProfileRevisionId();
    }

    public RoamingTemplate readResolve() {
        return new RoamingTemplate(mIdentifier, mPreferenceMap, mProfileRevisionId);
    }
}
