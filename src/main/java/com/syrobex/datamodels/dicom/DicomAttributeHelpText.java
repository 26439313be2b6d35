/*
 * Holds a fixed help text for each print-related DICOM attribute and builds the string shown for
 * an attribute. The static block fills the map once, when the class is initialized, and
 * getHelpString only reads it afterwards, joining the attribute's description and its toString
 * with the text if one was added. An attribute with no entry still gets a help string, just
 * without the text part. The private constructor and package-private access keep its use to static
 * calls from this package.
 */
package com.syrobex.datamodels.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * The help texts shown for DICOM attributes in the print settings: what the attribute means (after
 * the DICOM standard, PS3.3 Basic Film Session and Film Box modules) and which values it takes.
 */
final class DicomAttributeHelpText {

    /**
     * Must stay declared above the static block, because Java runs static initializers in textual
     * order; declared after it, the map would still be null when add runs, and class
     * initialization would fail with a NullPointerException.
     */
    private static final Map HELP_TEXTS = new HashMap(); // Map<DicomAttribute, String>

    static {
        add(DicomAttribute.NumberOfCopies, "Number of copies to be printed for each film.");
        add(DicomAttribute.PrintPriority, "Priority of the print job.\nLOW, MED or HIGH.");
        add(DicomAttribute.MediumType, "Type of medium on which the print job will be printed,\n"
                + "such as PAPER, CLEAR FILM, BLUE FILM, MAMMO CLEAR FILM or MAMMO BLUE FILM.");
        add(DicomAttribute.FilmDestination, "Film destination:\nMAGAZINE (stored in the film distribution magazine),\n"
                + "PROCESSOR (developed in the film processor) or\nBINi (bin i of the film sorter).");
        // The Java escape \\ gives one backslash, so the text reads STANDARD\C,R; for example
        // STANDARD\2,3 means 3 rows of 2 columns of image boxes.
        add(DicomAttribute.ImageDisplayFormat, "Type of image display format, such as STANDARD\\C,R:\n"
                + "the film contains R rows and C columns of equal sized image boxes.");
        add(DicomAttribute.FilmOrientation, "Film orientation:\nPORTRAIT (vertical film position) or\n"
                + "LANDSCAPE (horizontal film position).");
        add(DicomAttribute.FilmSizeID, "Film size identification, such as 8INX10IN, 14INX17IN, 24CMX30CM or A4.");
        add(DicomAttribute.MagnificationType, "Type of interpolation with which the printer magnifies\n"
                + "or decimates the image to fit the image box:\nREPLICATE, BILINEAR, CUBIC or NONE.");
        add(DicomAttribute.SmoothingType, "Further specifies the type of the interpolation function;\n"
                + "values are defined by the printer. Only valid for magnification type CUBIC.");
        add(DicomAttribute.BorderDensity, "Density of the film areas surrounding and between images:\n"
                + "BLACK, WHITE, or a density in hundredths of optical density (150 means 1.5 OD).");
        add(DicomAttribute.EmptyImageDensity, "Density of the image box area on the film that contains no image:\n"
                + "BLACK, WHITE, or a density in hundredths of optical density.");
        add(DicomAttribute.MinDensity, "Minimum density of the images on the film,\n"
                + "in hundredths of optical density.");
        add(DicomAttribute.MaxDensity, "Maximum density of the images on the film,\n"
                + "in hundredths of optical density.");
        add(DicomAttribute.Trim, "Whether a trim box is printed around each image on the film:\nYES or NO.");
        add(DicomAttribute.ConfigurationInformation, "Character string that contains either the ID of the\n"
                + "configuration table to be used for the printer, or configuration values specific to it.");
        add(DicomAttribute.RequestedResolutionID, "Resolution at which the images on the film are printed:\n"
                + "STANDARD (approximately 4k x 5k printable pixels on a 14 x 17 inch film) or\n"
                + "HIGH (approximately twice the resolution of STANDARD).");
    }

    private DicomAttributeHelpText() {
    }

    /**
     * A second add for the same attribute replaces the earlier text, since HashMap.put keeps one
     * value per key.
     */
    private static void add(DicomAttribute attribute, String text) {
        HELP_TEXTS.put(attribute, text);
    }

    /**
     * @return the attribute's description and tag, followed by its help text if it has one
     */
    static String getHelpString(DicomAttribute attribute) {
        // With a text, the result is description, a space, toString, a blank line and then the
        // text, whose own \n breaks make it several lines long.
        StringBuffer buf = new StringBuffer();
        buf.append(attribute.getDescription());
        buf.append(" ").append(attribute.toString());
        String text = (String) HELP_TEXTS.get(attribute);
        // Null means no text was added for this attribute; the result then ends right after
        // toString, with no trailing blank line.
        if (text != null) {
            buf.append("\n\n").append(text);
        }
        return buf.toString();
    }
}
