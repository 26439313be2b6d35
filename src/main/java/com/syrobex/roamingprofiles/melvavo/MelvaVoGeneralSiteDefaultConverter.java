/*
 * Builds a general-category roaming template for the MelvaVo context by copying per-modality site
 * default settings out of a control file. The static createTemplate wraps its arguments in a
 * one-shot converter whose fields never change. convertConfigToTemplate then visits each modality
 * in the fixed list from MelvaVoTemplateUtilities. For each one, addModalityPreferences turns site
 * keys such as Modality-CT-Compression_Ratio into template keys such as /Modality/CT/Compression
 * Ratio. Values that are missing, blank or unparsable are left out rather than written, and each
 * window level preset is packed into one separated string.
 */
package com.syrobex.roamingprofiles.melvavo;

import LandeNor.ControlFile;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Iterator;

/**
 * Creates an MelvaVo roaming profile template from MelvaVo site defaults.
 */
public class MelvaVoGeneralSiteDefaultConverter {
    /**
     * Key suffixes as read from the site preferences section; each is appended to the per-modality
     * prefix, so the CT ratio is read from Modality-CT-Compression_Ratio.
     */
    private static final String CF_USE_MODALITY_SPECIFIC_SETTING = "Use_Modality_Specific_Setting";
    private static final String CF_COMPRESSION_RATIO = "Compression_Ratio";
    private static final String CF_DEFAULT_WINDOW_LEVEL = "Default_Window_Level";
    private static final String CF_FALLBACK_WINDOW_LEVEL = "Fallback_Window_Level";
    private static final String CF_WINDOW_LEVEL_PRESETS = "Window_Level_Presets";
    private static final String CF_PRESET_KEY_CODE = "Preset_Key_Code";
    private static final String CF_PRESET_NAME = "Preset_Name";
    private static final String CF_WINDOW_LEVEL_WIDTH = "Window_Level_Width";
    private static final String CF_WINDOW_LEVEL_CENTRE = "Window_Level_Centre";

    /**
     * Matching parameter names written into the template after a prefix such as /Modality/CT/.
     */
    private static final String RP_USE_MODALITY_SPECIFIC_SETTING = "Use Modality Specific Setting";
    private static final String RP_COMPRESSION_RATIO = "Compression Ratio";
    private static final String RP_WINDOW_LEVEL = "Window Level";
    private static final String RP_FALLBACK_WINDOW_LEVEL = "Fallback Window Level";
    private static final String RP_WINDOW_LEVEL_PRESETS = "Window Level Presets";

    /**
     * The maximum number of presets allowed by MelvaVo.
     */
    private final static int MAXIMUM_WINDOW_LEVEL_PRESETS = 10;

    /**
     * Escape and separator characters handed to StringEscape when a preset's four fields are
     * joined into one template value.
     */
    private static final char ESCAPE_CHAR = '\\';
    private static final char SEPARATOR_CHAR = '|';

    private final ControlFile mMelvaVoSiteDefaults;
    private final String mTemplateName;
    /**
     * When true, every modality gets a compression ratio of 1.0 whatever the site value, and a
     * modality-less default of 1.0 is also added.
     */
    private final boolean mForceLosslessCompressionRatio;

    /**
     * Convert the MelvaVo site default settings into a profile template with the given template name.
     * @param mMelvaVoSiteDefaults MelvaVo site default settings
     * @param templateName suggested templateName
     * @param forceLosslessCompressionRatio creates a template that forces the transmission conditions to be both medical
     * lossless and technically lossless
     * @return New template
     */
    public static RoamingTemplate createTemplate(ControlFile mMelvaVoSiteDefaults, String
            templateName, boolean forceLosslessCompressionRatio) {
        // Each call builds a fresh converter, so the instance fields only ever hold the arguments
        // of this one conversion.
        MelvaVoGeneralSiteDefaultConverter converter = new
                MelvaVoGeneralSiteDefaultConverter(mMelvaVoSiteDefaults, templateName,
                forceLosslessCompressionRatio);
        return converter.convertConfigToTemplate();
    }

    private MelvaVoGeneralSiteDefaultConverter(ControlFile mMelvaVoSiteRsrc, String mTemplateName, boolean
            forceLosslessCompressionRatio) {
        this.mMelvaVoSiteDefaults = mMelvaVoSiteRsrc;
        this.mTemplateName = mTemplateName;
        this.mForceLosslessCompressionRatio = forceLosslessCompressionRatio;
    }

    private RoamingTemplate convertConfigToTemplate() {
        final RoamingTemplateIdentifier templateIdentifier = new
                RoamingTemplateIdentifier(mTemplateName, MelvaVoTemplateConstants.GENERAL_CATEGORY,
                MelvaVoTemplateConstants.MELVAVO_CONTEXT);
        final RoamingTemplate template = new RoamingTemplate(templateIdentifier);
        for (final Iterator i = MelvaVoTemplateUtilities.getModalityStrings().iterator(); i.hasNext();) {
            final String modality = (String) i.next();
            addModalityPreferences(template, modality, mForceLosslessCompressionRatio);
        }
        // Runs after the per-modality loop and adds nothing unless lossless is forced.
        addDefaultModalityPreference(template);
        return template;
    }

    private void addDefaultModalityPreference(RoamingTemplate template) {
        if (mForceLosslessCompressionRatio) {
            // An empty modality stands for the modality-less default entry.
            final String templateModalityPrefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix("");
            // The text "1.0" matches what Double.toString gives for the forced 1. value in
            // addModalityPreferences, so default and per-modality entries agree.
            template.put(templateModalityPrefix + RP_COMPRESSION_RATIO, "1.0");
        }
    }

    private void addModalityPreferences(RoamingTemplate template, String modality, boolean forceLosslessCompressionRatio) {
        final String siteDefaultModalityPrefix = MelvaVoTemplateUtilities.getSiteDefaultModalityPrefix(modality);
        // The trailing slash separates modality from parameter name, e.g. /Modality/CT/ followed
        // by Window Level.
        final String templateModalityPrefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix(modality) + "/";

        // A null result means the lookup threw NumberFormatException, and the key is then left out
        // of the template.
        Boolean useModalitySpecificSetting =
                getBooleanSitePref(siteDefaultModalityPrefix + CF_USE_MODALITY_SPECIFIC_SETTING);
        if (useModalitySpecificSetting != null) {
            template.put(templateModalityPrefix + RP_USE_MODALITY_SPECIFIC_SETTING,
                    useModalitySpecificSetting.toString());
        }

        // Forcing lossless skips the site lookup entirely, so even modalities with no ratio
        // configured receive 1.0.
        final Double compressionRatio = forceLosslessCompressionRatio ? new Double(1.) :
                getDoubleSitePref(siteDefaultModalityPrefix + CF_COMPRESSION_RATIO);
        if (compressionRatio != null) {
            template.put(templateModalityPrefix + RP_COMPRESSION_RATIO, compressionRatio.toString());
        }

        String defaultWindowLevel = mMelvaVoSiteDefaults.GetStringValue(
                MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                siteDefaultModalityPrefix + CF_DEFAULT_WINDOW_LEVEL);
        if (!StringCheck.isStringBlank(defaultWindowLevel)) {
            template.put(templateModalityPrefix + RP_WINDOW_LEVEL, defaultWindowLevel);
        }

        String fallbackWindowLevel = mMelvaVoSiteDefaults.GetStringValue(
                MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                siteDefaultModalityPrefix +CF_FALLBACK_WINDOW_LEVEL);
        if (!StringCheck.isStringBlank(fallbackWindowLevel)) {
            template.put(templateModalityPrefix + RP_FALLBACK_WINDOW_LEVEL, fallbackWindowLevel);
        }

        // Preset slots 0 to 9 are probed independently and a missing slot is not renumbered, so
        // site preset 3 is stored at /Modality/CT/Window Level Presets/3 even if slots 0 to 2 are
        // absent.
        for (int i = 0; i < MAXIMUM_WINDOW_LEVEL_PRESETS; i++) {
            final String sitePresetName = siteDefaultModalityPrefix + CF_WINDOW_LEVEL_PRESETS + "-" + i + "-";
            final String latotePreset = getPresetSitePref(sitePresetName);
            if (latotePreset != null) {
                template.put(templateModalityPrefix + RP_WINDOW_LEVEL_PRESETS + "/" + i,  latotePreset);
            }
        }
    }

    /**
     * Turns a NumberFormatException from the boolean lookup into null so one bad value does not
     * abort the conversion.
     */
    private Boolean getBooleanSitePref(String key) {
        try {
            return new Boolean(mMelvaVoSiteDefaults.GetBooleanValue(
                        MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, key));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    private Double getDoubleSitePref(String key) {
        try {
            return new Double(mMelvaVoSiteDefaults.GetDoubleValue(
                        MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, key));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Reads the four preset fields under a prefix such as Modality-CT-Window_Level_Presets-3- and
     * returns null if any numeric field fails to parse or the name is blank.
     */
    private String getPresetSitePref(String sitePresetName) {
        try {
            final int keyCode =
                mMelvaVoSiteDefaults.GetIntValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                        sitePresetName + CF_PRESET_KEY_CODE);

            final String name =
                mMelvaVoSiteDefaults.GetStringValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                        sitePresetName + CF_PRESET_NAME);

            final double windowLevelWidth =
                mMelvaVoSiteDefaults.GetDoubleValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                        sitePresetName + CF_WINDOW_LEVEL_WIDTH);
            final double windowLevelCentre =
                mMelvaVoSiteDefaults.GetDoubleValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION,
                        sitePresetName + CF_WINDOW_LEVEL_CENTRE);

            // The name check comes after the numeric reads, so a preset with a blank name and
            // unreadable numbers also ends up null, through the catch.
            if (StringCheck.isStringBlank(name)) { return null; }

            // Numbers use their Java text forms, so key code 49, name Lung, width 1500 and centre
            // -600 give the fields 49, Lung, 1500.0 and -600.0, joined with the separator.
            return StringEscape.createEscapedSeparatedString(new String[] { keyCode + "", name, String.valueOf(
                        windowLevelWidth), String.valueOf(windowLevelCentre) }
                    , SEPARATOR_CHAR, ESCAPE_CHAR);
        } catch (NumberFormatException nfe) { }
        // Reached only after a NumberFormatException, since every other path returns inside the
        // try.
        return null;
    }
}
