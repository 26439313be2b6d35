/*
 * Holds the studies or series picked for viewing, sorts them once when constructed and answers
 * status questions about them. The constructor picks the mode from the type of the first element,
 * and later methods cast every element to Series or Study by that mode. Status queries read each
 * element's "Status" value each time they are called, while getSelectedSeries builds its flattened
 * list once and reuses it.
 */
package SoldeRo.View;

import SoldeRo.Data.DataComparator;
import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The set of studies or series selected for viewing.
 * 
 * The advantages of ViewSet: it removes the need to inherit study from
 * series or inject series into a study.
 */
public class ViewSet
{

  /**
   * The sorted list from the constructor. sort builds it with Arrays.asList, so it has a fixed
   * size. It is null when the input list was null.
   */
  List mSelectedStudiesOrSeries;

  /**
   * Filled on first use by getSelectedSeries and kept from then on.
   */
  List mSelectedSeries;

  /**
   * Stays false for a null or empty list, so such a set is handled as a study set.
   */
  boolean mSeriesSelected;

  public ViewSet(List selectedStudiesOrSeries)
  {
    if (selectedStudiesOrSeries != null
      && selectedStudiesOrSeries.size() > 0)
    {
      // This must be set before sort runs, because sort chooses its ordering from this flag.
      mSeriesSelected = selectedStudiesOrSeries.get(0) instanceof Series;
    }
    mSelectedStudiesOrSeries = sort(selectedStudiesOrSeries);
  }

  private List sort(List elements)
  {
    if (elements == null)
      return null;
    // patient name
    // series date
    // series number
    DataComparator comparatorSeries = new DataComparator("PName",
      true, "SerDate", true,
      "SerNum", true);
    // Selected series are ordered by patient name, then series date, then series number.
    if (mSeriesSelected)
    {
      Object[] sorter = elements.toArray();
      Arrays.sort(sorter, comparatorSeries);
      return Arrays.asList(sorter);
    }
    // studies selected
    for (Iterator it = elements.iterator(); it.hasNext();)
    {
      // Each study's own series are sorted in place, which changes the study objects the caller
      // also holds.
      Study study = (Study)it.next();
      study.sortSeries(comparatorSeries);
    }

    // patient name
    // study date
    Object[] sorter = elements.toArray();
    // Studies are then ordered by patient name and study date; the third key is passed as null.
    Arrays.sort(sorter, new DataComparator("PName",
      true, "StuDate", true, null,
      true));
    return Arrays.asList(sorter);
  }

  public List getSelectedStudiesOrSeries()
  {
    return mSelectedStudiesOrSeries;
  }

  public boolean isSeriesSelected()
  {
    return mSeriesSelected;
  }

  /** Returns the selected series, or all series of the selected studies. */
  public List getSelectedSeries()
  {
    // Built only once, so series added to a study's map after the first call do not appear in the
    // result.
    if (mSelectedSeries == null)
    {
      // In series mode the cached list is the same list object as mSelectedStudiesOrSeries.
      if (mSeriesSelected)
        mSelectedSeries = mSelectedStudiesOrSeries;
      else
      {
        List series = new ArrayList();
        for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
        {
          Study study = (Study)mSelectedStudiesOrSeries.get(i);
          series.addAll(study.getSeriesMap().values());
        }
        mSelectedSeries = series;
      }
    }

    return mSelectedSeries;
  }

  public boolean containsSeries(Series seriesIdentifier)
  {
    // The uid is read through the series' own uid key, and that same key is then read on each
    // selected series.
    String uidKey = seriesIdentifier.getUidKey();
    String uid = (String)seriesIdentifier.getValue(uidKey);
    if (mSeriesSelected)
    {
      for (Iterator it = mSelectedStudiesOrSeries.iterator(); it.hasNext();)
      {
        Series iseries = (Series)it.next();
        if (uid.equals(iseries.getValue(uidKey)))
        {
          return true;
        }
      }
    }
    else
    {
      for (Iterator it = mSelectedStudiesOrSeries.iterator(); it.hasNext();)
      {
        Study study = (Study)it.next();
        // In study mode the uid is looked up as a key of each study's series map, so a match needs
        // that map to be keyed by the same uid values.
        if (study.getSeriesMap().containsKey(uid))
          return true;
      }
    }

    return false;
  }

  /**
   * Get online series in the view set. If series are selected, only series
   * with ONLINE status are returned; otherwise, all series of ONLINE studies
   * and the ONLINE series of the other studies are returned.
   * 
   * @return A list of series
   */
  public List getOnlineSeries()
  {
    List onlineSeries = new ArrayList();

    if (mSeriesSelected)
    {
      Series series;
      for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
      {
        series = (Series)mSelectedStudiesOrSeries.get(i);
        if ((Status)series.getValue("Status") == Status.ONLINE)
        {
          onlineSeries.add(series);
        }
      }
    }
    else
    {
      Study study;
      for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
      {
        study = (Study)mSelectedStudiesOrSeries.get(i);
        // An ONLINE study adds all of its series whatever their own status. For example, an ONLINE
        // study holding one OFFLINE series still adds that series.
        if ((Status)study.getValue("Status") == Status.ONLINE)
        {
          onlineSeries.addAll(study.getSeriesMap().values());
        }
        else
        {
          // Otherwise only the series of this study that are themselves ONLINE are kept.
          for (Iterator it = study.getSeriesMap().values().iterator(); it.hasNext();)
          {
            Series elem = (Series)it.next();
            if ((Status)elem.getValue("Status") == Status.ONLINE)
            {
              onlineSeries.add(elem);
            }
          }
        }
      }
    }
    return onlineSeries;
  }

  /**
   * Returns the offline or unavailable studies, including the studies of
   * selected series that are offline or unavailable.
   * 
   * @return A set of offline studies
   */
  public Set getOfflineStudies()
  {
    // LinkedHashSet drops repeated studies and keeps them in first-seen order. Two offline series
    // of study A and one of study B give {A, B}.
    Set offlineStudies = new LinkedHashSet();
    if (mSeriesSelected)
    {
      Series series;
      for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
      {
        series = (Series)mSelectedStudiesOrSeries.get(i);
        Status status = (Status)series.getValue("Status");
        if (status == Status.OFFLINE || status == Status.UNAVAILABLE)
        {
          offlineStudies.add(series.getStudy());
        }
      }
    }
    else
    {
      Study study;
      for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
      {
        study = (Study)mSelectedStudiesOrSeries.get(i);
        // In study mode only the study's own status counts, so offline series inside a study that
        // is not itself offline are not reported.
        Status status = (Status)study.getValue("Status");
        if (status == Status.OFFLINE || status == Status.UNAVAILABLE)
        {
          offlineStudies.add(study);
        }
      }
    }

    return offlineStudies;
  }

  /**
   * Counts the selected (top-level) studies or series that are offline or
   * unavailable.
   */
  public int getOfflineElementsCount()
  {
    int offlineElements = 0;
    for (int i = 0, ni = mSelectedStudiesOrSeries.size(); i < ni; i++)
    {
      Object elem = mSelectedStudiesOrSeries.get(i);
      Status status = null;
      // The type is tested for each element rather than read from mSeriesSelected; for a list of a
      // single type the result is the same.
      if (elem instanceof Series)
      {
        status = (Status)((Series)elem).getValue("Status");
      }
      else
      {
        status = (Status)((Study)elem).getValue("Status");
      }
      if (status == Status.OFFLINE || status == Status.UNAVAILABLE)
        offlineElements++;
    }

    return offlineElements;
  }

  public int getOfflineSeriesCount()
  {
    int offlineSeriesCount = 0;
    // Walks the flattened series, so series nested in selected studies are counted too, unlike in
    // getOfflineElementsCount.
    for (Iterator it = getSelectedSeries().iterator(); it.hasNext();)
    {
      Series series = (Series)it.next();
      // Counts OFFLINE only; UNAVAILABLE series are reported by hasUnavailableSeries instead.
      if ((Status)series.getValue("Status") == Status.OFFLINE)
        offlineSeriesCount++;

    }
    return offlineSeriesCount;
  }

  public boolean hasUnavailableSeries()
  {
    for (Iterator it = getSelectedSeries().iterator(); it.hasNext();)
    {
      Series series = (Series)it.next();
      Status status = (Status)series.getValue("Status");
      if (status == Status.UNAVAILABLE)
      {
        // Stops at the first match, so only that series is traced.
        DebugManager.getDefault().printTrace(
          "Series [" + series + "] has status " + status);
        return true;
      }

    }
    return false;
  }

  public boolean hasSeriesWithUnknownStatus()
  {
    for (Iterator it = getSelectedSeries().iterator(); it.hasNext();)
    {
      Series series = (Series)it.next();
      Status status = (Status)series.getValue("Status");
      if (status == Status.UNKNOWN)
      {
        DebugManager.getDefault().printTrace(
          "Series [" + series + "] has status " + status);
        return true;
      }
    }
    return false;
  }

  public String getTitle()
  {
    if (mSeriesSelected)
    {
      return "Selected series";
    }
    else
    {
      return "Selected studies";
    }
  }
}
