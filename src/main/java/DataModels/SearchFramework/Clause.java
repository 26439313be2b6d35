package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * class that represents clause of a Match.  Clause is a conjunction
 * of one or more terms.  Each term is represented by a Term object.
 *
 *
 */
public class Clause
{
    /**
     * Holds Term objects built by addTerm from the supplied ones, not the supplied objects
     * themselves.
     */
    private final List mTermList = new ArrayList();

    /**
     * creates empty Clause
     */
    public Clause()
    {
    }

    /**
     * make a copy of a clause
     */
    public Clause( final Clause clause )
    {
        // Goes through addTerm, so every Term is rebuilt and the two Clauses never share a list.
        for ( final Iterator iter = clause.termIterator(); iter.hasNext(); )
        {
            addTerm( ( Term ) iter.next() );
        }
    }


    /**
     * makes a Clause out of elements of a supplied list.  The list
     * must contain objects of type Term (or subtypes of Term).
     */
    public Clause( final List terms )
    {
        for ( final Iterator iter = terms.iterator(); iter.hasNext(); )
        {
            // Each element is cast to Term; a non-Term element throws ClassCastException and the
            // constructor fails.
            addTerm( ( Term ) iter.next() );
        }
    }

    /**
     * creates Clause consisting of a single Term
     */
    public Clause( final Term term )
    {
        addTerm( term );
    }

    /**
     * adds supplied Term to the Clause
     */
    public void addTerm( final Term term )
    {
        mTermList.add( new Term( term ) );
    }

    /**
     * gets the Iterator that will iterate over all Terms in this Clause
     */
    public Iterator termIterator()
    {
        return mTermList.iterator();
    }

    public int getNumberOfTerms()
    {
        return mTermList.size();
    }

    public Term getTerm( final int i )
    {
        return ( Term ) mTermList.get( i );
    }

    /**
     * Returns an immutable List view of all the Terms in this Clause.
     */
    public List getTermList()
    {
        // Read-only for callers, but it is a view: later addTerm calls show through it.
        return Collections.unmodifiableList( mTermList );
    }

    /**
     * returns true if all terms are satisfied. Returns false otherwise.
     */
    public boolean isSatisfied( final OperandLookup opLookup )
    {
        // Conjunction: stops at the first unsatisfied Term. An empty Clause has no Term to fail,
        // so it is satisfied.
        for ( final Iterator iter = termIterator(); iter.hasNext(); )
        {
            if ( !( ( Term ) iter.next() ).isSatisfied( opLookup ) )
            {
                return false;
            }
        }
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append( super.toString() );
        sb.append( " terms:\n" );

        for ( final Iterator it = mTermList.iterator(); it.hasNext(); )
        {
            final Term term = ( Term ) it.next();
            sb.append( term.toString() );
            sb.append( "\n" );
        }

        return sb.toString();
    }
}
