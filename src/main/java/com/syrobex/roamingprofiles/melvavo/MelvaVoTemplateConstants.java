package com.syrobex.roamingprofiles.melvavo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;

/**
 * Public constants for MelvaVo module
 */
public class MelvaVoTemplateConstants {
    /**
     * Application context for MelvaVo related templates
     */
    public static final ApplicationContext MELVAVO_CONTEXT = ApplicationContext.getApplicationContextByName("MelvaVo");

    /**
     * The category for general preferences in MelvaVo roaming profiles.
     */
    public static final Category GENERAL_CATEGORY = Category.getCategoryByName("General");


    /**
     * The category for layout preferences in MelvaVo roaming profiles.
     */
    public static final Category LAYOUT_CATEGORY = Category.getCategoryByName("Layout");

    /**
     * The location in the database description to save the boolean value of whether a roaming template should be
     * used by default or not.
     */
    public static final String DEFAULT_ATTRIBUTE_KEY = "default";

    /**
     * The role attribute name on roaming profile templates.
     */
    public static final String ROLE_ATTRIBUTE_KEY = "role";
    
    /**
     * The role value for when a roaming template can be used by a radiologist.
     */
    public static final String RADIOLOGIST_ATTRIBUTE_VALUE = "Radiologist";

    /**
     * The role attribute name on roaming profile templates which names the number of monitors for which the layout
     * preferences were designed. I.E. "monitors" -> "2".
     */
    public static final String NUMBER_OF_MONITORS_ATTRIBUTE_KEY = "monitors";
}
