/*
 * Assembles the query string for a study search from the terms in a match's first clause. The
 * constructor indexes a fixed set of term converters by attribute name. buildQuery validates the
 * match and sends each term to the converter for its attribute. It sets StudyDate terms aside and
 * turns them into a single from/to date range at the end. Each appended piece starts with an
 * ampersand, and a noExtendSession flag is added when session extension is off. Converters call
 * reportUnknownTerm to log operators they cannot handle.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DateUtilities.DateUtilities;

import LandeNor.DebugManager;

import StringUtilities.StringCheck;
import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses the term converters to create the actual query string that can be used to search for a study.
 * The query string takes the following form:
 *
 * &foo=1&bar=2
 */
public final class SearchQueryBuilder
{
    private final Map converters;
    private boolean extendSession;

    public SearchQueryBuilder(final List modalities, String patientIdDelimiter, boolean extendSession)
    {
        // Each converter's attributeName becomes its map key, so two converters with the same name
        // would leave only the later one.
        final List converters = new ArrayList(10);
        converters.add(new PatientIdTermConverter(patientIdDelimiter));
        converters.add(new PatientNameTermConverter());
        // Indexes 0 and 1 are taken by the patient ID and name converters, so 2 to 4 here keep the
        // sf/comparator parameter names distinct.
        converters.add(new AttributeTermConverter(2, DicomAttribute.AccessionNumber));
        converters.add(new AttributeTermConverter(3, DicomAttribute.ReferringPhysiciansName));
        converters.add(new AttributeTermConverter(4, DicomAttribute.StudyDescription));
        converters.add(new SeriesUidTermConverter());
        converters.add(new OrganizationTermConverter());
        converters.add(new ModalityTermConverter(modalities));
        final Map converterMap = new HashMap();
        for(final Iterator i=converters.iterator(); i.hasNext();) {
            TermConverter converter = (TermConverter)i.next();
            converterMap.put(converter.attributeName(), converter);
        }
        // Read-only after construction.
        this.converters = Collections.unmodifiableMap(converterMap);
        this.extendSession = extendSession;
    }

    /**
     * Builds a query string for the supplied match.
     */
    public final String buildQuery(final Match match)
    {
        MatchValidator.checkMatch(match);
        // Only the first clause's terms are read, so any further clauses have no effect on the
        // query.
        final List termList = ((Clause)match.getClauseList().get(0)).getTermList();
        final StringBuffer buffer = new StringBuffer(100);
        final List dateTerms = new ArrayList(2);
        for(final Iterator i=termList.iterator(); i.hasNext();) {
            Term term = (Term)i.next();
            // Date terms are held back because a lower and an upper bound must be combined into
            // one range.
            if(term.getAttribute().equals(DicomAttribute.StudyDate.getName())) {
                dateTerms.add(term);
            }
            else {
                TermConverter converter = (TermConverter)converters.get(term.getAttribute());
                if(converter != null) {
                    final String query = converter.convert(term);
                    // A blank result, such as one from an unsupported operator, adds nothing, not
                    // even the ampersand.
                    if(!StringCheck.isStringBlank(query)) {
                        buffer.append("&");
                        buffer.append(query);
                    }
                }
                else {
                    // A term on an attribute with no converter is logged and skipped, and the rest
                    // of the query is still built.
                    logConversionFailure(term, "Unknown attribute");
                }
            }
        }
        if(!dateTerms.isEmpty()) {
            appendDateTerms(buffer, dateTerms);
        }
        if(!extendSession) {
            buffer.append("&noExtendSession=1");
        }
        return buffer.toString();
    }

    private void appendDateTerms(final StringBuffer buffer, final List dateTerms)
    {
        // One date term becomes a one-sided or single-day range, and two are merged into one
        // range. More than two is rejected. The caller never passes an empty list.
        if(dateTerms.size() > 2) {
            throw new IllegalStateException("There more than two date terms. " +
                                            "It is not known how to deal with this case.");
        }
        else if(dateTerms.size() == 1) {
            appendDateTerm(buffer, (Term)dateTerms.get(0));
        }
        else {
            appendDateRange(buffer, (Term)dateTerms.get(0), (Term)dateTerms.get(1));
        }
    }

    private void appendDateTerm(final StringBuffer buffer, final Term term)
    {
        // GREATEREQUAL runs from the value to tomorrow, LESSEQUAL runs from the fixed lower date
        // in the code to the value, and EQUALS uses the value for both ends. Any other operator
        // throws.
        if(term.getOperator().equals(Operator.GREATEREQUAL)) {
            appendDateBounds(buffer, term.getValue(), tomorrowDicomDate());
        }
        else if(term.getOperator().equals(Operator.LESSEQUAL)) {
            appendDateBounds(buffer, "19500101", term.getValue());
        }
        else if(term.getOperator().equals(Operator.EQUALS)) {
            appendDateBounds(buffer, term.getValue(), term.getValue());
        }
        else {
            throw new IllegalStateException("This object only understands " +
                                            "Operator.GREATEREQUAL or Operator.LESSEQUAL. " +
                                            "Got: " + term.getOperator());
        }
    }

    private static String tomorrowDicomDate()
    {
        // Adds 24 hours in milliseconds to the current time, so the open upper bound still covers
        // today.
        final Date tomorrow = new Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24);
        return DateUtilities.getDicomDateString(tomorrow);
    }

    private void appendDateRange(final StringBuffer buffer, final Term term1, final Term term2)
    {
        String begin = null;
        String end = null;
        // The order of the two terms does not matter: the GREATEREQUAL term supplies begin and the
        // LESSEQUAL term supplies end. If both share an operator, the second wins and the other
        // bound stays null.
        if(term1.getOperator().equals(Operator.GREATEREQUAL)) {
            begin = term1.getValue();
        }
        if(term2.getOperator().equals(Operator.GREATEREQUAL)) {
            begin = term2.getValue();
        }
        if(term1.getOperator().equals(Operator.LESSEQUAL)) {
            end = term1.getValue();
        }
        if(term2.getOperator().equals(Operator.LESSEQUAL)) {
            end = term2.getValue();
        }
        // A missing bound, as with two GREATEREQUAL terms, throws rather than emitting a half
        // range.
        if(!(StringCheck.isStringBlank(begin) || StringCheck.isStringBlank(end))) {
            appendDateBounds(buffer, begin, end);
        }
        else {
            throw new IllegalStateException("This object only understands " +
                                            "Operator.GREATEREQUAL or Operator.LESSEQUAL. " +
                                            "Got: " + term1.getOperator());
        }
    }

    private static void appendDateBounds(final StringBuffer buffer,
                                         final String fromDate, final String toDate)
    {
        // DateSelect=-2 comes before the explicit from and to strings, and each of those is
        // URL-encoded.
        buffer.append("&DateSelect=-2");
        buffer.append(("&FromStr=" +
                       StringEncoder.urlEncodeISO_8859_1(fromDate, DebugManager.getDefault())));
        buffer.append(("&ToStr=" +
                       StringEncoder.urlEncodeISO_8859_1(toDate, DebugManager.getDefault())));
    }

    private static void logConversionFailure(final Term term, final String reason)
    {
        final String reasonSuffix = " Reason: " + reason;
        DebugManager.getDefault().
            printTrace(SearchQueryBuilder.class.getName() +
                       " could not convert term: " + term + reasonSuffix);
    }

    private static void logUnknownOperator(final Term term)
    {
        logConversionFailure(term, "Unknown operator for attribute");
    }

    /**
     * Convenience method for notifying us of cases of term types and/or operators we don't know
     * what to do with.
     */
    public static void reportUnknownTerm(final Term term)
    {
        // Public entry point for the converters; it logs through the same trace path as unknown
        // attributes.
        logUnknownOperator(term);
    }
}
