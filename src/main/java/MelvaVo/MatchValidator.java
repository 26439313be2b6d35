/*
 * Checks that a search Match follows the viewer's query rules and reports the first rule it
 * breaks. validateMatch runs its checks in a fixed order (exactly one clause, no repeated term on
 * certain attributes, the StudyDate operators through validateStudyDateTerms, CONTAINSANY only on
 * certain attributes, CONTAINSALL with a single value) and returns the first failure message or an
 * empty string. checkMatch turns a non-blank message into an IllegalArgumentException, and
 * buildMatch wraps an array of terms into a Match with one clause.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Check to see if a match is constructed correctly and throw an
 * IllegalArgumentException if it is not.
 */

public final
class MatchValidator
{
    private static final String MSG_DUPLICATE_TERM = "Duplicate term: ";

    private static final String MSG_STUDY_DATE_GREATER = "Duplicate Study date term with Operator.GREATEREQUAL";

    private static final String MSG_STUDY_DATE_LESS = "Duplicate Study date term with Operator.LESSEQUAL";

    private static final String MSG_STUDY_DATE_EQUAL = "Duplicate Study date term with Operator.EQUALS";

    /**
     * The clause count is appended, so two clauses give "Too many clauses. Expected 1 got 2"; zero
     * clauses produce the same message ending in 0.
     */
    private static final String MSG_TOO_MANY_CLAUSES = "Too many clauses. Expected 1 got ";

    /**
     * Returns an error message describing what is wrong with the match,
     * or an empty string if it is valid.
     */
    private static String validateMatch( Match m )
    {
        // This check must come first, because every later step, validateStudyDateTerms included,
        // reads getClause(0).
        if( m.getClauseList().size() != 1 )    // Support one clause search
        {
            return MSG_TOO_MANY_CLAUSES + m.getClauseList().size();
        }

        // Only these attributes are checked for repeats; terms on any other attribute, such as
        // StudyDate, are skipped here and may appear several times, with StudyDate limited later
        // by validateStudyDateTerms.
        Set allowed = new HashSet();
        allowed.add( DicomAttribute.PatientName.getName() );
        allowed.add( DicomAttribute.PatientID.getName() );
        allowed.add( DicomAttribute.SeriesInstanceUID.getName() );
        allowed.add( DicomAttribute.StudyInstanceUID.getName() );
        allowed.add( DicomAttribute.ModalitiesInStudy.getName() );
        allowed.add( DicomAttribute.StudyDescription.getName() );

        Set duplicates = new HashSet();

        Clause c = m.getClause( 0 );         // Get the first and only clause

        Iterator i = c.getTermList().iterator();

        while( i.hasNext() ) // Scan clause for duplicate keys
        {
            Term term = (Term)i.next();
            String name = term.getAttribute();

            if( allowed.contains( name ) == false) continue;  // Ignore unknown ones
            // The set holds the names seen so far, so the second term on a listed attribute fails;
            // e.g. two PatientID terms return the duplicate message followed by PatientID's name.
            if( duplicates.contains( name ) )
            {
                return MSG_DUPLICATE_TERM + name;
            }

            duplicates.add( name );

        }


        String rc = validateStudyDateTerms( m );

        if( StringCheck.isStringBlank( rc ) == false )
        {
            return rc;
        }


        // Now try to catch the illegal use of CONTAINSANY

        allowed = new HashSet();  // These can be multiple

        // Unlike the first set, this one lacks PatientName and StudyDescription, so CONTAINSANY on
        // them fails, and it adds SOPInstanceUID.
        allowed.add( DicomAttribute.ModalitiesInStudy.getName() );
        allowed.add( DicomAttribute.SeriesInstanceUID.getName() );
        allowed.add( DicomAttribute.StudyInstanceUID.getName()  );
        allowed.add( DicomAttribute.PatientID.getName() );
        allowed.add( DicomAttribute.SOPInstanceUID.getName() );

        i = m.getClause( 0 ).getTermList().iterator();

        while( i.hasNext() )
        {
            final Term term        = (Term)i.next();
            final Operator op      = term.getOperator();
            final String attribute = term.getAttribute();

            if( op == Operator.CONTAINSANY )
            {
                if( allowed.contains( attribute ) == false )
                {
                    return attribute + " is not allowed to use " + Operator.CONTAINSANY;
                }
            }

        } // end of while()


        // Now for CONTAINSALL - It's a fail on validation if we have the following...
        // {(Attrib) (All) (Val1,Val2,Val3...)}

        i = m.getClause( 0 ).getTermList().iterator();

        while( i.hasNext() )
        {
            final Term term        = (Term)i.next();
            final Operator op      = term.getOperator();
            final String attribute = term.getAttribute();

            if( op == Operator.CONTAINSALL )
            {
                // The term's value is split with Operator.splitOperand; more than one resulting
                // value fails, while a single value passes.
                if( Operator.splitOperand( term.getValue() ).size() > 1 )
                {
                    return attribute + " is trying to pass multiple values with the " + Operator.CONTAINSALL + " Operator.";
                }
            }
        }



        return "";


    } // end of validateMatch()

    /**
     * Throws IllegalArgumentException carrying the message under a fixed prefix, and returns
     * normally only when validateMatch's result is blank.
     */
    public static void checkMatch( final Match m )
    {
        final String rc = validateMatch( m );

        if( StringCheck.isStringBlank( rc ) == false )
        {
            throw new IllegalArgumentException( "Match expression is badly formed: " + rc );
        }

    } // end of checkMatch()

    /**
     * Allows at most one StudyDate term per operator among GREATEREQUAL, LESSEQUAL and EQUALS, so
     * one lower bound plus one upper bound passes; any other operator on StudyDate fails at the
     * first such term.
     */
    private static String validateStudyDateTerms( final Match m )
    {
        // Need to check that we have zero or one each of StudyDate term

        final Term[] dateTerms = new Term[3];

        Clause c = m.getClause( 0 );

        Iterator i = c.getTermList().iterator();

        while( i.hasNext() )
        {
            final Term term = (Term)i.next();

            if( term.getAttribute().equals( DicomAttribute.StudyDate.getName() ) == false ) continue;

            // Slot 0 of dateTerms records a GREATEREQUAL term, slot 1 LESSEQUAL and slot 2 EQUALS;
            // a filled slot means a repeat, e.g. a second GREATEREQUAL StudyDate term returns
            // MSG_STUDY_DATE_GREATER.
            if( term.getOperator() == Operator.GREATEREQUAL )
            {
                if( dateTerms[0] != null )
                {
                    return MSG_STUDY_DATE_GREATER;
                }
                dateTerms[0] = term;
                continue;
            }
            if( term.getOperator() == Operator.LESSEQUAL )
            {
                if( dateTerms[1] != null )
                {
                    return MSG_STUDY_DATE_LESS;
                }
                dateTerms[1] = term;
                continue;
            }
            if( term.getOperator() == Operator.EQUALS )
            {
                if( dateTerms[2] != null )
                {
                    return MSG_STUDY_DATE_EQUAL;
                }
                dateTerms[2] = term;
                continue;
            }

            // Reached only when the StudyDate term's operator matched none of the three branches
            // above, each of which returns or continues.
            return "Study date term expects "
                   + Operator.GREATEREQUAL.getName()
                   + " or "
                   + Operator.LESSEQUAL.getName()
                   + " got "
                   + term.getOperator().getName();

        }

        return "";

    } // end of validateStudyDateTerms()

    /**
     * Adds the terms to one new Clause in array order, then adds that clause to a new Match; a
     * null array throws NullPointerException at terms.length.
     */
    public static Match buildMatch( final Term[] terms )
    {
        // Build a match from terms

        final Match match = new Match();

        final Clause clause = new Clause();

        for( int i = 0; i < terms.length; ++i )
        {
            final Term t = terms[i];

            clause.addTerm( t );
        }

        match.addClause( clause );

        return match;

    } // end of buildMatch()

} // end of MatchValidator
