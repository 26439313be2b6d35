package MelvaVo;

import DataModels.SearchFramework.Term;

/**
 * A converter class to convert {@link Term} objects into SQL statements. It extends
 * {@link SearchSqlConverter}.
 */
public final class TermSqlConverter extends SearchSqlConverter {

    /**
     * {@inheritDoc}
     */
    public final String toSql(Term term) {
        // Unpacks the term for the inherited operator, attribute and value overload.
        return toSql(term.getOperator(), term.getAttribute(), term.getValue());
    }
}
