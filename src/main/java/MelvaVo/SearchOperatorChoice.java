/*
 * A closed set of five search-operator choices, each pairing a search-framework Operator with a
 * readable phrase. toString returns the phrase, so anything that renders these objects as text
 * shows the phrase rather than the operator.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

public final class SearchOperatorChoice {

    public static final SearchOperatorChoice containsAll = new SearchOperatorChoice(Operator.CONTAINSALL, "contains all of");
    public static final SearchOperatorChoice containsAny = new SearchOperatorChoice(Operator.CONTAINSANY, "contains any of");
    public static final SearchOperatorChoice equalTo = new SearchOperatorChoice(Operator.EQUALS, "equals");
    public static final SearchOperatorChoice beginsWith = new SearchOperatorChoice(Operator.BEGINS, "begins with");
    public static final SearchOperatorChoice containsNone = new SearchOperatorChoice(Operator.CONTAINSNONE, "contains none of");
    /**
     * The choices in declaration order; the private constructor means these five are the only
     * instances.
     */
    public static final SearchOperatorChoice[] values = new SearchOperatorChoice[]{containsAll, containsAny, equalTo, beginsWith, containsNone};

    private String label;
    public Operator operator;

    private SearchOperatorChoice(Operator operator, String label) {
        this.operator = operator;
        this.label = label;
    }

    public final Operator getOperator() {
        return operator;
    }

    @Override
    public final String toString() {
        return label;
    }
}
