/*
 * Stores the category and application context of a RoamingTemplateAttributes, together with a map
 * from each template identifier to its attribute map. readResolve creates an empty
 * RoamingTemplateAttributes for the same category and context, then puts each attribute map back
 * under its identifier.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wire form of a {@link RoamingTemplateAttributes} in the roaming profile protocol 2: each template
 * identifier of the category with its attribute map.
 */
public class RoamingTemplateAttributesTransferObject1 {
    private Category mCategory;
    private ApplicationContext mApplicationContext;
    private Map mTemplateIdentifierToAttributeMap = new HashMap();

    public RoamingTemplateAttributesTransferObject1() {
        super();
    }

    public RoamingTemplateAttributesTransferObject1(final RoamingTemplateAttributes attributes) {
        mCategory = attributes.getCategory();
        mApplicationContext = attributes.getApplicationContext();
        for (Iterator i = attributes.getTemplateIdentifiers().iterator(); i.hasNext();) {
            RoamingTemplateIdentifier templateId = (RoamingTemplateIdentifier) i.next();
            // Each attribute map is copied, so later changes to the source attributes do not
            // change what this object holds; a null attribute map throws NullPointerException
            // here.
            mTemplateIdentifierToAttributeMap.put(templateId, new HashMap(attributes.getAttributeMap(templateId)));
        }
    }

    public RoamingTemplateAttributes readResolve() {
        RoamingTemplateAttributes attributes = new RoamingTemplateAttributes(mCategory, mApplicationContext);
        for (Iterator i = mTemplateIdentifierToAttributeMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // The stored map itself is handed over, and the identifiers come in HashMap order.
            attributes.putAttributeMap((RoamingTemplateIdentifier) entry.getKey(), (Map) entry.getValue());
        }
        return attributes;
    }
}
