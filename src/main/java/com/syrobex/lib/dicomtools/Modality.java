package com.syrobex.lib.dicomtools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DICOM modalities (attribute Modality, 0008,0060). There is one instance per modality code,
 * so instances are compared with ==; codes that are missing, empty or not known give
 * {@link #UNKNOWN}, whose code is the empty string.
 */
public final class Modality {

    /**
     * Filled by define in declaration order. It must be declared above the constants, or define
     * would find it still null.
     */
    private static final Map MODALITIES = new LinkedHashMap(); // Map<String, Modality>

    /** Secondary Capture Image Storage. */
    private static final String SECONDARY_CAPTURE_SOP_CLASS = "1.2.840.10008.5.1.4.1.1.7";

    /**
     * Made by the constructor, not define, so it is not in the map: getAllModalities leaves it out
     * and getInstance returns it only when a lookup misses.
     */
    public static final Modality UNKNOWN = new Modality("", null, false);

    /**
     * Several codes share a default SOP class, such as DX, PX and RG. Codes must be unique, since
     * a repeated one would replace the earlier map entry.
     */
    public static final Modality CR = define("CR", "1.2.840.10008.5.1.4.1.1.1", true);
    public static final Modality CT = define("CT", "1.2.840.10008.5.1.4.1.1.2", false);
    public static final Modality DX = define("DX", "1.2.840.10008.5.1.4.1.1.1.1", true);
    public static final Modality ES = define("ES", "1.2.840.10008.5.1.4.1.1.77.1.1", false);
    public static final Modality MG = define("MG", "1.2.840.10008.5.1.4.1.1.1.2", true);
    public static final Modality MR = define("MR", "1.2.840.10008.5.1.4.1.1.4", false);
    public static final Modality NM = define("NM", "1.2.840.10008.5.1.4.1.1.20", false);
    public static final Modality OT = define("OT", SECONDARY_CAPTURE_SOP_CLASS, false);
    public static final Modality PT = define("PT", "1.2.840.10008.5.1.4.1.1.128", false);
    public static final Modality RF = define("RF", "1.2.840.10008.5.1.4.1.1.12.2", false);
    public static final Modality US = define("US", "1.2.840.10008.5.1.4.1.1.6.1", false);
    public static final Modality XA = define("XA", "1.2.840.10008.5.1.4.1.1.12.1", false);
    /** Presentation state: Grayscale Softcopy Presentation State Storage. */
    public static final Modality PR = define("PR", "1.2.840.10008.5.1.4.1.1.11.1", false);
    /** Key object selection. */
    public static final Modality KO = define("KO", "1.2.840.10008.5.1.4.1.1.88.59", false);
    public static final Modality SR = define("SR", "1.2.840.10008.5.1.4.1.1.88.11", false);
    public static final Modality IO = define("IO", "1.2.840.10008.5.1.4.1.1.1.3", true);
    public static final Modality PX = define("PX", "1.2.840.10008.5.1.4.1.1.1.1", true);
    public static final Modality RG = define("RG", "1.2.840.10008.5.1.4.1.1.1.1", true);
    public static final Modality XC = define("XC", "1.2.840.10008.5.1.4.1.1.77.1.4", false);
    public static final Modality OP = define("OP", "1.2.840.10008.5.1.4.1.1.77.1.5.1", false);
    public static final Modality SM = define("SM", "1.2.840.10008.5.1.4.1.1.77.1.6", false);
    public static final Modality GM = define("GM", "1.2.840.10008.5.1.4.1.1.77.1.2", false);
    public static final Modality RTIMAGE = define("RTIMAGE", "1.2.840.10008.5.1.4.1.1.481.1", false);
    public static final Modality RTDOSE = define("RTDOSE", "1.2.840.10008.5.1.4.1.1.481.2", false);
    public static final Modality RTSTRUCT = define("RTSTRUCT", "1.2.840.10008.5.1.4.1.1.481.3", false);
    public static final Modality RTPLAN = define("RTPLAN", "1.2.840.10008.5.1.4.1.1.481.5", false);
    public static final Modality SEG = define("SEG", "1.2.840.10008.5.1.4.1.1.66.4", false);
    public static final Modality REG = define("REG", "1.2.840.10008.5.1.4.1.1.66.1", false);
    public static final Modality DOC = define("DOC", "1.2.840.10008.5.1.4.1.1.104.1", false);
    public static final Modality ECG = define("ECG", "1.2.840.10008.5.1.4.1.1.9.1.1", false);
    public static final Modality AU = define("AU", "1.2.840.10008.5.1.4.1.1.9.4.1", false);
    public static final Modality BI = define("BI", SECONDARY_CAPTURE_SOP_CLASS, false);
    public static final Modality HD = define("HD", "1.2.840.10008.5.1.4.1.1.9.2.1", false);
    public static final Modality IVUS = define("IVUS", "1.2.840.10008.5.1.4.1.1.6.1", false);
    public static final Modality OCT = define("OCT", "1.2.840.10008.5.1.4.1.1.77.1.5.4", false);
    public static final Modality SC = define("SC", SECONDARY_CAPTURE_SOP_CLASS, false);
    public static final Modality TG = define("TG", SECONDARY_CAPTURE_SOP_CLASS, false);
    public static final Modality LS = define("LS", SECONDARY_CAPTURE_SOP_CLASS, false);
    public static final Modality DG = define("DG", SECONDARY_CAPTURE_SOP_CLASS, false);
    /**
     * The constants listed in PREFERENCE_MODALITIES must stay above it; static fields initialize
     * in order, so it would otherwise hold nulls.
     */
    public static final Modality BMD = define("BMD", SECONDARY_CAPTURE_SOP_CLASS, false);

    /**
     * The modalities that have their own page of user preferences, after the default settings
     * ({@link #UNKNOWN}); the same list the roaming profile site defaults are written for.
     */
    private static final List PREFERENCE_MODALITIES = Collections.unmodifiableList(java.util.Arrays.asList(
            new Modality[] { UNKNOWN, CR, CT, DX, ES, MG, MR, NM, OT, PT, RF, US, XA }));

    private final String mModalityString;

    private final String mDefaultSopClassUid;

    private final boolean mProjectionRadiography;

    /**
     * Private, so only define and UNKNOWN create instances; that is what makes comparing with ==
     * hold.
     */
    private Modality(String modalityString, String defaultSopClassUid, boolean projectionRadiography) {
        mModalityString = modalityString;
        mDefaultSopClassUid = defaultSopClassUid;
        mProjectionRadiography = projectionRadiography;
    }

    /**
     * The code is stored as given. getInstance upper-cases its argument, so a code defined here
     * must be upper case to be found.
     */
    private static Modality define(String code, String defaultSopClassUid, boolean projectionRadiography) {
        Modality modality = new Modality(code, defaultSopClassUid, projectionRadiography);
        MODALITIES.put(code, modality);
        return modality;
    }

    /**
     * @param modalityString a modality code such as "CT"; surrounding blanks and case are ignored
     * @return the modality with that code, or {@link #UNKNOWN}
     */
    public static Modality getInstance(String modalityString) {
        if (modalityString == null) {
            return UNKNOWN;
        }
        // " ct " and "Ct" both give CT.
        Modality modality = (Modality) MODALITIES.get(modalityString.trim().toUpperCase());
        return (modality == null) ? UNKNOWN : modality;
    }

    /**
     * @return every known modality (not {@link #UNKNOWN})
     */
    public static List getAllModalities() {
        // A new list on every call, in definition order from the LinkedHashMap.
        return Collections.unmodifiableList(new ArrayList(MODALITIES.values()));
    }

    /**
     * @return {@link #UNKNOWN} (the default settings) followed by the modalities that have their own
     * preferences
     */
    public static List getPreferenceModalities() {
        return PREFERENCE_MODALITIES;
    }

    /**
     * Projection radiography: computed and digital radiography, mammography and the other
     * projection X-ray modalities, whose images carry the imager pixel spacing.
     */
    public static boolean isProjectionRadiography(Modality modality) {
        // Null and UNKNOWN both give false.
        return modality != null && modality.mProjectionRadiography;
    }

    /**
     * @return the code, such as "CT"; the empty string for {@link #UNKNOWN}
     */
    public String getModalityString() {
        return mModalityString;
    }

    /**
     * @return the SOP class UID that images of this modality are stored with when they name none,
     * or null if the modality has no default
     */
    public String getDefaultSopClassUid() {
        return mDefaultSopClassUid;
    }

    public String toString() {
        // The code of UNKNOWN is empty, so it prints as its name instead.
        return (this == UNKNOWN) ? "UNKNOWN" : mModalityString;
    }
}
