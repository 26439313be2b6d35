package GuiUtilities.Util;

/**
 * Makes the value field that suits an attribute of a search criterion row.
 */
public interface ValueFieldFactory
{
	/**
	 * @param attribute the attribute chosen in the row; null before one is chosen
	 */
	ValueField createValueField(Object attribute);
}
