/*
 * Collects the enumerated string values used by DICOM print attributes, a fixed table from film
 * size ID to physical Size, and the ordered DicomAttribute lists that make up each print module.
 * The film size table is built once during class initialisation and then only read through
 * getFilmSize, while getFilmSizes hands out the same IDs as a fresh array. Each module getter
 * builds a new unmodifiable list on every call, so callers never share or alter one instance. A
 * few helpers turn a row and column count into an image display format string, turn such a string
 * back into a Dimension, and build lists of option strings.
 */
package com.syrobex.datamodels.dicom.print;

import DataStructures.Size;

import LandeNor.DebugManager;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.ImageDisplayParameters;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants and convenience methods for DICOM print.
 */
public class DicomPrintConstants {

    /**
     * Raw map from film size ID string to Size, unmodifiable after creation. It is initialised
     * before the FILM_SIZE_ID fields appear in the source, which still works because those fields
     * are compile-time constant strings and are inlined. Keep every key in step with getFilmSizes.
     */
    private static final Map FILM_SIZE_MAP = createFilmSizeMap();

    /**
     * Print priority.
     */
    public static final String PRINT_PRIORITY_HIGH = "HIGH";
    /**
     * The priority strings are also reused by the print job and print request modules, since
     * PrintPriority appears in both of their attribute lists.
     */
    public static final String PRINT_PRIORITY_MED = "MED";
    public static final String PRINT_PRIORITY_LOW = "LOW";

    /**
     * Medium type.
     */
    public static final String MEDIUM_TYPE_PAPER = "PAPER";
    public static final String MEDIUM_TYPE_CLEAR = "CLEAR FILM";
    public static final String MEDIUM_TYPE_BLUE = "BLUE FILM";
    public static final String MEDIUM_TYPE_MAMMO_CLEAR_FILM = "MAMMO CLEAR FILM";
    public static final String MEDIUM_TYPE_MAMMO_BLUE_FILM = "MAMMO BLUE FILM";

    /**
     * Film destination.
     */
    public static final String FILM_DESTINATION_MAGAZINE = "MAGAZINE";
    public static final String FILM_DESTINATION_PROCESSOR = "PROCESSOR";
    public static final String FILM_DESTINATION_BIN = "BIN";

    /**
     * Image display format.
     */
    public static final String IMAGE_DISPLAY_FORMAT_STANDARD = "STANDARD\\";
    /**
     * The Java literal ends in one backslash, so the value is a prefix that arguments are appended
     * to, as createStandardImageDisplayFormat does with the STANDARD value.
     */
    public static final String IMAGE_DISPLAY_FORMAT_ROW = "ROW\\";
    public static final String IMAGE_DISPLAY_FORMAT_COL = "COL\\";
    /**
     * SLIDE and SUPERSLIDE carry no trailing backslash, so appending arguments to them the way
     * createStandardImageDisplayFormat does would give no separator.
     */
    public static final String IMAGE_DISPLAY_FORMAT_SLIDE = "SLIDE";
    public static final String IMAGE_DISPLAY_FORMAT_SUPERSLIDE = "SUPERSLIDE";
    public static final String IMAGE_DISPLAY_FORMAT_CUSTOM = "CUSTOM\\";

    /**
     * Film orientation.
     */
    public static final String FILM_ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String FILM_ORIENTATION_LANDSCAPE = "LANDSCAPE";

    /**
     * Film size ID.
     */
    public static final String FILM_SIZE_ID_8INX10IN = "8INX10IN";
    /**
     * The underscore takes the place of a decimal point; createFilmSizeMap maps this ID to 8.5 by
     * 11 inches.
     */
    public static final String FILM_SIZE_ID_8_5INX11IN = "8_5INX11IN";
    public static final String FILM_SIZE_ID_10INX12IN = "10INX12IN";
    public static final String FILM_SIZE_ID_10INX14IN = "10INX14IN";
    public static final String FILM_SIZE_ID_11INX14IN = "11INX14IN";
    public static final String FILM_SIZE_ID_11INX17IN = "11INX17IN";
    public static final String FILM_SIZE_ID_14INX14IN = "14INX14IN";
    public static final String FILM_SIZE_ID_14INX17IN = "14INX17IN";
    public static final String FILM_SIZE_ID_24CMX24CM = "24CMX24CM";
    public static final String FILM_SIZE_ID_24CMX30CM = "24CMX30CM";
    public static final String FILM_SIZE_ID_A4 = "A4";
    public static final String FILM_SIZE_ID_A3 = "A3";

    /**
     * Magnification type.
     */
    public static final String MAGNIFICATION_TYPE_REPLICATE = "REPLICATE";
    public static final String MAGNIFICATION_TYPE_BILINEAR = "BILINEAR";
    public static final String MAGNIFICATION_TYPE_CUBIC = "CUBIC";
    public static final String MAGNIFICATION_TYPE_NONE = "NONE";

    /**
     * Border density.
     */
    public static final String BORDER_DENSITY_BLACK = "BLACK";
    /**
     * Border and empty image density use the same "BLACK" and "WHITE" strings, so a value compared
     * with equals cannot tell which attribute it was meant for.
     */
    public static final String BORDER_DENSITY_WHITE = "WHITE";

    /**
     * Empty image density.
     */
    public static final String EMPTY_IMAGE_DENSITY_BLACK = "BLACK";
    public static final String EMPTY_IMAGE_DENSITY_WHITE = "WHITE";

    /**
     * Trim.
     */
    public static final String TRIM_YES = "YES";
    public static final String TRIM_NO = "NO";

    /**
     * Requested resolution ID.
     */
    public static final String REQUESTED_RESOLUTION_ID_STANDARD = "STANDARD";
    /**
     * "HIGH" here equals PRINT_PRIORITY_HIGH, so only the attribute it is stored under tells the
     * two apart.
     */
    public static final String REQUESTED_RESOLUTION_ID_HIGH = "HIGH";

    /**
     * Polarity.
     */
    public static final String POLARITY_NORMAL = "NORMAL";
    public static final String POLARITY_REVERSE = "REVERSE";

    /**
     * Requested decimate/crop behavior.
     */
    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_DECIMATE = "DECIMATE";
    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_CROP = "CROP";
    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_FAIL = "FAIL";

    /**
     * Execution status.
     */
    public static final String EXECUTION_STATUS_PENDING = "PENDING";
    public static final String EXECUTION_STATUS_PRINTING = "PRINTING";
    /**
     * Equal by value to EXECUTION_STATUS_INFO_DONE, just as the NORMAL values of execution status
     * info, printer status and printer status info are equal to one another.
     */
    public static final String EXECUTION_STATUS_DONE = "DONE";
    public static final String EXECUTION_STATUS_FAILURE = "FAILURE";

    /**
     * Execution status info.
     */
    public static final String EXECUTION_STATUS_INFO_DONE = "DONE";
    public static final String EXECUTION_STATUS_INFO_NORMAL = "NORMAL";
    public static final String EXECUTION_STATUS_INFO_INVALID_PAGE_DES = "INVALID PAGE DES";
    public static final String EXECUTION_STATUS_INFO_INSUFFIC_MEMORY = "INSUFFIC MEMORY";

    /**
     * Printer status.
     */
    public static final String PRINTER_STATUS_NORMAL = "NORMAL";
    public static final String PRINTER_STATUS_WARNING = "WARNING";
    public static final String PRINTER_STATUS_FAILURE = "FAILURE";

    /**
     * Printer status info.
     */
    public static final String PRINTER_STATUS_INFO_NORMAL = "NORMAL";

    /**
     * Color image printing flag.
     */
    public static final String COLOR_IMAGE_PRINTING_FLAG_BESTFIT = "BESTFIT";
    public static final String COLOR_IMAGE_PRINTING_FLAG_REJECT = "REJECT";

    /**
     * Collation flag.
     */
    public static final String COLLATION_FLAG_YES = "YES";
    public static final String COLLATION_FLAG_NO = "NO";

    /**
     * Annotation flag.
     */
    public static final String ANNOTATION_FLAG_BESTFIT = "BESTFIT";
    public static final String ANNOTATION_FLAG_REJECT = "REJECT";

    /**
     * Image overlay flag.
     */
    public static final String IMAGE_OVERLAY_FLAG_BESTFIT = "BESTFIT";
    public static final String IMAGE_OVERLAY_FLAG_REJECT = "REJECT";

    /**
     * Presentation LUT flag.
     */
    public static final String PRESENTATION_LUT_FLAG_BESTFIT = "BESTFIT";
    public static final String PRESENTATION_LUT_FLAG_REJECT = "REJECT";

    /**
     * Image box presentation LUT flag.
     */
    public static final String IMAGE_BOX_PRESENTATION_LUT_FLAG_BESTFIT = "BESTFIT";
    public static final String IMAGE_BOX_PRESENTATION_LUT_FLAG_REJECT = "REJECT";

    /**
     * Builds baseName plus each space-separated suffix, in input order. Repeated spaces make empty
     * tokens, which the trim check drops, so ("X_", "A  B") gives ["X_A", "X_B"]. Tokens are
     * appended without trimming, and an empty suffix string gives an empty list.
     */
    public static List createEntries(String baseName, String suffixesSeparatedBySpace) {
        List answer = new ArrayList();
        String[] tokens = suffixesSeparatedBySpace.split(" ");
        for (int index = 0; index < tokens.length; index++) {
            if (tokens[index].trim().length() != 0) {
                answer.add(baseName + tokens[index]);
            }
        }
        return answer;
    }

    /**
     * Returns the decimal strings from start to end inclusive, so (1, 3) gives ["1", "2", "3"].
     * When end is start - 1 the capacity is 0 and the list is empty; a smaller end makes the
     * capacity negative, and the ArrayList constructor throws IllegalArgumentException.
     */
    public static List createEntries(int inclusiveStart, int inclusiveEnd) {
        List answer = new ArrayList(inclusiveEnd - inclusiveStart + 1);
        for (int index = inclusiveStart; index <= inclusiveEnd; ++index) {
            answer.add(index + "");
        }
        return answer;
    }

    /**
     * Columns are written before rows: rows 2 and columns 3 give the characters STANDARD\3,2.
     */
    public static String createStandardImageDisplayFormat(int rows, int columns) {
        return IMAGE_DISPLAY_FORMAT_STANDARD + columns + "," + rows;
    }

    /**
     * Returns null for any key that is not one of the twelve film size IDs, including null and
     * non-String keys.
     */
    public static Size getFilmSize(Object key) {
        return (Size) FILM_SIZE_MAP.get(key);
    }

    /**
     * Called only from the FILM_SIZE_MAP initialiser. The smaller dimension is passed first in
     * every entry, and each ID is given in the units named in the ID itself.
     */
    private static Map createFilmSizeMap() {
        Map answer = new HashMap();
        answer.put(FILM_SIZE_ID_8INX10IN, Size.inIN(8.0, 10.0));
        answer.put(FILM_SIZE_ID_8_5INX11IN, Size.inIN(8.5, 11.0));
        answer.put(FILM_SIZE_ID_10INX12IN, Size.inIN(10.0, 12.0));
        answer.put(FILM_SIZE_ID_10INX14IN, Size.inIN(10.0, 14.0));
        answer.put(FILM_SIZE_ID_11INX14IN, Size.inIN(11.0, 14.0));
        answer.put(FILM_SIZE_ID_11INX17IN, Size.inIN(11.0, 17.0));
        answer.put(FILM_SIZE_ID_14INX14IN, Size.inIN(14.0, 14.0));
        answer.put(FILM_SIZE_ID_14INX17IN, Size.inIN(14.0, 17.0));
        answer.put(FILM_SIZE_ID_24CMX24CM, Size.inCM(24.0, 24.0));
        answer.put(FILM_SIZE_ID_24CMX30CM, Size.inCM(24.0, 30.0));
        answer.put(FILM_SIZE_ID_A4, Size.inMM(210.0, 297.0));
        answer.put(FILM_SIZE_ID_A3, Size.inMM(297.0, 420.0));
        // Wrapping makes put on the shared table throw UnsupportedOperationException, so
        // getFilmSize callers all see the same twelve entries.
        return Collections.unmodifiableMap(answer);
    }

    public static String[] getFilmSizes() {
        // A new array on every call, in the same order as the map entries, so callers may sort or
        // edit it freely. Every element is a key of FILM_SIZE_MAP, so getFilmSize never returns
        // null for one of them.
        return new String[]{ FILM_SIZE_ID_8INX10IN, FILM_SIZE_ID_8_5INX11IN, FILM_SIZE_ID_10INX12IN,
                FILM_SIZE_ID_10INX14IN, FILM_SIZE_ID_11INX14IN, FILM_SIZE_ID_11INX17IN, FILM_SIZE_ID_14INX14IN,
                FILM_SIZE_ID_14INX17IN, FILM_SIZE_ID_24CMX24CM, FILM_SIZE_ID_24CMX30CM, FILM_SIZE_ID_A4,
                FILM_SIZE_ID_A3, };
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getBasicFilmSessionPresentationModule() {
        // Seven attributes; the first six also open getPrintRequestModule in the same order, so a
        // change to one list may need the same change in the other.
        List answer = new ArrayList();
        answer.add(DicomAttribute.NumberOfCopies);
        answer.add(DicomAttribute.PrintPriority);
        answer.add(DicomAttribute.MediumType);
        answer.add(DicomAttribute.FilmDestination);
        answer.add(DicomAttribute.FilmSessionLabel);
        answer.add(DicomAttribute.MemoryAllocation);
        answer.add(DicomAttribute.OwnerID);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getBasicFilmSessionRelationshipModule() {
        List answer = new ArrayList();
        // Links the session to its film boxes and proposed studies; the film box relationship list
        // points back through ReferencedFilmSessionSequence.
        answer.add(DicomAttribute.ReferencedFilmBoxSequence);
        answer.add(DicomAttribute.ProposedStudySequence);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getBasicFilmBoxPresentationModule() {
        List answer = new ArrayList();
        // MagnificationType, SmoothingType and ConfigurationInformation also appear in the image
        // box pixel list, so the same attribute can be set at film box and image box level.
        answer.add(DicomAttribute.ImageDisplayFormat);
        answer.add(DicomAttribute.AnnotationDisplayFormatID);
        answer.add(DicomAttribute.FilmOrientation);
        answer.add(DicomAttribute.FilmSizeID);
        answer.add(DicomAttribute.MagnificationType);
        answer.add(DicomAttribute.SmoothingType);
        answer.add(DicomAttribute.BorderDensity);
        answer.add(DicomAttribute.EmptyImageDensity);
        answer.add(DicomAttribute.MinDensity);
        answer.add(DicomAttribute.MaxDensity);
        answer.add(DicomAttribute.Trim);
        answer.add(DicomAttribute.ConfigurationInformation);
        answer.add(DicomAttribute.Illumination);
        answer.add(DicomAttribute.ReflectedAmbientLight);
        answer.add(DicomAttribute.RequestedResolutionID);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getBasicFilmBoxRelationshipModule() {
        List answer = new ArrayList();
        // Four references: back to the session, down to image boxes, and to the annotation box and
        // presentation LUT.
        answer.add(DicomAttribute.ReferencedFilmSessionSequence);
        answer.add(DicomAttribute.ReferencedImageBoxSequence);
        answer.add(DicomAttribute.ReferencedBasicAnnotationBox);
        answer.add(DicomAttribute.ReferencedPresentationLUT);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getImageBoxPixelPresentationModule() {
        List answer = new ArrayList();
        // Eleven attributes in fixed order; both the grayscale and the color image sequence are
        // listed, and the polarity and decimate/crop constants above supply values for two of
        // these.
        answer.add(DicomAttribute.ImagePosition);
        answer.add(DicomAttribute.Polarity);
        answer.add(DicomAttribute.MagnificationType);
        answer.add(DicomAttribute.SmoothingType);
        answer.add(DicomAttribute.ConfigurationInformation);
        answer.add(DicomAttribute.RequestedImageSize);
        answer.add(DicomAttribute.RequestedDecimateCropBehavior);
        answer.add(DicomAttribute.BasicGrayscaleImageSequence);
        answer.add(DicomAttribute.BasicColorImageSequence);
        answer.add(DicomAttribute.ReferencedImageOverlayBox);
        answer.add(DicomAttribute.OriginalImageSequence);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getBasicAnnotationPresentationModule() {
        List answer = new ArrayList();
        // Only position and text are listed for an annotation box.
        answer.add(DicomAttribute.AnnotationPosition);
        answer.add(DicomAttribute.TextString);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getPrintJobModule() {
        List answer = new ArrayList();
        // The execution status and status info constants above supply values for the first two
        // entries here.
        answer.add(DicomAttribute.ExecutionStatus);
        answer.add(DicomAttribute.ExecutionStatusInfo);
        answer.add(DicomAttribute.CreationDate);
        answer.add(DicomAttribute.CreationTime);
        answer.add(DicomAttribute.PrintPriority);
        answer.add(DicomAttribute.PrinterName);
        answer.add(DicomAttribute.Originator);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getPrinterModule() {
        List answer = new ArrayList();
        // The printer status constants above supply values for the first two entries; PrinterName
        // is shared with getPrintJobModule.
        answer.add(DicomAttribute.PrinterStatus);
        answer.add(DicomAttribute.PrinterStatusInfo);
        answer.add(DicomAttribute.PrinterName);
        answer.add(DicomAttribute.Manufacturer);
        answer.add(DicomAttribute.ManufacturerModelName);
        answer.add(DicomAttribute.DeviceSerialNumber);
        answer.add(DicomAttribute.SoftwareVersions);
        answer.add(DicomAttribute.DateOfLastCalibration);
        answer.add(DicomAttribute.TimeOfLastCalibration);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getPrintRequestModule() {
        List answer = new ArrayList();
        // Seventeen attributes, the widest list here; the BESTFIT and REJECT flag constants above
        // cover the six flag attributes in the middle.
        answer.add(DicomAttribute.NumberOfCopies);
        answer.add(DicomAttribute.PrintPriority);
        answer.add(DicomAttribute.MediumType);
        answer.add(DicomAttribute.FilmDestination);
        answer.add(DicomAttribute.FilmSessionLabel);
        answer.add(DicomAttribute.MemoryAllocation);
        answer.add(DicomAttribute.ColorImagePrintingFlag);
        answer.add(DicomAttribute.CollationFlag);
        answer.add(DicomAttribute.AnnotationFlag);
        answer.add(DicomAttribute.ImageOverlayFlag);
        answer.add(DicomAttribute.PresentationLUTFlag);
        answer.add(DicomAttribute.ImageBoxPresentationLUTFlag);
        answer.add(DicomAttribute.ConfigurationInformation);
        answer.add(DicomAttribute.Illumination);
        answer.add(DicomAttribute.ReflectedAmbientLight);
        answer.add(DicomAttribute.OwnerID);
        answer.add(DicomAttribute.ReferencedStoredPrintSequence);
        return Collections.unmodifiableList(answer);
    }

    /**
     * @return List explicitly filled with dicom attributes
     */
    public static List getPrinterConfigurationModule() {
        List answer = new ArrayList();
        // A list of exactly one attribute, built the same way as the larger modules for uniform
        // handling by callers.
        answer.add(DicomAttribute.PrinterConfiguration);
        return Collections.unmodifiableList(answer);
    }

    /**
     * Parses a format string through ImageDisplayParameters and uses its first parsed argument as
     * the Dimension width and its second as the height. Only a ParseException falls back to a 1 by
     * 1 grid, so bad text yields one cell rather than an exception.
     */
    public static Dimension getImageDisplayFormatDimension(String imageDisplayFormat) {
        try {
            // The constructor is where a malformed format string raises ParseException, so this
            // call must stay inside the try.
            ImageDisplayParameters parameters = new ImageDisplayParameters(imageDisplayFormat);
            int[] rowsAndColumns = parameters.getArguments();
            return new Dimension(rowsAndColumns[0], rowsAndColumns[1]);
        } catch (ParseException e) {
            // The failure is logged with the offending string before the fallback, so the default
            // grid can still be traced to its input.
            DebugManager.getDefault().printException(
                    "Cannot convert image display format value to rows and columns: " + imageDisplayFormat, e);
            // A 1 by 1 grid means callers always receive at least one cell and never need to check
            // for null.
            return new Dimension(1, 1);
        }
    }
}
