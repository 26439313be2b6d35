/*
 * Builds readable debug strings for objects, arrays, lists, sets and maps through static methods.
 * The Vector, HashSet and Hashtable overloads only forward to the general List, Set and Map
 * routines. Arrays, lists and sets share objectToString, so null elements and empty strings show
 * as markers instead of blank text. Null and empty containers give a fixed marker string rather
 * than brackets, and elements are joined by a separator that defaults to a vertical bar.
 */
package StringUtilities;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Useful static string routines.
 */
public class ToString {

    private static final String mDefaultSeparator = "|";

    /**
     * toString of object including the object hash code.
     *
     * @param o              object to toString
     * @param b_className    if true include the full classname
     * @param optional_extra extra text appended after the hash code, if not null
     */
    public static String object( Object o, boolean b_className, String optional_extra ) {
        // Calls getClass first, so a null o throws NullPointerException.
        String name = o.getClass().getName();

        if ( !b_className ) {
            // Keeps the text after the last dot, so java.util.HashMap becomes HashMap; with no
            // dot, lastIndexOf gives -1 and the whole name is kept.
            name = name.substring( name.lastIndexOf( '.' ) + 1 );
        }

        StringBuffer sb = new StringBuffer( "<" ).append( name ).append( "@" );
        // identityHashCode ignores any overridden hashCode, so two equal but distinct objects
        // still print different ids.
        sb.append( Integer.toHexString( System.identityHashCode( o ) ) );

        if ( optional_extra != null ) {
            sb.append( ": " ).append( optional_extra );
        }
        sb.append( ">" );
        return sb.toString();
    }

    /**
     * Pretty print a vector using the default separator.
     *
     * @param v Vector to print
     */
    public static String vector( Vector v ) {
        return list( v, mDefaultSeparator );
    }

    public static String vector( Vector v, String separator ) {
        return list( v, separator );
    }


    public static String hashtable( Hashtable hash ) {
        return map( hash );
    }

    public static String hashSet( HashSet v, String separator ) {
        return set( v, separator );
    }

    public static String array( Object[] array ) {
        return array( array, mDefaultSeparator );
    }

    public static String array( Object[] array, String separator ) {
        // Null and zero-length arrays give distinct markers rather than "[]", so callers can tell
        // the cases apart.
        if ( array == null ) {
            return "(null array)";
        } else if ( array.length == 0 ) {
            return "(empty array)";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append( "[" );
            for ( int i = 0; i < array.length; i++ ) {
                // Each element gets its index as a prefix, so {"a", null} prints as
                // [0:a|1:(null)].
                sb.append( i ).append( ":" ).append( objectToString( array[ i ] ) );
                if ( i != array.length - 1 ) {
                    sb.append( separator );
                }
            }
            sb.append( "]" );
            return sb.toString();
        }
    }

    public static String list( List v ) {
        return list( v, mDefaultSeparator );
    }

    public static String list( List l, String separator ) {
        return list( l, separator, true );
    }

    /**
     * With withIndex false, both the brackets and the index prefixes are dropped, so ["x","y"]
     * with separator ", " gives x, y.
     */
    public static String list( List l, String separator, boolean withIndex ) {
        if ( null == l ) {
            return ( "(null list)" );
        } else if ( 0 == l.size() ) {
            return ( "(empty list)" );
        } else {
            StringBuffer sb = new StringBuffer( 4096 );

            if ( withIndex ) {
                sb.append( "[" );
            }
            // Elements are read by position with get(i), so each call costs whatever random access
            // costs for that List type.
            int size = l.size();
            for ( int i = 0; i < size; i++ ) {
                if ( withIndex ) {
                    sb.append( i ).append( ":" );
                }
                sb.append( objectToString( l.get( i ) ) );
                if ( i != size - 1 ) {
                    sb.append( separator );
                }
            }
            if ( withIndex ) {
                sb.append( "]" );
            }

            return ( sb.toString() );
        }
    }


    public static String set( Set s ) {
        return set( s, mDefaultSeparator );
    }

    public static String set( Set s, String separator ) {
        if ( null == s ) {
            return ( "(null set)" );
        } else if ( 0 == s.size() ) {
            return ( "(empty set)" );
        } else {
            StringBuffer sb = new StringBuffer( 4096 );

            sb.append( "[" );
            // Order follows the set's iterator, so a HashSet prints in no fixed order; checking
            // hasNext after next decides whether a separator follows.
            Iterator it = s.iterator();
            while ( it.hasNext() ) {
                sb.append( objectToString( it.next() ) );
                if ( it.hasNext() ) {
                    sb.append( separator );
                }
            }
            sb.append( "]" );

            return ( sb.toString() );
        }
    }

    /*
     *  Pretty print a map.
     */
    public static String map( Map hash ) {
        // Unlike the other routines, keys and values are appended directly, so a null prints as
        // null and an empty string prints as nothing. Each entry sits on its own line between
        // brackets, so {a=1} gives "[", "a = 1", "]" on three lines.
        if ( null == hash ) {
            return ( "(null map)" );
        } else if ( 0 == hash.size() ) {
            return ( "(empty map)" );
        } else {
            StringBuffer sb = new StringBuffer( 4096 );

            sb.append( "[\n" );
            Iterator iter = hash.entrySet().iterator();
            while ( iter.hasNext() ) {
                Map.Entry entry = ( Map.Entry ) iter.next();
                sb.append( entry.getKey() ).append( " = " ).append( entry.getValue() ).append( "\n" );
            }
            sb.append( "]" );
            return ( sb.toString() );
        }
    }

    public static String hash( Hashtable hash ) {
        return map( hash );
    }

    /**
     * Null safe toString method and trap empty String.
     */
    private static String objectToString( Object input ) {
        // "".equals(input) is true only for an empty String; other objects whose toString is empty
        // still print as blank.
        if ( input == null ) {
            return "(null)";
        } else if ( "".equals( input ) ) {
            return "(empty string)";
        } else {
            return input.toString();
        }
    }
}
