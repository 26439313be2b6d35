/*
 * Turns an EQUALS term on the organization attribute into SiteFilter=<encoded value>. For any
 * other operator it returns an empty string, which the query builder leaves out.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;
import StringUtilities.StringEncoder;

/**
 * Handles the organization attribute.
 */
public final class OrganizationTermConverter
    implements TermConverter
{
    public final String convert(final Term term)
    {
        final StringBuffer buffer = new StringBuffer();
        final Operator operator = term.getOperator();
        if(operator.equals(Operator.EQUALS))
            buffer.append("SiteFilter");

        // The buffer holds text only when a parameter name was chosen, so the value is appended
        // only for EQUALS.
        if(!StringCheck.isStringBlank(buffer.toString())) {
            buffer.append("=");
            buffer.append(StringEncoder.urlEncodeISO_8859_1(term.getValue(),
                                                            DebugManager.getDefault()));
        }
        return buffer.toString();
    }

    public final String attributeName()
    {
        return "organization";
    }
}
