package com.syrobex.datamodels.userprofile;

/**
 * Identifies a roaming template. The identifier must contain both the Category and
 * ApplicationContext previously defined. Categories do not contain default keys.
 */
public class RoamingTemplateIdentifier extends GenericIdentifier {

    public RoamingTemplateIdentifier(String templateName, Category category, ApplicationContext context) {
        super(templateName, category, context);
    }

    /**
     * Returns a new instance of RoamingTemplateIdentifier with the same category but a new name.
     *
     * @return a new RoamingTemplateIdentifier with the same category
     */
    public RoamingTemplateIdentifier changeName(String newName) {
        // Category and application context carry over; only the name changes.
        return new RoamingTemplateIdentifier(newName, getCategory(), getApplicationContext());
    }

    /**
     * @return The name of the template this identifier points to.
     */
    public String getTemplateName() {
        // mName is the name given to the GenericIdentifier constructor.
        return mName;
    }

    public String toString() {
        return "[TemplateIdentifier " + getTemplateName() + ", " + getCategory() + ", " + getApplicationContext() + "]";
    }
}
