package com.syrobex.roamingprofiles.melvavo;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;
import LandeNor.DebugManager;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for common functionality of the MelvaVo roaming profiles package.
 */
public class MelvaVoTemplateUtilities {
    private static final String MELVAVO_CONTROL_FILE = "/usr/local/tools/control_files/MelvaVo.cfg";
    public static final String MELVAVO_SITE_PREFERENCES_SECTION = "CLINICAL_VIEWER_SITE_PREFERENCES";

    /**
     * Both converters write keys for exactly these modalities, in this order; the list is
     * unmodifiable so callers cannot change it.
     */
    private static final List MELVAVO_MODALITIES =
        Collections.unmodifiableList(Arrays.asList(new String[] { "CR", "CT", "DX", "ES", "MG", "MR", "NM", "OT", "PT", "RF", "US", "XA" }));


    /**
     * Read the MelvaVo site default settings.
     * @return the MelvaVo site default settings
     */
    public static ControlFile readMelvaVoSitePreferences() {
        try {
            final ControlFile cf = new ControlFile(MELVAVO_CONTROL_FILE);
            cf.Read();
            return cf;
        } catch (ControlFileException cfe) {
            DebugManager.getGlobalDefault().printException("Unable to read MelvaVo control file", cfe);
        }

        // If the file cannot be read, parse an empty source instead so callers still get a
        // ControlFile with no values; every lookup then falls back to the converters' null
        // handling.
        final ControlFile cf = new ControlFile(new StringReader(""), MELVAVO_CONTROL_FILE);
        try {
            cf.Read();
        } catch (ControlFileException cfe) {
            // An empty source should always parse; a failure here is treated as a programming
            // error rather than a configuration problem.
            final IllegalStateException ise = new IllegalStateException(cfe.getMessage());
            ise.initCause(cfe);
            throw ise;
        }
        return cf;
    }

    /**
     * @return a list containing the string representations of each MelvaVo modality
     */
    static List getModalityStrings() {
        return MELVAVO_MODALITIES;
    }

    /**
     * The start of a configuration value as stored in the control file.
     * @return the configuration value prefix
     */
    static String getSiteDefaultModalityPrefix(String modality) {
        // For "CT" this gives "Modality-CT-", the control-file key prefix.
        return "Modality-" + modality + "-";
    }

    /**
     * The start of a parameter value as stored in the roaming profile.
     * @return The parameter value prefix
     */
    static String getTemplateModalityPrefix(String modality) {
        // For "CT" this gives "/Modality/CT"; callers append "/" themselves, and an empty modality
        // gives "/Modality/".
        return "/Modality/" + modality;
    }

}
