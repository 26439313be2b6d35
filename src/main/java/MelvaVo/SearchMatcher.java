package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * A named matcher for search criteria.
 */
public interface SearchMatcher 
{
    /** Return the name of this matcher. */
    String getName();
    
    /**
     * Test a match against this criteria.
     * @param match The search object.
     * @return the resulting Match object.
     */
    Match matchResult(Match match);
    
}
