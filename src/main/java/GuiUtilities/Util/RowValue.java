package GuiUtilities.Util;

/**
 * The values of one search criterion row: the attribute, the operator and
 * the value entered.
 */
public class RowValue
{
	private final Object mAttribute;
	private final Object mOperator;
	private final String mValue;

	/**
	 * No argument is checked; nulls are stored and later print as "null" in toString.
	 */
	public RowValue(Object attribute, Object operator, String value)
	{
		mAttribute = attribute;
		mOperator = operator;
		mValue = value;
	}

	public Object getAttribute()
	{
		return mAttribute;
	}

	public Object getOperator()
	{
		return mOperator;
	}

	public String getValue()
	{
		return mValue;
	}

	public String toString()
	{
		// With an empty value the result ends in a trailing space.
		return mAttribute + " " + mOperator + " " + mValue;
	}
}
