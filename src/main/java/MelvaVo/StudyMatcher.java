/*
 * Compares two DICOM data models, one from a search and one from a stored study, and reports
 * whether any compared attribute differs. Each difference found is traced through the debug
 * manager before true is returned. Dates and image counts are compared as raw objects, while
 * identifying text attributes are compared as trimmed strings ignoring case, with tolerant
 * handling for patient names and times. A missing value on either side never counts as a
 * difference. A shared transformer also turns a data model into a series identifier built from its
 * study and series instance UIDs.
 */
package MelvaVo;

import DataModels.DataModel;

import SoldeRo.Search.SeriesIdentifier;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;

import org.apache.commons.collections.Transformer;

public final class StudyMatcher {

    /**
     * For Commons Collections transforms. The input must be a DataModel whose UID properties are
     * strings, or the casts fail.
     */
    public static Transformer seriesTransformer;
    private static final String NAME_DELIMITER_REGEX = "[\\, \\^]";
    private static final String DOT_SUFFIX_REGEX = "\\..*";

    static {
        seriesTransformer = new Transformer() {
            @Override
            public final Object transform(Object input) {
                DataModel model = (DataModel) input;
                return new SeriesIdentifier((String) model.getProperty(DicomAttribute.StudyInstanceUID),
                        (String) model.getProperty(DicomAttribute.SeriesInstanceUID));
            }
        };
    }

    /**
     * Returns true at the first difference, so only that one is logged; the two date attributes
     * are checked before the text attributes. Returns false when nothing differs or when every
     * pair has a missing side.
     */
    public static boolean isPossibleMatch(DataModel model, DataModel model2) {
        DicomAttribute[] equalAttributesMustBeNull = {DicomAttribute.PatientID, DicomAttribute.PatientName, DicomAttribute.StudyTime,
            DicomAttribute.AccessionNumber, DicomAttribute.StudyDescription, DicomAttribute.Modality, DicomAttribute.SeriesDescription,
            DicomAttribute.SeriesTime};
        DicomAttribute[] differentAttributesMayBeNull = {DicomAttribute.StudyDate, DicomAttribute.SeriesDate};

        for (int i = 0; i < differentAttributesMayBeNull.length; i++) {
            if (isDifferentValue(differentAttributesMayBeNull[i], model, model2)) {
                return true;
            }
        }

        for (int i = 0; i < equalAttributesMustBeNull.length; i++) {
            if (matchAttribute(equalAttributesMustBeNull[i], model, model2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when both models carry an image count and the two values are not equal.
     */
    public static boolean matchesImageCount(DataModel model, DataModel model2) {
        return isDifferentValue(DicomAttribute.NumberOfSeriesRelatedImages, model, model2);
    }

    private static boolean bothNotNull(Object first, Object second) {
        if (first == null || second == null) {
            return false;
        }
        return true;
    }

    private static boolean bothNotBlank(String first, String second) {
        if (!StringCheck.isStringBlank(first) && !StringCheck.isStringBlank(second)) {
            return true;
        }
        return false;
    }

    /**
     * A blank value on either side skips the comparison and gives false. Patient names and times
     * get tolerant comparisons; every other attribute is trimmed and compared ignoring case.
     */
    private static boolean matchAttribute(DicomAttribute dicomAttribute, DataModel model, DataModel model2) {
        String valueFromSearch = (String) model.getProperty(dicomAttribute);
        String valueFromStudy = (String) model2.getProperty(dicomAttribute);
        if (!bothNotBlank(valueFromSearch, valueFromStudy)) {
            return false;
        }

        if (DicomAttribute.PatientName.equals(dicomAttribute)) {
            return matchPatientName(valueFromSearch, valueFromStudy);
        }
        if (DicomAttribute.StudyTime.equals(dicomAttribute) || DicomAttribute.SeriesTime.equals(dicomAttribute)) {
            return matchIgnoringSuffix(dicomAttribute, valueFromSearch, valueFromStudy);
        }

        if (differsIgnoreCase(valueFromSearch, valueFromStudy)) {
            return logMismatch(dicomAttribute, (Object) valueFromSearch, (Object) valueFromStudy);
        }
        return false;
    }

    /**
     * Both names are formatted, then commas, spaces and carets are removed before comparing
     * ignoring case; formatted forms "Doe^John" and "DOE, JOHN" reduce to "DoeJohn" and "DOEJOHN",
     * which match.
     */
    private static boolean matchPatientName(String nameFromSearch, String nameFromStudy) {
        if (!DicomTagFormatterUtilities.formatPatientName(nameFromSearch).replaceAll("[\\, \\^]", "").equalsIgnoreCase(
                DicomTagFormatterUtilities.formatPatientName(nameFromStudy).replaceAll("[\\, \\^]", ""))) {
            return logMismatch(DicomAttribute.PatientName, (Object) nameFromSearch, (Object) nameFromStudy);
        }
        return false;
    }

    /**
     * Everything from the first dot onward is dropped, so fractional seconds are ignored:
     * "101502.25" and "101502" compare as equal.
     */
    private static boolean matchIgnoringSuffix(DicomAttribute dicomAttribute, String timeFromSearch, String timeFromStudy) {
        if (differsIgnoreCase(timeFromSearch.replaceAll(DOT_SUFFIX_REGEX, ""), timeFromStudy.replaceAll(DOT_SUFFIX_REGEX, ""))) {
            return logMismatch(dicomAttribute, (Object) timeFromSearch, (Object) timeFromStudy);
        }
        return false;
    }

    private static boolean differsIgnoreCase(String first, String second) {
        if (first.trim().compareToIgnoreCase(second.trim()) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A null on either side means no difference; otherwise equals on the raw property objects
     * decides.
     */
    private static boolean isDifferentValue(DicomAttribute dicomAttribute, DataModel model, DataModel model2) {
        Object valueFromSearch = model.getProperty(dicomAttribute);
        Object valueFromStudy = model2.getProperty(dicomAttribute);

        if (!bothNotNull(valueFromSearch, valueFromStudy)) {
            return false;
        }

        if (!valueFromSearch.equals(valueFromStudy)) {
            return logMismatch(dicomAttribute, valueFromSearch, valueFromStudy);
        }

        return false;
    }

    /**
     * Always returns true, so callers can return its result directly as the mismatch verdict.
     */
    private static boolean logMismatch(DicomAttribute dicomAttribute, Object valueFromSearch, Object valueFromStudy) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("We are asking the file to be present because of a different value for dicom attribute ");
        buffer.append(dicomAttribute.getName());
        buffer.append(". Value from search = \"").append(valueFromSearch);
        buffer.append("\" while value from database is \"").append(valueFromStudy);
        buffer.append("\".");
        DebugManager.getDefault().printTrace(buffer.toString());

        return true;
    }
}
