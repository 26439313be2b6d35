package MelvaVo;

import DataModels.SearchFramework.OperandLookup;

import StringUtilities.StringCheck;

import com.archimed.dicom.DDict;
import com.syrobex.lib.dicomtools.Modality;

/**
 * A concrete implementation of OperandLookup that is suitable for looking up data
 * relating to a study.
 */

public final class StudyOperandLookup extends OperandLookup {
    public static final String MODALITY_OPERAND = "StudyModality"; // NON-NLS
    /**
     * The operand names come from DDict descriptions, so they match whatever names the dictionary
     * gives.
     */
    public static final String STUDY_DATE_OPERAND = DDict.getDescription (95);
    public static final String SERIES_MODALITY_OPERAND = DDict.getDescription (81);
    public static final String SERIES_DESCRIPTION_OPERAND = DDict.getDescription
        (97);
    public static final String DATASET_INDEX_OPERAND = "DatasetIndex"; // NON-NLS

    private final Modality modality;
    private final int datasetIndex;
    private final DicomSeries dataset;

    /**
     * Creates an StudyOperandLookup instance suitable for looking up data relating to a
     * study.
     *
     * @param modality The modality of the study.
     * @param datasetIndex The index of the dataset in which the series resides.
     * @param dataset A DicomSeries that is part of a study.
     */
    public StudyOperandLookup (final Modality modality, final int datasetIndex,
                               final DicomSeries dataset) {
        this.modality = modality;
        this.datasetIndex = datasetIndex;
        this.dataset = dataset;
    }

    public String lookupAttribute (final String attributeName) {
        // An empty name returns null after an error is logged.
        if (StringCheck.isStringEmpty (attributeName)) {
            DebugLog.error ("term uses empty attribute name");
            return null;
        }

        String result;

        if (attributeName.equals (MODALITY_OPERAND)) {
            result = modality.getModalityString ();
        } else if (attributeName.equals (SERIES_MODALITY_OPERAND)) {
            result = dataset.getModality ().getModalityString ();
        } else if (attributeName.equals (DATASET_INDEX_OPERAND)) {
            result = String.valueOf (datasetIndex);
        } else if (attributeName.equals (DDict.getDescription (97))) {
            result = dataset.seriesDescription;
        } else if (attributeName.equals (DDict.getDescription (95))) {
            result = dataset.study.description;
        } else {
            DebugLog.error ("Unrecognized attribute name " + attributeName);
            // Unknown names give null, the same result as an empty name.
            result = null;
        }

        return result;
    }
}
