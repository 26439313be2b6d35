package GuiUtilities.Util;

/**
 * Defines one attribute that a search form can search on: the attribute,
 * the operators that may be used with it and the label shown for it.
 */
public class SearchCriterionDefinition
{
	private final Object mAttribute;
	private final Object[] mOperators;
	private final String mLabel;

	public SearchCriterionDefinition(Object attribute, Object[] operators, String label)
	{
		mAttribute = attribute;
		// The array is copied, so later changes to the caller's array do not alter this
		// definition. A null array throws NullPointerException here.
		mOperators = operators.clone();
		mLabel = label;
	}

	public Object getAttribute()
	{
		return mAttribute;
	}

	/**
	 * Returns a copy of the operators, the first being the default one.
	 */
	public Object[] getOperatorList()
	{
		return mOperators.clone();
	}

	public String getAttributeLabel()
	{
		return mLabel;
	}

	/**
	 * The label is returned so that a combo box of definitions shows the label.
	 */
	public String toString()
	{
		return mLabel;
	}
}
