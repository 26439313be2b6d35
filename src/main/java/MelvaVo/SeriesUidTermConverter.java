/*
 * Turns a series UID term into a single SeriesInstanceUid parameter. EQUALS gives one UID, and
 * CONTAINSANY gives several joined with a vertical bar, with the whole value URL-encoded. Other
 * operators are reported and give an empty string, which the query builder skips.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import LandeNor.DebugManager;

import StringUtilities.StringEncoder;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;

/**
 * Handles the series uid attribute.
 */
public final class SeriesUidTermConverter
    implements TermConverter
{
    public final String convert(final Term term)
    {
        final Operator operator = term.getOperator();
        if(operator.equals(Operator.CONTAINSANY)) {
            // Example: tokens A and B give SeriesInstanceUid= followed by the encoded form of A|B,
            // so the bar is encoded along with the UIDs.
            final ArrayList uids = new ArrayList(Operator.splitOperand(term.getValue()));
            final String query = StringJoin.listJoin(uids, "|");
            return buildSeriesUidParam(query);
        }
        else if(operator.equals(Operator.EQUALS)) {
            return buildSeriesUidParam(term.getValue());
        }
        SearchQueryBuilder.reportUnknownTerm(term);
        return "";
    }

    private static String buildSeriesUidParam(final String query)
    {
        return "SeriesInstanceUid=" +
            StringEncoder.urlEncodeISO_8859_1(query, DebugManager.getDefault());
    }

    public final String attributeName()
    {
        return DicomAttribute.SeriesInstanceUID.getName();
    }
}
