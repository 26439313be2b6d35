/*
 * Holds the two keyword lists of a KeywordMatches as plain ArrayLists and rebuilds a
 * KeywordMatches from them.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.KeywordMatches;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object for KeywordMatches.
 */
public class KeywordMatchesTransferObject1
{
    private List mUserKeywords = new ArrayList();
    private List mOtherKeywords = new ArrayList();

    public KeywordMatchesTransferObject1()
    {
        // do nothing.
    }

    public KeywordMatchesTransferObject1( KeywordMatches keywordMatches )
    {
        // Copies the unmodifiable lists the source returns into lists of its own.
        mUserKeywords = new ArrayList( keywordMatches.getUserKeywords() );
        mOtherKeywords = new ArrayList( keywordMatches.getOtherKeywords() );
    }

    public KeywordMatches readResolve()
    {
        // KeywordMatches copies both lists again and wraps them read-only, so the result does not
        // change when these fields do.
        return new KeywordMatches( mUserKeywords, mOtherKeywords );
    }
}
