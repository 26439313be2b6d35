/*
 * Keeps a search Term as three strings, with the operator held as its toString text and turned
 * back by Operator.fromString when readResolve builds a new Term.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

public class TermTransferObject1
{
    private String mAttribute = "";
    private String mOperatorName = "True";
    private String mValue = "";

    public TermTransferObject1()
    {
        super();
    }

    public TermTransferObject1(final Term term)
    {
        super();
        mAttribute = term.getAttribute();
        mOperatorName = term.getOperator().toString();
        mValue = term.getValue();
    }

    public Term readResolve()
    {
        return new Term(mAttribute, Operator.fromString(mOperatorName), mValue);
    }
}
