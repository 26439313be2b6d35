/*
 * Keeps a match's clauses in a list copied from the match and rebuilds a Match from that list, in
 * the same order.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Match;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object for Match: its clauses, in order.
 */
public class MatchTransferObject1
{
    private List mClauses = new ArrayList();

    public MatchTransferObject1()
    {
        super();
    }

    public MatchTransferObject1(final Match match)
    {
        super();
        mClauses = new ArrayList(match.getClauseList());
    }

    public Match readResolve()
    {
        // An object never filled gives a Match built from an empty clause list.
        return new Match(mClauses);
    }
}
