/*
 * Builds the index 1 sf/comparator pair for the patient name attribute. Simple-match patterns are
 * translated into BEGINS or CONTAINS queries, and other operators are passed to the base
 * converter.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the patient name attribute, which we support in a limited way right
 * now.
 */
public final class PatientNameTermConverter
    extends AttributeTermConverter
{
    public PatientNameTermConverter()
    {
        super(1, DicomAttribute.PatientName);
    }

    public final String convert(final Term term)
    {
        if(term.getOperator() == Operator.SIMPLE_MATCH) {
            return buildPatientNameQuery(term.getValue());
        }
        return super.convert(term);
    }

    private String buildPatientNameQuery(final String query)
    {
        // The copy lets the leading and trailing wildcards be removed. An empty pattern, or one
        // that is only a leading *, produces no parameter.
        final List parts = new ArrayList(Operator.tokenizeSimpleMatch(query));
        if(parts.size() == 0) {
            return "";
        }
        String mode = "BEGINS";
        // A leading * switches the mode to CONTAINS; a trailing * is simply dropped.
        if(parts.get(0).equals("*")) {
            parts.remove(0);
            mode = "CONTAINS";
        }
        if(parts.size() == 0) {
            return "";
        }
        int lastIndex = parts.size() - 1;
        final String lastElement = (String)parts.get(lastIndex);
        if("*".equals(lastElement)) {
            parts.remove(lastIndex);
        }
        final StringBuffer buffer = new StringBuffer(100);
        // Example: if the tokens are *, SMITH, *, JOHN, * the result is CONTAINS with SMITH,JOHN.
        // Inner * tokens become commas, other tokens are unescaped, and a ? token throws.
        for(final Iterator i=parts.iterator(); i.hasNext();) {
            String part = (String)i.next();
            if(part.equals("?"))
                throw new IllegalStateException("We don't support \"?\".");
            else if(part.equals("*"))
                buffer.append(",");
            else
                buffer.append(Operator.unescapeForSimpleMatch(part));
        }
        // Whitespace at either end of the joined value is trimmed before encoding.
        return buildComparatorParam(mode, buffer.toString().trim());
    }
}
