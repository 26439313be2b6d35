/*
 * Groups every Study object requested under one study UID, tracking how many requests remain and
 * whether the move has been asked for. Each added study merges its series into a map keyed by
 * series UID, which the Retriever passes to the location lookup; removing a study takes its series
 * back out. The first Study in the list stands for the group: it supplies the UID and decides
 * whether the group counts as online. updateStatus refreshes every Study in the list.
 */
package SoldeRo.Retrieve;

import SoldeRo.Data.Series;
import SoldeRo.Data.Status;
import SoldeRo.Data.Study;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyToRetrieve
{
    /**
     * The list of Studies that are to be retrieved
     */
    private List mStudyList;

    /**
     * A map of <String, List> where the key is the series UID
     * of the related series and the List is a list of Series.
     * This map is built from the mStudyList.
     */
    private Map mSeriesMap;

    /**
     * Set by the Retriever on the first pass that asks for the move; this class never clears it.
     */
    private boolean moveRequested;

    public StudyToRetrieve( Study study )
    {
        mStudyList = new ArrayList();
        mStudyList.add( study );

        mSeriesMap = new LinkedHashMap();
        addSeries( study );

        moveRequested = false;
    }

    /**
     * Equals the number of Study objects held, duplicates included, because each add appends one.
     */
    public int getNumberOfTimesRequested()
    {
        return mStudyList.size();
    }

    public boolean isMoveRequested()
    {
        return moveRequested;
    }

    public List getStudyList()
    {
        return mStudyList;
    }

    public void setMoveRequested( boolean moveRequested )
    {
        this.moveRequested = moveRequested;
    }

    public void addStudy( Study study )
    {
        mStudyList.add( study );
        addSeries( study );
    }

    /**
     * List.remove drops only the first equal Study, so a Study added twice needs two removals. The
     * series lists for its UIDs may become empty, but their keys stay in the map.
     */
    public void removeStudy( Study study )
    {
        mStudyList.remove( study );
        removeSeries( study );
    }

    /**
     * Needs a non-empty list. The Retriever drops entries whose count reaches zero, so queued
     * entries always hold at least one Study.
     */
    public String getStudyUid()
    {
        Study study = (Study) mStudyList.get( 0 );
        return study.getStudyUid();
    }

    public boolean isOnline()
    {
        Study study = (Study) mStudyList.get( 0 );
        return ( study.getStatus() == Status.ONLINE );
    }

    /** Gets the map of series. It is used in the Retriever to feed into
     * the SeriesMover to determine the series locations.
     *
     * @return the map of series
     */
    public Map getSeriesMap()
    {
        return mSeriesMap;
    }

    public void updateStatus()
    {
        for( Iterator iter = mStudyList.iterator(); iter.hasNext(); )
        {
            Study study = (Study) iter.next();
            study.updateStatus();
        }
    }

    private void addSeries( Study study )
    {
        Map seriesMap = study.getSeriesMap();
        for( Iterator iter = seriesMap.values().iterator(); iter.hasNext(); )
        {
            Series series = (Series) iter.next();
            String seriesUid = series.getSeriesUid();

            // Series with the same UID from several Study objects share one list; two requests for
            // a study with series A and B give two lists of two Series each.
            if( mSeriesMap.containsKey( seriesUid ) )
            {
                List list = (List) mSeriesMap.get( seriesUid );
                list.add( series );
            }
            else
            {
                List list = new ArrayList();
                list.add( series );
                mSeriesMap.put( seriesUid, list );
            }
        }
    }

    private void removeSeries( Study study )
    {
        Map seriesMap = study.getSeriesMap();
        for( Iterator iter = seriesMap.values().iterator(); iter.hasNext(); )
        {
            Series series = (Series) iter.next();
            String seriesUid = series.getSeriesUid();

            // A missing key or a null list means the study was never added here, which breaks the
            // map's invariant, so it throws; series already removed earlier in this loop stay
            // removed.
            if( mSeriesMap.containsKey( seriesUid ) )
            {
                List list = (List) mSeriesMap.get( seriesUid );
                if( list == null )
                {
                    String errMessage = "Found null list of series with UID [" + seriesUid + "] in StudyToRetrieve's Series map";
                    throw new IllegalStateException( errMessage );
                }
                list.remove( series );
            }
            else
            {
                String errMessage = "Expected to find list of series with UID [" + seriesUid + "] in StudyToRetrieve's Series map";
                throw new IllegalStateException( errMessage );
            }
        }
    }

}
