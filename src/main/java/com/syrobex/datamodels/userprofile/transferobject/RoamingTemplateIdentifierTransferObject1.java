/*
 * Keeps the template name, category and application context of a RoamingTemplateIdentifier, and
 * builds a new identifier from those three values in readResolve.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

/**
 * Wire form of a {@link RoamingTemplateIdentifier} in the roaming profile protocol 2.
 */
public class RoamingTemplateIdentifierTransferObject1 {
    private String mTemplateName;
    private Category mCategory;
    private ApplicationContext mApplicationContext;

    public RoamingTemplateIdentifierTransferObject1() {
        super();
    }

    public RoamingTemplateIdentifierTransferObject1(final RoamingTemplateIdentifier identifier) {
        mTemplateName = identifier.getTemplateName();
        mCategory = identifier.getCategory();
        mApplicationContext = identifier.getApplicationContext();
    }

    /**
     * Each call builds a new identifier; the constructor takes name, category and context in this
     * order.
     */
    public RoamingTemplateIdentifier readResolve() {
        return new RoamingTemplateIdentifier(mTemplateName, mCategory, mApplicationContext);
    }
}
