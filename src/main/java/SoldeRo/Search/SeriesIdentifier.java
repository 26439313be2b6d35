package SoldeRo.Search;

/**
 * A class to identify series when using SeriesRetriever for getting series
 * location (offline/online). For using this class, both study and series
 * instance uids are required.
 */
public class SeriesIdentifier
{

  /**
   * Both uids are stored as given; nothing here checks for null, so a null uid only shows up as
   * "null" in toString.
   */
  final String mStudyInstanceUid;

  final String mSeriesInstanceUid;

  public SeriesIdentifier(String studyInstanceUid, String seriesInstanceUid)
  {
    mStudyInstanceUid = studyInstanceUid;
    mSeriesInstanceUid = seriesInstanceUid;
  }

  public String getSeriesInstanceUid()
  {
    return mSeriesInstanceUid;
  }

  public String getStudyInstanceUid()
  {
    return mStudyInstanceUid;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Series uid comes first in the text, then study uid, the reverse of the constructor's
    // argument order.
    return new StringBuffer().append("series instance uid: ")
      .append(mSeriesInstanceUid).append(" study instance uid ")
      .append(mStudyInstanceUid).toString();
  }

}
