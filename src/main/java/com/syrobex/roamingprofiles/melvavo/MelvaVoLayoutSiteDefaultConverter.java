/*
 * Builds a layout-category roaming template that gives series and image grid sizes per modality,
 * spread across a given number of monitors. createTemplate passes the monitor count through the
 * private constructor, which rejects values below 1. convertConfigToTemplate then reads each
 * modality's rows,columns grids from the control file and widens one of the two grids to a
 * multiple of the monitor count. It writes the result as Rows and Columns keys. A modality-less
 * default, with one series column per monitor and a single image cell, is added last.
 */
package com.syrobex.roamingprofiles.melvavo;

import LandeNor.ControlFile;

import StringUtilities.StringSplit;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

/**
 * Creates an MelvaVo roaming profile template from MelvaVo site defaults.
 */
public class MelvaVoLayoutSiteDefaultConverter {
    private static final String CF_SERIES_LAYOUT_GRID = "Series_Layout_Grid";
    private static final String CF_IMAGE_LAYOUT_GRID = "Image_Layout_Grid";

    /**
     * The trailing space makes keys read like /Modality/CT/Series View Rows.
     */
    private static final String RP_SERIES_LAYOUT = "Series View ";
    private static final String RP_IMAGE_LAYOUT = "Image View ";
    private static final String RP_ROWS = "Rows";
    private static final String RP_COLUMNS = "Columns";

    private final ControlFile mMelvaVoSiteDefaults;
    private final String mTemplateName;
    /**
     * Must be at least 1 because scaleLayout divides by it.
     */
    private final int mNumberOfMonitors;

    /**
     * Convert the given MelvaVo site defaults and number of monitors into a profile template with the given template name.
     * @param mMelvaVoSiteDefaults MelvaVo site defaults
     * @param templateName suggested templateName
     * @param numberOfMonitors number of monitors to split layout across
     * @return New template
     */
    public static RoamingTemplate createTemplate(ControlFile mMelvaVoSiteDefaults, String
            templateName, int numberOfMonitors) {
        MelvaVoLayoutSiteDefaultConverter converter = new
                MelvaVoLayoutSiteDefaultConverter(mMelvaVoSiteDefaults, templateName,
                        numberOfMonitors);

        return converter.convertConfigToTemplate();
    }

    private MelvaVoLayoutSiteDefaultConverter(ControlFile mMelvaVoSiteRsrc, String mTemplateName, int
            numberOfMonitors) {
        if (numberOfMonitors < 1) {
            throw new IllegalArgumentException("numberOfMonitors must be >= 1, got " + numberOfMonitors);
        }
        this.mMelvaVoSiteDefaults = mMelvaVoSiteRsrc;
        this.mTemplateName = mTemplateName;
        this.mNumberOfMonitors = numberOfMonitors;
    }

    private RoamingTemplate convertConfigToTemplate() {
        final RoamingTemplateIdentifier templateIdentifier = new
                RoamingTemplateIdentifier(mTemplateName, MelvaVoTemplateConstants.LAYOUT_CATEGORY,
                MelvaVoTemplateConstants.MELVAVO_CONTEXT);
        final RoamingTemplate template = new RoamingTemplate(templateIdentifier);
        for (final Iterator i = MelvaVoTemplateUtilities.getModalityStrings().iterator(); i.hasNext();) {
            final String modality = (String) i.next();
            addModalityPreferences(template, modality);
        }
        addDefaultModalityPreference(template);
        return template;
    }

    private void addDefaultModalityPreference(RoamingTemplate template) {
        final String templateModalityPrefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix("");
        // The default series grid is one row with one column per monitor, e.g. 3 monitors give
        // Rows 1, Columns 3.
        saveTemplateLayout(template, templateModalityPrefix + RP_SERIES_LAYOUT, new Dimension(mNumberOfMonitors, 1));
        saveTemplateLayout(template, templateModalityPrefix + RP_IMAGE_LAYOUT, new Dimension(1, 1));
    }

    private void addModalityPreferences(RoamingTemplate template, String modality) {
        final String siteDefaultModalityPrefix = MelvaVoTemplateUtilities.getSiteDefaultModalityPrefix(modality);
        final String templateModalityPrefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix(modality) + "/";

        Dimension seriesScreenLayout =
                getLayoutSitePref(siteDefaultModalityPrefix + CF_SERIES_LAYOUT_GRID);

        Dimension imageScreenLayout =
                getLayoutSitePref(siteDefaultModalityPrefix + CF_IMAGE_LAYOUT_GRID);

        // A missing or malformed grid falls back to a single cell.
        if (seriesScreenLayout == null) { seriesScreenLayout = new Dimension(1, 1); }
        if (imageScreenLayout == null) { imageScreenLayout = new Dimension(1, 1); }

        // Only one grid is widened: the image grid when it has several cells and the series grid
        // is a single cell, otherwise the series grid. For example, on 2 monitors, series 1,1 with
        // image 2,2 widens the image grid, while two 1x1 grids widen the series grid to 1 row by 2
        // columns.
        if (imageScreenLayout.width * imageScreenLayout.height > 1 && seriesScreenLayout.width * seriesScreenLayout.height
                == 1) {
            imageScreenLayout = scaleLayout(imageScreenLayout, mNumberOfMonitors);
        } else {
            seriesScreenLayout = scaleLayout(seriesScreenLayout, mNumberOfMonitors);
        }

        saveTemplateLayout(template, templateModalityPrefix + RP_SERIES_LAYOUT, seriesScreenLayout);
        saveTemplateLayout(template, templateModalityPrefix + RP_IMAGE_LAYOUT, imageScreenLayout);
    }

    private Dimension scaleLayout(Dimension unscaledLayout, int numberOfMonitors) {
        // Rounds the columns per monitor up, so 5 columns on 2 monitors gives (5-1)/2+1 = 3 per
        // monitor and 6 in total; rows are unchanged.
        final int widthOfMonitor = (unscaledLayout.width - 1) / numberOfMonitors + 1;
        return new Dimension(numberOfMonitors * widthOfMonitor, unscaledLayout.height);
    }

    private Dimension getLayoutSitePref(String key) {
        final String gridLayout = mMelvaVoSiteDefaults.GetStringValue(
                            MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, key);
        final List data = StringSplit.split(gridLayout, ",", true, true);
        // Anything other than exactly two comma-separated parts is rejected.
        if (data.size() != 2) {
            return null;
        }
        try {
            final int rows = Integer.parseInt((String) data.get(0));
            final int columns = Integer.parseInt((String) data.get(1));
            // Zero or negative counts are rejected, so the caller falls back to 1x1.
            if (rows < 1 || columns < 1) { return null; }

            // The site value lists rows first, so 2,3 becomes width 3 and height 2.
            return new Dimension(columns, rows);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    private void saveTemplateLayout(RoamingTemplate template, final String templatePrefix, Dimension screenLayout) {
        // Height is stored as Rows and width as Columns, mirroring the swap made when parsing.
        template.put(templatePrefix + RP_ROWS, screenLayout.height + "");
        template.put(templatePrefix + RP_COLUMNS, screenLayout.width + "");
    }
}
