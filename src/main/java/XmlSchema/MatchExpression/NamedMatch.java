package XmlSchema.MatchExpression;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

/**
 * A Match with the name it has in a match expression document.
 */
public class NamedMatch extends Match
{
  /**
   * Fixed at construction; no constructor checks it for null.
   */
  private final String mName;

  /**
   * A match with no clauses yet.
   */
  public NamedMatch(String name)
  {
    mName = name;
  }

  /**
   * A copy of the clauses of match under the given name.
   */
  public NamedMatch(String name, Match match)
  {
    super(match);
    mName = name;
  }

  public NamedMatch(String name, Clause clause)
  {
    super(clause);
    mName = name;
  }

  public String getName()
  {
    return mName;
  }
}
