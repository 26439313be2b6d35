package SoldeRo.Search;

import java.util.List;

/**
 * A SeriesSearcherResults object contains the results of a search.
 * Clients can check if the results were truncated before returning to the user
 * and updating the GUI.
 */
public class SeriesSearcherResults
{

  /**
   * The list is kept by reference, not copied, so later changes by the caller show through
   * getResults.
   */
  private List mDataModels;

  private boolean mIsTruncated;

  /**
   * isTruncated true means the server had more matches than were returned.
   */
  public SeriesSearcherResults(List dataModels, boolean isTruncated)
  {
    mIsTruncated = isTruncated;
    mDataModels = dataModels;
  }

  public List getResults()
  {
    return mDataModels;
  }

  public boolean isTruncated()
  {
    return mIsTruncated;
  }

}
