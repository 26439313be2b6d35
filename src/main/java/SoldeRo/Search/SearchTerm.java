/*
 * Holds one search value and its operator, together with the two servlet parameter names under
 * which SearchSpecification sends them. All fields are set once in the constructor, and no setters
 * exist.
 */
package SoldeRo.Search;

public class SearchTerm {

	private String mValue;
	private String mOperator;
	/**
	 * Each term is sent as two parameters: the value under this name and the operator under the
	 * comparator name.
	 */
	private String mServletFieldParameterName;
	private String mServletComparatorParameterName;

	public SearchTerm(String value, String operator,
			String servletFieldParameterName, String servletComparatorParameterName) {
		mValue = value;
		mOperator = operator;
		mServletFieldParameterName = servletFieldParameterName;
		mServletComparatorParameterName = servletComparatorParameterName;
	}

	public String getOperator() {
		return mOperator;
	}

	public String getValue() {
		return mValue;
	}

	public String getServletFieldParameterName() {
		return mServletFieldParameterName;
	}

	public String getServletComparatorParameterName() {
		return mServletComparatorParameterName;
	}
}
