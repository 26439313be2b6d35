/*
 * Tests search terms evaluated against attribute values supplied by a lookup, their grouping into
 * clauses and matches, and their conversion to SQL text. Each term reads its attribute through the
 * lookup. A clause needs all of its terms and a match needs any of its clauses, and the convertor
 * renders the same nesting with and and or.
 */
package DataModels.SearchFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TermTest
{
    /**
     * A fixed study with two attributes; any other name yields null from the map.
     */
    private static OperandLookup study()
    {
        final Map values = new HashMap();
        values.put("Modality", "CT");
        values.put("Description", "Chest CT with contrast");
        return new OperandLookup()
        {
            public String lookupAttribute(final String attrib)
            {
                return (String) values.get(attrib);
            }
        };
    }

    @Test
    public void termsMatchThroughTheLookupAndMatchesAreDisjunctionsOfClauses()
    {
        // The value with spaces and lower case still matches the upper-case modality, and the SQL
        // below shows it trimmed and compared under lower().
        Term modality = new Term("Modality", Operator.EQUALS, " ct ");
        Term description = new Term("Description", Operator.CONTAINSANY, "chest");
        Term unknown = new Term("Unknown", Operator.EQUALS, "x");
        assertTrue(modality.isSatisfied(study()));
        assertTrue(new Term("Description", Operator.CONTAINSANY, "abdomen chest").isSatisfied(study()));
        assertFalse(new Term("Description", Operator.CONTAINSALL, "abdomen chest").isSatisfied(study()));
        // An attribute the lookup does not know gives null and fails, which makes the first clause
        // false.
        assertFalse(unknown.isSatisfied(study()));
        assertTrue(new Term("", Operator.TRUE, "").isSatisfied(study()));

        Clause failing = new Clause(modality);
        failing.addTerm(unknown);
        Clause passing = new Clause(modality);
        passing.addTerm(description);
        assertFalse(new Match(failing).isSatisfied(study()));
        Match match = new Match(failing);
        match.addClause(passing);
        assertTrue(match.isSatisfied(study()));

        assertEquals("( ( lower( Modality ) = 'ct' ) and ( lower( Unknown ) = 'x' ) ) or "
                     + "( ( lower( Modality ) = 'ct' ) and ( ( lower( Description ) like '%chest%' ) ) )",
                     new MatchConvertor().toSql(match));
    }

    @Test
    public void dateTermsConvertToDateComparisons() throws Exception
    {
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-15");
        Term fromDate = new Term("StudyDate", Operator.GREATEREQUAL, day);
        assertEquals(day, fromDate.getValueAsDate());
        // search forms write DICOM dates
        assertEquals(day, new Term("StudyDate", Operator.LESSEQUAL, "20240115").getValueAsDate());

        // Reporting a date column class for every phrase makes the convertor write a plain date
        // comparison, without lower(), with the day in year-month-day form.
        MatchConvertor convertor = new MatchConvertor()
        {
            protected Class getColumnValueClass(final String phrase)
            {
                return java.sql.Date.class;
            }
        };
        assertEquals("StudyDate >= '2024-01-15'", convertor.toSql(fromDate));
    }
}
