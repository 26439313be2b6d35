package DataModels.SearchFramework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * class that represents a term of a Clause: an attribute, an Operator and
 * the operand (value) that the attribute is compared with.
 */
public class Term
{
    /**
     * format of the value of a Term built from a Date
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * formats also read by getValueAsDate, for values written as DICOM dates
     */
    private static final String[] OTHER_DATE_FORMATS = { "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd" };

    private final String mAttribute;
    private final Operator mOperator;
    private final String mValue;

    /**
     * creates a Term comparing the given attribute with the given value
     */
    public Term( final String attribute, final Operator operator, final String value )
    {
        mAttribute = attribute;
        mOperator = operator;
        mValue = value;
    }

    /**
     * creates a Term whose value is the given date, written in DATE_FORMAT
     */
    public Term( final String attribute, final Operator operator, final Date value )
    {
        // A new format is made on each call because SimpleDateFormat keeps state and is not thread
        // safe.
        this( attribute, operator, new SimpleDateFormat( DATE_FORMAT ).format( value ) );
    }

    /**
     * makes a copy of a Term
     */
    public Term( final Term term )
    {
        this( term.getAttribute(), term.getOperator(), term.getValue() );
    }

    public String getAttribute()
    {
        return mAttribute;
    }

    public Operator getOperator()
    {
        return mOperator;
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * returns the value of this Term read as a date
     *
     * @throws IllegalStateException if the value is not a date
     */
    public Date getValueAsDate()
    {
        // A null value becomes empty. That fails DATE_FORMAT and matches no other format's length,
        // so it ends in IllegalStateException.
        final String value = mValue == null ? "" : mValue.trim();
        try
        {
            // This format stays lenient. Only when it fails are the stricter DICOM-style formats
            // tried.
            return new SimpleDateFormat( DATE_FORMAT ).parse( value );
        }
        catch ( final ParseException e )
        {
            for ( int i = 0; i < OTHER_DATE_FORMATS.length; i++ )
            {
                // parse reads from the start and ignores trailing text, so without this check a
                // 14-character value could be read by "yyyyMMdd" alone.
                if ( value.length() != OTHER_DATE_FORMATS[ i ].length() )
                {
                    continue;
                }
                final SimpleDateFormat format = new SimpleDateFormat( OTHER_DATE_FORMATS[ i ] );
                // Strict reading makes fields such as month 13 fail instead of rolling into the
                // next year.
                format.setLenient( false );
                try
                {
                    return format.parse( value );
                }
                catch ( final ParseException ignored )
                {
                    // try the next format
                }
            }
            throw new IllegalStateException( "Value of term is not a date: " + this );
        }
    }

    /**
     * returns true if the attribute, as looked up by opLookup, meets the
     * operator with this Term's value. An attribute that cannot be looked up
     * meets only the TRUE operator.
     */
    public boolean isSatisfied( final OperandLookup opLookup )
    {
        // TRUE is tested before any lookup, so it holds even when the attribute cannot be looked
        // up.
        if ( mOperator == Operator.TRUE )
        {
            return true;
        }
        final String attributeValue = opLookup.lookupAttribute( mAttribute );
        final String operand = opLookup.lookupValue( mValue );
        // A null operator here gives no match rather than an exception.
        if ( attributeValue == null || operand == null || mOperator == null )
        {
            return false;
        }
        return mOperator.isTrue( attributeValue, operand );
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return mAttribute + " " + mOperator + " \"" + mValue + "\"";
    }
}
