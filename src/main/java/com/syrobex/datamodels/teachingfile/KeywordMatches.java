package com.syrobex.datamodels.teachingfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keywords that the teaching file server offers for completion: the user's own keywords and
 * the other (master) keywords.
 */
public class KeywordMatches {

    private final List mUserKeywords;

    private final List mOtherKeywords;

    public KeywordMatches(List userKeywords, List otherKeywords) {
        // Copies both lists and wraps the copies read-only, so neither the caller's later changes
        // nor callers of the getters can alter them. A null list throws NullPointerException.
        mUserKeywords = Collections.unmodifiableList(new ArrayList(userKeywords));
        mOtherKeywords = Collections.unmodifiableList(new ArrayList(otherKeywords));
    }

    public List getUserKeywords() {
        return mUserKeywords;
    }

    public List getOtherKeywords() {
        return mOtherKeywords;
    }

    public String toString() {
        return "KeywordMatches [user=" + mUserKeywords + ", other=" + mOtherKeywords + "]";
    }
}
