package MelvaVo;

import DataModels.ModelProperty;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.AttributeOperatorValueGui;
import GuiUtilities.Util.AttributeOperatorValuePanel;
import GuiUtilities.Util.CheckBoxGroupPanel;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * QueryClauseBuilder is responsible for building clauses from attributes.
 */
public final class QueryClauseBuilder {

    /**
     * Creates a {@link Term} from the a given {@link ModelProperty}, a given
     * {@link Operator} and a given value.
     *
     * @param attk the {@link ModelProperty} key of the attribute to be
     *            used in the {@link Term}
     * @param op the {@link Operator} of the {@link Term}
     * @param value the value for the {@link Term}
     *
     * @return the {@link Term} created
     */
    private static Term createTerm(ModelProperty attk, Operator op, String value) {
        // The term stores only the property's name, not the ModelProperty itself.
        return new Term(attk.getName(), op, value);
    }

    /**
     * Creates a {@link Term} from the a given {@link ModelProperty}, a given
     * {@link Operator} and a given date value.
     *
     * @param attk the {@link ModelProperty} key of the attribute to be
     *            used in the {@link Term}
     * @param op the {@link Operator} of the {@link Term}
     * @param date the value for the {@link Term}
     *
     * @return the {@link Term}
     */
    private static Term createDateTerm(ModelProperty attk, Operator op, Date date) {
        return new Term(attk.getName(), op, date);
    }

    /**
     * Creates a {@link Term} that is always true.
     *
     * @return the always-true {@link Term}
     */
    private static Term createTrueTerm() {
        // Blank attribute and value; ensureTerm relies on this to make an empty clause match every
        // row.
        return new Term("",  Operator.TRUE, "");
    }

    /**
     * Gets the {@link Term} for a given {@link AttributeOperatorValueGui}
     *
     * @param aov the {@link AttributeOperatorValueGui} for which to get the
     *            {@link Term}
     *
     * @return the {@link Term} for the corresponding
     *         {@link AttributeOperatorValueGui}
     */
    private Term termFromGui(AttributeOperatorValueGui aov) {
        // The row's attribute must be a ModelProperty and its operator an Operator, or this throws
        // ClassCastException.
        return createTerm((ModelProperty) aov.getAttributeValue(), (Operator) aov
                .getOperatorValue(), aov.getValue());
    }

    /**
     * Adds all the terms with a non-blank value from an
     * {@link AttributeOperatorValuePanel} into the {@link Clause}.
     *
     * @param result the {@link Clause} to which to add the terms
     * @param validValueCount the {@link AttributeOperatorValuePanel}
     *            containing the values
     */
    private void addPanelTerms(Clause result, AttributeOperatorValuePanel validValueCount) {
        // Terms are added in row order, and rows whose value is blank are skipped instead of
        // producing empty comparisons.
        int panelCount = validValueCount.getNumberOfRows();
        for (int i = 0; i < panelCount; i++) {
            Term curTerm = termFromGui(validValueCount.get(i));
            if (!StringCheck.isStringBlank(curTerm.getValue())) {
                result.addTerm(curTerm);
            }
        }
    }

    /**
     * Adds a {@link Term} that was generated based on the selection in a
     * {@link CheckBoxGroupPanel} to the given {@link Clause}.
     *
     * @param result the {@link Clause} to which the {@link Term} will be added
     * @param valueAttk the {@link ModelProperty} of the
     *            {@link CheckBoxGroupPanel}
     * @param cbxList the {@link CheckBoxGroupPanel} from which to get all the
     *            checked values (the selection)
     */
    public final void addSelectionTerm(Clause result, ModelProperty valueAttk,
            CheckBoxGroupPanel cbxList) {
        List selection = cbxList.getSelection();
        // No boxes checked means no restriction, so nothing is added.
        if (selection.isEmpty()) {
            return;
        }
        // All checked values become one space-separated EXACTLYIN term; for example [CT, MR] gives
        // "CT MR".
        String line = StringJoin.listJoin(selection, " ");
        Term valueTerm = createTerm(valueAttk, Operator.EXACTLYIN, line);

        result.addTerm(valueTerm);
    }

    /**
     * Adds terms for the given date range to a {@link Clause}.
     *
     * @param result the {@link Clause} to which to add terms
     * @param valueAttk the {@link ModelProperty} key of the attribute to be used
     * @param fmt the {@link SimpleDateFormat} for the {@link java.util.Date}s
     * @param startDate the starting {@link java.util.Date}
     * @param endDate the ending {@link java.util.Date}
     */
    public final void addDateRangeTerms(Clause result, ModelProperty valueAttk, SimpleDateFormat fmt,
            Date startDate, Date endDate) {
        //If the start date and end date are the same, then we want them both to be inclusive.
        //This is done by setting them to be equal.
        if (startDate != null && endDate != null && startDate.getTime() == endDate.getTime()){
            // The dates are compared to the millisecond before formatting, so equal instants give
            // one EQUALS term on the formatted string.
            Term dateTerm = createTerm(valueAttk, Operator.EQUALS,
                    fmt.format(startDate));
            result.addTerm(dateTerm);
        } else {
            // Each null bound is left out, so a single date gives an open range and two nulls add
            // no term.
            if (startDate != null) {
                String dateStr = fmt.format(startDate);
                result.addTerm(createTerm(valueAttk, Operator.GREATEREQUAL, dateStr));
            }
            if (endDate != null) {
                String dateStr = fmt.format(endDate);
                result.addTerm(createTerm(valueAttk, Operator.LESSEQUAL, dateStr));
            }
        }
    }

    /**
     * Adds a single "true" term which will return every row in the database,
     * if no other terms exist for the query.
     *
     * @param result the {@link Clause} to which the true term will be added
     */
    public final void ensureTerm(Clause result) {
        // Call this after all other terms are added, since it only acts on a clause with no terms.
        if (result.getNumberOfTerms() == 0) {
            result.addTerm(createTrueTerm());
        }
    }
}
