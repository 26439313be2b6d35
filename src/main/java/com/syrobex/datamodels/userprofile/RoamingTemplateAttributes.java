package com.syrobex.datamodels.userprofile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps templates identifiers to key/values pairs. This class is equivalent in nature to the GenericBundle
 * class in that it is used as a container for arbitrary attribute key/value pairs. However, GenericBundle
 * is associated with a single identifier, while RoamingTemplatesAttributes is associated with an entire "category"
 * and each RoamingTemplatesAttributes is associated with an arbitrary number of template identifiers.
 */
public class RoamingTemplateAttributes {
    
    private final Category mCategory;                   // The category that this instance "manages"
    private final ApplicationContext mApplicationContext;
    /**
     * Keys are RoamingTemplateIdentifier, values are HashMaps of String name to String value;
     * every key has passed validateCategoryContext, so all share this instance's category and
     * context.
     */
    private final Map mTemplateIdentifierToAttributeMap;      // Maps RoamingTemplateIdentifier to Maps (name->value)

    /**
     * Returns a new (empty) instance of RoamingTemplateAttributes.  The category is the category of templates
     * that will be managed by this new RoamingTemplateAttributes object.
     *
     * @param category  the category of templates managed by this attribute object
     */
    public RoamingTemplateAttributes(Category category, ApplicationContext applicationContext) {
        mCategory = category;
        mApplicationContext = applicationContext;
        mTemplateIdentifierToAttributeMap = new HashMap();
    }

    /**
     * Makes a copy of the instance specified.
     *
     * @param other The instance to be copied
     */
    public RoamingTemplateAttributes(RoamingTemplateAttributes other) {
        mCategory = other.mCategory;
        mApplicationContext = other.mApplicationContext;
        mTemplateIdentifierToAttributeMap = new HashMap();

        // Goes through putAttributeMap so each inner map is copied into a new HashMap; the copy
        // can then be changed without touching the other instance's attribute maps.
        Iterator templateIdentIter = other.mTemplateIdentifierToAttributeMap.entrySet().iterator();
        while (templateIdentIter.hasNext()) {
            Map.Entry templateIdentEntry = (Map.Entry)templateIdentIter.next();
            RoamingTemplateIdentifier newRoamingTemplateIdentifier = (RoamingTemplateIdentifier)templateIdentEntry.getKey();
            Map newAttributeMap = (Map)templateIdentEntry.getValue();
            putAttributeMap(newRoamingTemplateIdentifier, newAttributeMap);
        }
    }

    /**
     * Returns the set of RoamingTemplateIdentifier that have entries in this RoamingTemplateAttributes.  If
     * this RoamingTemplateAttributes object is not managing any templates, an empty set is returned.
     *
     * @return a copy of the set of RoamingTemplateIdentifier contained in this RoamingTemplateAttributes
     */
    public Set getTemplateIdentifiers() {
        return new HashSet(mTemplateIdentifierToAttributeMap.keySet());
    }

    /**
     * @return The category of templates managed by this RoamingTemplateAttributes instance.
     */
    public Category getCategory() {
        return mCategory;
    }

    /**
     * @return The application context of templates managed by this RoamingTemplateAttributes instance.
     */
    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Ensures that the map of key/values for the template identifier exists, creating it if necessary.
     *
     * @param templateIdentifier    the template identifier that you wish to have an entry for
     */
    public void ensureTemplateIdentifierPresent(RoamingTemplateIdentifier templateIdentifier) {
        // Validation runs before the presence check, so a foreign identifier throws even when
        // nothing would be added.
        validateCategoryContext(templateIdentifier);

        // An existing entry is left as it is; replacing it with an empty map would drop its
        // attributes.
        if (mTemplateIdentifierToAttributeMap.containsKey(templateIdentifier)) {
            return;
        }
        mTemplateIdentifierToAttributeMap.put(templateIdentifier, new HashMap());
    }

    /**
     * Removes the template identifier entry for the specified template identifier, if one exists.
     * This method will have no effect if the template identifier has no entries.
     *
     * @param templateIdentifier    the template identifier to remove
     */
    public void removeTemplateIdentifier(RoamingTemplateIdentifier templateIdentifier) {
        validateCategoryContext(templateIdentifier);
        mTemplateIdentifierToAttributeMap.remove(templateIdentifier);
    }

    /**
     * Adds an attribute with the specified name and value to the template identifier.  If this template identifier does not
     * exist in this instance, it will be added.
     *
     * @param templateIdentifier    the template identifier for which the key value pair will be added
     * @param attributeName         the name of the attribute
     * @param attributeValue        the value of the attribute
     * @throws IllegalArgumentException     if the attribute name or value is null
     * @throws IllegalArgumentException     if the template identifier is not of this instance's category/context
     */
    public void putAttribute(RoamingTemplateIdentifier templateIdentifier, String attributeName, String attributeValue) {
        // Category and context are checked before the null check, so a foreign identifier with a
        // null name reports the category/context error first.
        validateCategoryContext(templateIdentifier);

        if (attributeValue == null || attributeName == null) {
            throw new IllegalArgumentException("Attribute name or value cannot be null");
        }

        // Entries are created lazily here, so putAttribute works without a prior
        // ensureTemplateIdentifierPresent.
        Map attributeMap = (Map)mTemplateIdentifierToAttributeMap.get(templateIdentifier);
        if (attributeMap == null) {
            attributeMap = new HashMap();
            mTemplateIdentifierToAttributeMap.put(templateIdentifier, attributeMap);
        }
        attributeMap.put(attributeName, attributeValue);
    }

    /**
     * Returns the attribute value with the specified name for the template identifier, returning null if there is no
     * attribute with that name.
     *
     * @param templateIdentifier    the template identifier that contains the attribute
     * @param attributeName         the name of the attribute
     * @return                      the value of the attribute with that name, or null
     * @throws IllegalArgumentException     if the template identifier is not of this instance's category/context
     */
    public String getAttribute(RoamingTemplateIdentifier templateIdentifier, String attributeName) {
        validateCategoryContext(templateIdentifier);

        // An unknown identifier and a missing name both give null; use hasAttributes or
        // getTemplateIdentifiers to tell them apart.
        Map attributeMap = (Map)mTemplateIdentifierToAttributeMap.get(templateIdentifier);
        if (attributeMap == null) {
            return null;
        }

        // The cast fails with ClassCastException if putAttributeMap stored a non-String value
        // under this name.
        return (String)attributeMap.get(attributeName);
    }

    /**
     * Removes the attribute with the attribute name from the template identifier entry.  If this template
     * identifier has no attributes, this call has no effect.
     *
     * @param templateIdentifier    the template identifier that contains the attribute
     * @param attributeName         the name of the attribute
     * @throws IllegalArgumentException if the template identifier is not of this instance's category
     */
    public void removeAttribute(RoamingTemplateIdentifier templateIdentifier, String attributeName) {
        validateCategoryContext(templateIdentifier);

        Map attributeMap = (Map)mTemplateIdentifierToAttributeMap.get(templateIdentifier);
        // The identifier stays in the map even when its last attribute is removed; only
        // removeTemplateIdentifier drops the key.
        if (attributeMap != null) {
            attributeMap.remove(attributeName);
        }
    }

    /**
     * Returns an immutable map view of all key/values for the template identifier.
     *
     * @param templateIdentifier    the template identifier whose attributes are requested
     * @return                      an unmodifiable map of all attributes for the template IDentifier, possibly empty
     * @throws IllegalArgumentException if the template identifier is not of this instance's category
     */
    public Map getAttributeMap(RoamingTemplateIdentifier templateIdentifier) {
        validateCategoryContext(templateIdentifier);

        // An absent identifier gives the shared empty map, so callers see no difference between
        // "absent" and "present with no attributes".
        Map attributeMap = (Map)mTemplateIdentifierToAttributeMap.get(templateIdentifier);
        if (attributeMap == null) {
            return Collections.EMPTY_MAP;
        }

        // The view is read-only but live: later putAttribute calls on the same identifier show
        // through it.
        return Collections.unmodifiableMap(attributeMap);
    }

    /**
     * Replaces all attributes currently defined for the template identifier with the new map of key/values specified.
     * The values of the map MUST be strings or a ClassCastException will be thrown on a subsequent read.
     *
     * @param templateIdentifier    the template identifier to associate the key/values with
     * @param attributeStringMap    the map of values to replace aall existing values.
     * @throws IllegalArgumentException if the template identifier is not of this instance's category
     */
    public void putAttributeMap(RoamingTemplateIdentifier templateIdentifier, Map attributeStringMap) {
        validateCategoryContext(templateIdentifier);

        // A null map stores an empty entry, so the identifier becomes present with no attributes.
        if (attributeStringMap == null) {
            attributeStringMap = Collections.EMPTY_MAP;
        }
        // The map is copied so later changes to the caller's map do not reach this instance;
        // values are not checked for being Strings.
        mTemplateIdentifierToAttributeMap.put(templateIdentifier, new HashMap(attributeStringMap));
    }

    /**
     * Returns true if this attributes object has entries for the specified template identifier.
     *
     * @param templateIdentifier    the template identifier in question
     * @return                      true if entries exist for the template identifier, false otherwise
     * @throws IllegalArgumentException     if the template identifier is not of this instance's category/context
     */
    public boolean hasAttributes(RoamingTemplateIdentifier templateIdentifier) {
        validateCategoryContext(templateIdentifier);

        Map attributeMap = (Map)mTemplateIdentifierToAttributeMap.get(templateIdentifier);
        // An identifier present with an empty map counts as having no attributes.
        return attributeMap != null && !attributeMap.isEmpty();
    }

    /**
     * Ensures that the RoamingTemplateIdentifier has the same category and application context as this object.
     * If this check fails, an IllegalArgumentException is thrown.
     *
     * @param templateIdentifier    the templateIdentifier in question
     * @throws IllegalArgumentException     If the templateIdentifier does not have the same category/context
     */
    private void validateCategoryContext(RoamingTemplateIdentifier templateIdentifier) {
        // A null identifier throws NullPointerException here, not IllegalArgumentException.
        if (!templateIdentifier.getCategory().equals(mCategory) || !templateIdentifier.getApplicationContext().equals(mApplicationContext)) {
            throw new IllegalArgumentException(templateIdentifier.toString() + " is not of category/context " + mCategory + "/" + mApplicationContext);
        }
    }

    /**
     * The map is always set in the constructors, so its null branches never apply; equal instances
     * hash alike because HashMap hashes by content.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mApplicationContext == null) ? 0 : mApplicationContext.hashCode());
        result = prime * result + ((mCategory == null) ? 0 : mCategory.hashCode());
        result = prime * result + ((mTemplateIdentifierToAttributeMap == null) ? 0 : mTemplateIdentifierToAttributeMap.hashCode());
        return result;
    }

    /**
     * getClass rather than instanceof, so a subclass instance never equals a plain
     * RoamingTemplateAttributes.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RoamingTemplateAttributes other = (RoamingTemplateAttributes)obj;
        if (mApplicationContext == null) {
            if (other.mApplicationContext != null)
                return false;
        }
        else if (!mApplicationContext.equals(other.mApplicationContext))
            return false;
        if (mCategory == null) {
            if (other.mCategory != null)
                return false;
        }
        else if (!mCategory.equals(other.mCategory))
            return false;
        if (mTemplateIdentifierToAttributeMap == null) {
            if (other.mTemplateIdentifierToAttributeMap != null)
                return false;
        }
        else if (!mTemplateIdentifierToAttributeMap.equals(other.mTemplateIdentifierToAttributeMap))
            return false;
        return true;
    }
}
