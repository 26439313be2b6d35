/*
 * Search criterion that narrows a match to one organization. matchResult passes the match to
 * MatchValidator.checkMatch, copies it, and adds an organization EQUALS key term to the first
 * clause of the copy. The shared ALL instance overrides this to return the match as given, with no
 * check and no added term.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

public class OrganizationFilter extends SearchCriterion
{
    public static final String ORGANIZATION = "organization";
    public static final OrganizationFilter ALL;
    
    public OrganizationFilter(final String s) {
        super(s);
    }
    
    @Override
    public Match matchResult(final Match match) {
        MatchValidator.checkMatch(match);
        final Match copy = new Match(match);
        final Term term = new Term("organization", Operator.EQUALS, super.key);
        copy.getClause(0).addTerm(term);
        return copy;
    }
    
    static {
        ALL = new OrganizationFilter("All") {
            @Override
            public final Match matchResult(final Match match) {
                return match;
            }
        };
    }
}
