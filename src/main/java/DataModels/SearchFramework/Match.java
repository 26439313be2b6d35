package DataModels.SearchFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * class that represents a Match. Match is a disjunction of one or
 * more Clauses.  Each Clause is represented by a Clause object.
 *
 *
 */
public class Match
{
   /**
    * Holds Clause objects built by addClause, not the ones callers pass in.
    */
   private final List mClauseList = new ArrayList();

   /**
    * creates empty Match
    */
   public Match()
   {
   }

   /**
    * makes a copy of a Match object
    * @param match
    */
   public Match( final Match match )
   {
      for ( final Iterator iter = match.clauseIterator(); iter.hasNext(); )
      {
         addClause( ( Clause ) iter.next() );
      }
   }

   /**
    * makes a Match out of elements of a supplied list.  The list
    * must contain objects of type Clause (or subtypes of Clause).
    */
   public Match( final List clauses )
   {
      for ( final Iterator iter = clauses.iterator(); iter.hasNext(); )
      {
         addClause( ( Clause ) iter.next() );
      }
   }

   /**
    * creates Match consisting of a single Clause
    */
   public Match( final Clause clause )
   {
      addClause( clause );
   }

   /**
    * adds supplied Clause to the Match
    *
    * @param clause
    */
   public void addClause( final Clause clause )
   {
      // The Clause copy constructor also rebuilds every Term, so this Match owns its whole clause
      // and term tree.
      mClauseList.add( new Clause( clause ) );
   }

   /**
    * gets the Iterator that will iterate over all Clauses in this Match
    *
    * @return an Iterator over all the Clause in this Match
    */
   public Iterator clauseIterator()
   {
      return mClauseList.iterator();
   }

   /**
    * Get the number of Clauses that were added to this Match.
    *
    * @return number of stored Clauses
    * @see #addClause(Clause)
    */
   public int getNumberOfClauses()
   {
      return mClauseList.size();
   }

   /**
    * Get the Clause that is located at supplied index, provided that
    * the Clause was previously added to this Match.
    *
    * @param clauseIndex index of a Clause being retrieved.
    * @return Clause that is currently stored in the list at given index.
    * @see #addClause(Clause)
    * @see #getNumberOfClauses()
    */
   public Clause getClause( final int clauseIndex )
   {
      return ( Clause ) mClauseList.get( clauseIndex );
   }

   /**
    * Returns an immutable List view of all the Clauses in this Match.
    */
   public List getClauseList()
   {
      // Read-only for callers, but later addClause or setClauseList calls show through it.
      return Collections.unmodifiableList( mClauseList );
   }

   /**
    * Sets this Match's clause list to the given clause list, replacing all previous clauses.
    */
   public void setClauseList( final List clauseList )
   {
      // The old clauses are dropped before the new ones are cast. A non-Clause element throws,
      // leaving only the clauses added before it.
      mClauseList.clear();
      for ( final Iterator iter = clauseList.iterator(); iter.hasNext(); )
      {
         addClause( ( Clause ) iter.next() );
      }
   }

   /**
    * Convenience method for setClauseList( collection of 1 clause ).
    */
   public void setClauseList( final Clause clause )
   {
      // Replaces everything with a single copy of the given Clause.
      mClauseList.clear();
      addClause( clause );
   }


   /**
    * returns true if clause is satisfied. Returns false otherwise.
    */
   public boolean isSatisfied( final OperandLookup opLookup )
   {
      // Disjunction: returns on the first satisfied Clause. An empty Match has no Clause to
      // satisfy, so it is false, unlike an empty Clause.
      for ( final Iterator iter = clauseIterator(); iter.hasNext(); )
      {
         if ( ( ( Clause ) iter.next() ).isSatisfied( opLookup ) )
         {
            return true;
         }
      }
      return false;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      final StringBuffer sb = new StringBuffer();
      // Object.toString gives the class name and identity hash code before the clause list.
      sb.append( super.toString() );
      sb.append( " clauses:\n" );

      for ( final Iterator it = mClauseList.iterator(); it.hasNext(); )
      {
         final Clause clause = ( Clause ) it.next();
         sb.append( clause.toString() );
         sb.append( "\n" );
      }

      return sb.toString();
   }
}
