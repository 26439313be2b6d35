/*
 * Turns a Match tree into the text of an SQL WHERE expression. toSql(Match) joins clause strings
 * with "or", toSql(Clause) joins term strings with "and", and toSql(Term) resolves a column name
 * and a value class, then passes the operator to one of the private builders. Subclasses supply
 * the attribute-to-Column mapping and the value classes by overriding getColumn and
 * getColumnValueClass. The base versions map no columns and treat every value as a String. String
 * comparisons lower-case both the column and the operand, while date comparisons put the value's
 * toString text into the SQL unchanged.
 */
package DataModels.SearchFramework;

import Databases.Column;

import LandeNor.DebugManager;

import StringUtilities.StringEscape;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *	A base class to convert Match object to an SQL query.
 */

public class MatchConvertor
{
   /**
    * When true, mapped columns are written with Column.getFullName(), otherwise with getName();
    * the choice is fixed at construction.
    */
   private final boolean mFullColumnNames;

   public MatchConvertor()
   {
      // The public default writes short column names; only subclasses can ask for full ones.
      this( false );
   }

   protected MatchConvertor( final boolean fullColumnNames )
   {
      mFullColumnNames = fullColumnNames;
   }


   /**
	 *	converts the Match to an SQL expression.
	 */
	public String toSql( final Match match )
	{
		final StringBuffer sql = new StringBuffer();
      // Parentheses are added only when there are two or more clauses, so a single clause comes
      // out bare; clauses "a" and "b" give "( a ) or ( b )". A Match with no clauses gives an
      // empty string.
      final boolean hasMultipleClauses = match.getNumberOfClauses() > 1;

      for ( final Iterator iter = match.clauseIterator(); iter.hasNext(); )
      {
         final String clauseString = toSql( (Clause) iter.next() );
         if ( hasMultipleClauses )
         {
            sql.append( "( " );
            sql.append( clauseString );
            sql.append( " )" );
         }
			else
			{
				sql.append( clauseString );
			}

			// The separator goes only between items, never after the last one.
			if ( iter.hasNext() )
			{
				sql.append( " or " );
			}
      } // end for clauses

		return sql.toString();
	}


   /**
	 *	converts the Clause to an SQL expression.
	 */
	public String toSql( final Clause clause )
	{
		final StringBuffer sql = new StringBuffer();
      // Same bracketing rule as for clauses: terms x and y give "( x ) and ( y )", and a single
      // term x gives x alone.
      final boolean hasMultipleTerms = clause.getNumberOfTerms() > 1;

		for ( final Iterator iter = clause.termIterator(); iter.hasNext(); )
      {
			final String termString = toSql( (Term) iter.next() );
			if ( hasMultipleTerms )
         {
				sql.append( "( " );
				sql.append( termString );
				sql.append( " )" );
			}
			else
			{
				sql.append( termString );
			}

			if ( iter.hasNext() )
			{
				sql.append( " and " );
			}
      } // end for terms

		return sql.toString();
	}


	/**
	 *	looks up a Column which corresponds to the passed in attribute
	 */
   protected Column getColumn( final String attribute )
   {
      // The base mapping knows no columns, so getColumnName logs a warning and falls back to the
      // attribute name; subclasses override this to map attributes.
      return null;
   }


   /**
    * return the Java class associated to the value type of the attribute
    *
    * @param phrase
    * @return Class
    */
   protected Class getColumnValueClass( final String phrase )
   {
      // Every attribute is typed String here, so toSql(Term) takes the string branch unless a
      // subclass reports a date or time class.
      return String.class;
   }


   /**
    * converts a Term to an SQL expression.
    */
   public String toSql( final Term term )
   {
      final Operator operator = term.getOperator();
      // TRUE is tested before any column lookup, so a TRUE term needs no mapped attribute and
      // yields "1 = 1".
      if ( Operator.TRUE == operator )
      {
         return trueToSql();
      }

      final String columnName = getColumnName( term );
      final Class valueClass = getColumnValueClass( term.getAttribute() );
      // Timestamp and java.util.Date both become a Timestamp, and java.sql.Date and java.sql.Time
      // are rebuilt from the same millisecond value, so each class's own toString form (full
      // timestamp, date only, or time only) is what lands in the SQL.
      if ( valueClass == Timestamp.class || valueClass == java.util.Date.class )
      {
         return toSql( operator, columnName, new Timestamp( term.getValueAsDate().getTime() ) );
      }
      else if ( valueClass == java.sql.Date.class )
      {
         return toSql( operator, columnName, new java.sql.Date( term.getValueAsDate().getTime() ) );
      }
      else if ( valueClass == java.sql.Time.class )
      {
         return toSql( operator, columnName, new java.sql.Time( term.getValueAsDate().getTime() ) );
      }
      else if ( valueClass == String.class )
      {
         return toSql( operator, columnName, term.getValue() );
      }
      else
      {
         // Any other reported class, such as a numeric type, is rejected here instead of being
         // quoted as text.
         throw new IllegalArgumentException( "Unsupported value type " + valueClass + " for term " + term );
      }
   }

	/**
	 * Conversion to the SQL WHERE clause for the given operator and values.
	 *
	 * @param operator
	 * @param columnName
	 * @param value  - The threshold date/timestamp.
	 * @return
	 */
	public String toSql( final Operator operator, final String columnName, final java.util.Date value )
	{
		// Date values accept only TRUE, EQUALS and the four ordering operators; text operators
		// such as BEGINS reach the exception below.
		if ( Operator.TRUE == operator )
		{
			return trueToSql();
		}
		else if ( Operator.EQUALS == operator )
		{
			return equalsToSql( columnName, value );
		}
		else if ( Operator.LESSEQUAL == operator )
		{
			return lessEqualToSql( columnName, value );
		}
		else if ( Operator.LESS == operator )
		{
			return lessToSql( columnName, value );
		}
		else if ( Operator.GREATEREQUAL == operator )
		{
			return greaterEqualToSql( columnName, value );
		}
		else if ( Operator.GREATER == operator )
		{
			return greaterToSql( columnName, value );
		}

		throw new UnsupportedOperationException( "Unsupported operator: " + operator );
	}

	/**
	 * Conversion to the SQL WHERE clause for the given operator and values.
	 *
	 * @param operator
	 * @param columnName
	 * @param operand  - the operand string of the term.
	 * @return
	 */
   public String toSql( final Operator operator, final String columnName, final String operand )
   {
      // Operators are matched by identity, which works because each constant in Operator is a
      // single shared instance. An unregistered operator made by createNoLogicOperator reaches the
      // exception at the end.
      if ( Operator.TRUE == operator )
      {
         return trueToSql();
      }
      else if ( Operator.EQUALS == operator )
      {
         return equalsToSql( columnName, operand );
      }
      else if ( Operator.CONTAINSALL == operator )
      {
         return containsAllToSql( columnName, operand );
      }
		else if ( Operator.CONTAINSANY == operator )
		{
			return containsAnyToSql( columnName, operand );
		}
		else if ( Operator.CONTAINSNONE == operator )
		{
			return containsNoneToSql( columnName, operand);
		}
		else if ( Operator.BEGINS == operator )
		{
			return beginsToSql( columnName, operand );
		}
		else if ( Operator.LESSEQUAL == operator )
		{
			return lessEqualToSql( columnName, operand );
		}
		else if ( Operator.LESS == operator )
		{
			return lessToSql( columnName, operand );
		}
		else if ( Operator.GREATEREQUAL == operator )
		{
			return greaterEqualToSql( columnName, operand );
		}
		else if ( Operator.GREATER == operator )
		{
			return greaterToSql( columnName, operand );
		}
      else if ( Operator.SIMPLE_MATCH == operator )
      {
         return simpleMatch( columnName, operand );
      }
      else if ( Operator.EXACTLYIN == operator )
      {
         return exactlyInToSql( columnName, operand );
      }

      throw new UnsupportedOperationException( "Unsupported operator: " + operator );
   }

	private String trueToSql()
   {
		return "1 = 1";
	}

	private String equalsToSql( final String columnName, final String operand )
   {
		// The operand is trimmed and both sides are lower-cased, so an operand of "  Smith "
		// matches a column value "SMITH". The operand goes through StringEscape.escapeSql before
		// it is quoted.
		return "lower( " + columnName + " ) = '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "'";
	}

	private String equalsToSql( final String columnName, final java.util.Date value )
	{
		// Date forms use the bare column with no lower() and quote the value's toString text.
		return columnName + " = '" + value.toString() + "'";
	}

	private String containsAllToSql( final String columnName, final String operand )
   {
		return containsToSql( "and", columnName, operand );
	}

	private String containsToSql( final String logicalOperator, final String columnName, final String pharse )
	{

		final StringBuffer statement = new StringBuffer();
		// The phrase is lower-cased before splitting, and splitOperand returns a set, so repeated
		// tokens give one condition and the output order follows the set rather than the input.
		// Each token becomes "( lower( col ) like '%token%' )", joined by the logical operator;
		// with "and" and tokens a and b the result is "( lower( col ) like '%a%' ) and ( lower(
		// col ) like '%b%' )", in either order. An operand with no tokens yields an empty string.
		final Set operands = Operator.splitOperand( pharse.toLowerCase() );
		for ( final Iterator iter = operands.iterator(); iter.hasNext(); )
		{
			final String phrase = ( String )(iter.next());
			statement.append( "( " );
			statement.append( "lower( " ).append( columnName.trim() ).append( " )" );
			statement.append( " like '%" ).append( StringEscape.escapeSql( phrase.trim() ) ).append( "%'" );
			statement.append( " )" );
			if ( iter.hasNext() )
			{
				statement.append( " " ).append( logicalOperator ).append( " " );
			}
		}
		return statement.toString();
	}

	private String containsAnyToSql( final String columnName, final String operand )
   {
		return containsToSql( "or", columnName, operand );
	}

	private String containsNoneToSql( final String columnName, final String operand )
   {
		// This negates the or-joined form, so a row passes only if it contains none of the tokens.
		return "not ( " + containsAnyToSql( columnName, operand ) + " )";
	}

	private String beginsToSql( final String columnName, final String operand )
   {
		// Prefix test: the trimmed, lower-cased operand is followed by "%" inside the like
		// pattern.
		return "lower( " + columnName + " ) like '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "%'";
	}

	private String lessEqualToSql( final String columnName, final String operand )
   {
		// The lower-cased column text is compared with the lower-cased operand, so the result
		// follows the database's string ordering, not numeric order.
		return "lower( " + columnName + " ) <= '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "'";
	}

	private String lessEqualToSql( final String columnName, final java.util.Date value )
	{
		return columnName + " <= '" + value.toString() + "'";
	}

	private String lessToSql( final String columnName, final String operand )
   {
		return "lower( " + columnName + " ) < '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "'";
	}

	private String lessToSql( final String columnName, final java.util.Date value )
	{
		return columnName + " < '" + value.toString() + "'";
	}

	private String greaterEqualToSql( final String columnName, final String operand )
   {
		return "lower( " + columnName + " ) >= '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "'";
	}

	private String greaterEqualToSql( final String columnName, final java.util.Date value )
	{
		return columnName + " >= '" + value.toString() + "'";
	}

	private String greaterToSql( final String columnName, final String operand )
   {
		return "lower( " + columnName + " ) > '" + StringEscape.escapeSql( operand.trim().toLowerCase() ) + "'";
	}

	private String greaterToSql( final String columnName, final java.util.Date value )
	{
		return columnName + " > '" + value.toString() + "'";
	}

	protected String simpleMatch( final String columnName, final String operand )
	{
		// The pattern from convertSimpleMatchValue is lower-cased and paired with ESCAPE '\',
		// which makes the backslashes it inserts mark literal characters.
		return "lower( " + columnName + " ) like '" + convertSimpleMatchValue(operand).toLowerCase() + "' ESCAPE '\\'";
	}

	protected String convertSimpleMatchValue( final String value )
	{
		final StringBuffer symbol = new StringBuffer( 100 );

		// Each token is a lone "*", a lone "?" or literal text, and the wildcards become SQL "%"
		// and "_". For example, "ab*c?" gives the tokens "ab", "*", "c" and "?", and the pattern
		// "ab%c_".
		final List tokens = Operator.tokenizeSimpleMatch( value );
		for ( final Iterator it = tokens.iterator(); it.hasNext(); )
		{
			final String token = ( String )( it.next() );
			if ( token.equals( "*" ) )
			{
				symbol.append( "%" );
			}
			else if ( token.equals( "?" ) )
			{
				symbol.append( "_" );
			}
			else
			{
				// Literal tokens first lose their simple-match escapes and then get pattern
				// escaping for _, %, [, ] and backslash. The order matters: a user's escaped "*"
				// becomes a plain "*" and is never turned into "%".
				String t = Operator.unescapeForSimpleMatch( token );

				// we need to provide our own escaping here as we are using the '\' character in the ESCAPE clause
				t = StringEscape.escapeCharacters( t, "_%[]\\", '\\' );

				// escape the string for use in SQL strings
				t = StringEscape.escapeSql( t );
				symbol.append( t );
			}
		}

		// The tokenizer already trimmed each token, so "a * b" comes out as "a%b"; this final trim
		// only affects the pattern as a whole.
		return symbol.toString().trim();
	}

   private String exactlyInToSql( final String columnName, final String operand )
   {
      // Unlike the other string builders, this one lower-cases neither the column nor the tokens.
      // Duplicate tokens collapse because they are held in a set; tokens x and y give "col IN
      // ('x', 'y' )".
      final Set tokens = Operator.splitOperand( operand );

      final StringBuffer buffer = new StringBuffer();
      buffer.append( columnName );
      buffer.append( " IN (" );
      for ( final Iterator iter = tokens.iterator(); iter.hasNext(); )
      {
         final String token = (String) iter.next();

         buffer.append( "'" );
         buffer.append( StringEscape.escapeSql( token ) );
         buffer.append( "'" );
         if ( iter.hasNext() )
         {
            buffer.append( ", " );
         }
      }
      buffer.append( " )" );

      return buffer.toString();
   }

   private String getColumnName( final Term term )
   {
      // A mapped column's name is chosen by mFullColumnNames. For an unmapped attribute a warning
      // is printed through DebugManager, and the attribute text itself is used as the column name.
      final Column column = getColumn( term.getAttribute() );
      if ( column != null )
      {
         return mFullColumnNames ? column.getFullName() : column.getName();
      }
      else
      {
         DebugManager.getDefault().printWarning( "Unmapped model property: " + term.getAttribute() );
         return term.getAttribute();
      }
   }
}
