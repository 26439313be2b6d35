/*
 * Fixed set of query operators, each a single anonymous subclass that registers itself by name in
 * a static map and implements isTrue to test an attribute value against an operand in memory.
 * fromString and createNoLogicOperator look names up in that map, and MatchConvertor compares
 * these same instances by identity to choose SQL. Static helpers split quoted operand lists and
 * tokenize and escape simple-match patterns, in which '*' and '?' are wildcards and '\' marks the
 * next character as literal.
 */
package DataModels.SearchFramework;

import StringUtilities.SplitQuoted;
import StringUtilities.StringEscape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the type of operator used to query an Attribute
 */

public abstract class Operator
{
    /**
     * Filled by the private constructor as each constant is created. It must be declared above the
     * constants because static initializers run in textual order; otherwise the map would still be
     * null when the first constant tries to register.
     */
    private static Map mNameMap = new HashMap();

    public static final Operator TRUE = new Operator( "True" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return true;
        }
    };

    public static final Operator EQUALS = new Operator( "Equals" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            // Both sides are trimmed and compared case-insensitively, so " ab" equals "AB ".
            return value.trim().equalsIgnoreCase( operand.trim() );
        }
    };

    public static final Operator CONTAINSALL = new Operator( "Contains" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            final String lowerValue = value.toLowerCase();
            // Each token from splitOperand on the lower-cased operand must appear as a substring
            // of the lower-cased value; with the tokens "ct" and "chest", the value "Chest CT" is
            // true. A token need not be a whole word: "est" matches "Chest". No tokens gives true.
            final Set operands = splitOperand( operand.toLowerCase() );
            for ( final Iterator iter = operands.iterator(); iter.hasNext(); )
            {
                if ( !containsWord( lowerValue, ( String ) iter.next() ) )
                {
                    return false;
                }
            }
            return true;
        }
    };

    public static final Operator CONTAINSANY = new Operator( "ContainsAny" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            final String lowerValue = value.toLowerCase();
            // Returns true as soon as one token is a substring. No tokens gives false, which makes
            // CONTAINSNONE true for such an operand.
            final Set operands = splitOperand( operand.toLowerCase() );
            for ( final Iterator iter = operands.iterator(); iter.hasNext(); )
            {
                if ( containsWord( lowerValue, ( String ) iter.next() ) )
                {
                    return true;
                }
            }
            return false;
        }
    };

    public static final Operator CONTAINSNONE = new Operator( "ContainsNone" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return !CONTAINSANY.isTrue( value, operand );
        }
    };

    public static final Operator BEGINS = new Operator( "Begins" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return value.trim().toLowerCase().startsWith( operand.trim().toLowerCase() );
        }
    };

    public static final Operator LESSEQUAL = new Operator( "LessEqual" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            // Plain String.compareTo is case-sensitive and untrimmed, so "B" is less than "a"
            // (code 66 against 97). The three operators below follow the same rule.
            return value.compareTo( operand ) <= 0;
        }
    };

    public static final Operator LESS = new Operator( "Less" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return value.compareTo( operand ) < 0;
        }
    };

    public static final Operator GREATEREQUAL = new Operator( "GreaterEqual" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return value.compareTo( operand ) >= 0;
        }
    };

    public static final Operator GREATER = new Operator( "Greater" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            return value.compareTo( operand ) > 0;
        }
    };

    public static final Operator SIMPLE_MATCH = new Operator( "SimpleMatch" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            throw new UnsupportedOperationException( "SIMPLE_MATCH operator not implemented" );
        }
    };

    public static final Operator EXACTLYIN = new Operator( "ExactlyIn" )
    {
        public boolean isTrue( final String value, final String operand )
        {
            throw new UnsupportedOperationException( "EXACTLYIN operator not implemented" );
        }
    };

    /**
     * Serves as the registry key and as the toString text.
     */
    private String mName;

    /**
     * returns the registered Operator with the given name, or an unregistered
     * Operator of that name that is never true
     */
    static public Operator createNoLogicOperator( final String name )
    {
        // A registered name returns the shared constant. Any other name gets a fresh, unregistered
        // operator whose isTrue always returns false, so callers never receive null. Repeated
        // calls with the same unknown name give distinct instances, and MatchConvertor's identity
        // checks recognise none of them.
        Operator op = ( Operator ) mNameMap.get( name );
        if ( op != null )
        {
            return op;
        }
        else
        {
            return new Operator( name, false )
            {
                public boolean isTrue( final String value, final String operand )
                {
                    return false;
                }
            };
        }
    }

    /**
     * Passing false keeps one-off operators out of the registry. Registering a name a second time
     * replaces the earlier map entry.
     */
    private Operator( final String name, final boolean storeInMap )
    {
        mName = name;
        if ( storeInMap )
        {
            mNameMap.put( name, this );
        }
    }

    private Operator( final String name )
    {
        this( name, true );
    }

    public String getName()
    {
        return mName;
    }

    public String toString()
    {
        return getName();
    }

    /**
     * retrieves a static Operator object that corresponds to the given operator name
     *
     * @param name of the operator
     * @return operator corresponding to the name
     */
    public static Operator fromString( final String name )
    {
        // Returns null for a name that was never registered, including names passed only to
        // createNoLogicOperator.
        return ( Operator ) mNameMap.get( name );
    }

    /**
     * determines if the value of an Attribute meets the criteria of the Operand in a particular Term
     *
     * @param value   of an Attribute
     * @param operand associated with the Operator in a Term
     */
    public abstract boolean isTrue( String value, String operand );


    static public Set splitOperand( final String operand )
    {
        // Splits using '"' as the quote character. Wrapping the result in a HashSet drops
        // duplicate tokens and loses their order.
        final SplitQuoted sq = new SplitQuoted( '\"' );
        return new HashSet( sq.split( operand ) );
    }

    static public String joinOperand( final List operands )
    {
        final StringBuffer sb = new StringBuffer();
        for ( final Iterator it = operands.iterator(); it.hasNext(); )
        {
            // Each operand is wrapped in double quotes and separated by one space, so a and b c
            // give "a" "b c".
            sb.append( "\"" + it.next() + "\"" );
            if ( it.hasNext() )
            {
                sb.append( " " );
            }
        }
        return new String( sb );
    }

    private static boolean containsWord( final String value, final String word )
    {
        // This is a substring test, and a null value never contains anything.
        return ( ( value != null ) && ( value.indexOf( word ) >= 0 ) );
    }

    static public List tokenizeSimpleMatch( final String value )
    {
        return new SimpleMatchTokenizer( value ).getTokens();
    }

    static public String escapeForSimpleMatch( final String value )
    {
        // Escapes backslash, '*' and '?' with '\' as the escape character; unescapeForSimpleMatch
        // reverses this with the same set of characters.
        return StringEscape.escapeCharacters( value, "\\*?", '\\' );
    }

    static public String unescapeForSimpleMatch( final String value )
    {
        return StringEscape.unescapeCharacters( value, "\\*?", '\\' );
    }

    /**
     * simple tokenizer class: splits a simple match pattern into literal
     * tokens and single '*' or '?' wildcard tokens
     */
    static private class SimpleMatchTokenizer
    {
        /**
         * Index of the next unread character in mInputString.
         */
        private int mPosition = 0;
        private final String mInputString;
        private List mTokens = new ArrayList( 100 );
        /**
         * Holds the literal token being built; it is null when no token is open.
         */
        private StringBuffer mCurrentToken;

        private SimpleMatchTokenizer( final String value )
        {
            mInputString = value;
        }

        public List getTokens()
        {
            // Empty input returns the empty list at once, before the loop.
            if ( mInputString.length() == 0 )
            {
                return mTokens;
            }

            while ( true )
            {
                if ( mPosition >= mInputString.length() )
                {
                    endPreviousToken();
                    break;
                }
                else
                {
                    switch ( getCurrentChar() )
                    {
                        case '*':
                        case '?':
                        {
                            // A wildcard closes any open literal, is stored as its own
                            // one-character token and is closed at once, so "a*b" gives "a", "*",
                            // "b".
                            endPreviousToken();
                            addToCurrentToken( getCurrentChar() );
                            ++mPosition;
                            endPreviousToken();
                            break;
                        }
                        case '\\':
                        {
                            // A backslash and the character after it are copied into the literal
                            // together, so "\*" stays literal text instead of becoming a wildcard.
                            // If a backslash is the last character, the second getCurrentChar
                            // throws IllegalStateException.
                            addToCurrentToken( getCurrentChar() );
                            ++mPosition;
                            addToCurrentToken( getCurrentChar() );
                            ++mPosition;
                            break;
                        }
                        default:
                            addToCurrentToken( getCurrentChar() );
                            ++mPosition;
                    }
                }
            }
            return mTokens;
        }

        public char getCurrentChar()
        {
            if ( mPosition < mInputString.length() )
            {
                return mInputString.charAt( mPosition );
            }
            else
            {
                // Only reachable when the input ends right after a backslash.
                throw new IllegalStateException( "Bad String" );
            }
        }

        public void addToCurrentToken( final char c )
        {
            if ( mCurrentToken == null )
            {
                mCurrentToken = new StringBuffer();
            }
            mCurrentToken.append( c );
        }

        public void endPreviousToken()
        {
            if ( mCurrentToken != null )
            {
                // Tokens are trimmed when they are closed, so a literal made only of spaces
                // becomes an empty-string token.
                mTokens.add( new String( mCurrentToken ).trim() );
            }
            mCurrentToken = null;
        }
    }
}
