/*
 * Turns a modality search term into one flag parameter per modality, of the form
 * Modality<label>=1, joined with ampersands. The constructor maps each LabelValuePair value to its
 * label. convert gathers the requested values from the term and puts each value's label, or the
 * value itself when unmapped, into the parameter name. The converter registers under the
 * ModalitiesInStudy attribute name.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.LabelValuePair;

import LandeNor.Debug;
import LandeNor.DebugManager;

import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModalityTermConverter
    implements TermConverter
{
    private Map labelsByValue;

    public ModalityTermConverter(final List modalities)
    {
        // A later pair with the same value replaces the earlier label.
        this.labelsByValue = new LinkedHashMap();
        for(final Iterator i=modalities.iterator(); i.hasNext();) {
            LabelValuePair lvp = (LabelValuePair)i.next();
            labelsByValue.put(lvp.getValue(), lvp.getLabel());
        }
    }

    private String labelFor(final String value)
    {
        final String label = (String)labelsByValue.get(value);
        if(label != null)
            return label;
        return value;
    }

    public final String convert(final Term term)
    {
        final Operator operator = term.getOperator();
        final List modalities = new ArrayList();
        // EQUALS gives one value and CONTAINSANY one value per token. Any other operator is
        // reported and leaves the list empty, so convert returns an empty string.
        if(operator.equals(Operator.EQUALS)) {
            modalities.add(term.getValue());
        }
        else if(operator.equals(Operator.CONTAINSANY)) {
            modalities.addAll(Operator.splitOperand(term.getValue()));
        }
        else {
            SearchQueryBuilder.reportUnknownTerm(term);
        }
        final StringBuffer buffer = new StringBuffer(100);
        final Debug dbg = DebugManager.getDefault();
        for(final Iterator i=modalities.iterator(); i.hasNext();) {
            String value = (String)i.next();
            String label = labelFor(value);
            // Ampersands go only between entries; the query builder adds the leading one.
            if(buffer.length() > 0) {
                buffer.append("&");
            }
            // Example: unmapped values CT and MR give ModalityCT=1&ModalityMR=1. The label is
            // encoded as part of the parameter name, not as its value.
            buffer.append("Modality" +
                          StringEncoder.urlEncodeISO_8859_1(label, dbg) +
                          "=1");
        }
        return buffer.toString();
    }

    public final String attributeName()
    {
        return DicomAttribute.ModalitiesInStudy.getName();
    }
}
