/*
 * Builds the index 0 sf/comparator pair for the patient ID attribute. EQUALS and CONTAINSANY terms
 * get the EQUALS comparator, and other operators fall back to the base converter.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Set;

/**
 * Handles the patient ID attribute.
 */
public final class PatientIdTermConverter
    extends AttributeTermConverter
{
    private final String separator;

    public PatientIdTermConverter(final String separator)
    {
        super(0, DicomAttribute.PatientID);
        this.separator = separator;
    }

    public final String convert(final Term term)
    {
        if(term.getOperator() == Operator.CONTAINSANY) {
            final String comparator = "EQUALS";
            final Set tokens = Operator.splitOperand(term.getValue());
            // Several IDs go out as one value joined by the configured separator, in the set's
            // iteration order. Example: tokens A1 and B2 with separator ; give sf0 the value
            // A1;B2.
            return buildComparatorParam(comparator,
                                        StringJoin.arrayJoin(tokens.toArray(), separator));
        }
        else if(term.getOperator() == Operator.EQUALS) {
            return buildComparatorParam("EQUALS", term.getValue());
        }
        else
            return super.convert(term);
    }
}
