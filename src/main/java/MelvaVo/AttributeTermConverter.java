/*
 * Turns a search term on one attribute into a pair of numbered query parameters, sfN=value and
 * comparatorN=mode, where N is the index given at construction. convert picks the comparator from
 * the term's operator, and buildComparatorParam encodes the value and joins the two parameters
 * with an ampersand. Subclasses reuse buildComparatorParam with comparators of their own.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import SoldeRo.Gui.GlobalState;

import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Set;

/**
 * Converts a single attribute into numbered sf/comparator query parameters.
 */
public class AttributeTermConverter
    implements TermConverter
{
    /**
     * Suffix on both parameter names, so converters with distinct indexes produce distinct
     * sf/comparator pairs in one query string.
     */
    private final int index;
    private final DicomAttribute attribute;

    public AttributeTermConverter(final int index, final DicomAttribute attribute)
    {
        this.index = index;
        this.attribute = attribute;
    }

    public final String attributeName()
    {
        return attribute.getName();
    }

    public String convert(final Term term)
    {
        // BEGINS and EQUALS both map to the BEGINS comparator. Any other operator is logged and
        // yields an empty string, which the query builder skips.
        if(term.getOperator() == Operator.BEGINS ||
           term.getOperator() == Operator.EQUALS) {
            return convertBegins(term);
        }
        else if(term.getOperator() == Operator.CONTAINSALL) {
            return convertContains(term);
        }
        else {
            SearchQueryBuilder.reportUnknownTerm(term);
            return "";
        }
    }

    /**
     * Converts the CONTAINSALL operator. Only the first token is used.
     */
    private String convertContains(final Term t)
    {
        final Set tokens = Operator.splitOperand(t.getValue());
        return buildComparatorParam("CONTAINS", (String)tokens.iterator().next());
    }

    private String convertBegins(final Term t)
    {
        return buildComparatorParam("BEGINS", t.getValue());
    }

    /**
     * Builds the sf and comparator parameters for this converter's index.
     */
    public final String buildComparatorParam(final String comparator, final String query)
    {
        final StringBuffer buffer = new StringBuffer();
        // Example: index 2 with comparator BEGINS gives sf2=<encoded value>&comparator2=BEGINS.
        // Only the value is URL-encoded; the comparator is appended as is.
        buffer.append(SF_PARAM).append(index).append("=");
        buffer.append(StringEncoder.urlEncodeISO_8859_1(query, GlobalState.getDebug()));
        buffer.append("&");
        buffer.append(COMPARATOR_PARAM).append(index).append("=").append(comparator);
        return buffer.toString();
    }

    private static final String SF_PARAM = "sf";
    private static final String COMPARATOR_PARAM = "comparator";
}
