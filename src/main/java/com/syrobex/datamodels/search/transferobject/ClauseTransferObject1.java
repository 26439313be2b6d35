/*
 * Keeps a search clause's terms in a list copied from the clause and rebuilds a Clause from that
 * list, in the same order.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Clause;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object for Clause: its terms, in order.
 */
public class ClauseTransferObject1
{
    private List mTerms = new ArrayList();

    public ClauseTransferObject1()
    {
        super();
    }

    public ClauseTransferObject1(final Clause clause)
    {
        super();
        mTerms = new ArrayList(clause.getTermList());
    }

    public Clause readResolve()
    {
        // An object never filled gives a Clause built from an empty term list.
        return new Clause(mTerms);
    }
}
