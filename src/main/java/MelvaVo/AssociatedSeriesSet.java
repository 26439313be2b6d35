/*
 * Holds a set of DicomSeries keyed by series instance UID and ties each entry to a view reference
 * on the series. Adding through addSeries takes one reference, and each removal path
 * (removeSeries, removeSeriesById, releaseSeriesExcept, releaseAll) drops the entry from the map
 * and then calls releaseViewReference. Map access happens under the instance lock, but the release
 * calls run after the lock is left, so code reached from releaseViewReference never runs while
 * this set is locked. Query methods return fresh lists that callers can iterate without holding
 * the lock. finalize releases whatever is still held and logs it as a possible leak.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import DataStructures.CollectionUtilities;

import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public final class AssociatedSeriesSet
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private Map series = new HashMap();

    //~ Methods --------------------------------------------------------------------------------------------------------

    public synchronized int size()
    {
        return series.size();
    }

    public synchronized void addSeries(final DicomSeries seriesData)
    {
        // A duplicate UID returns before addViewReference, so adding the same series twice takes
        // only one reference and the first stored object stays.
        if ((seriesData == null) || series.containsKey(seriesData.seriesInstanceUid))
        {
            return;
        }

        series.put(seriesData.seriesInstanceUid, seriesData);
        seriesData.addViewReference();
    }

    public synchronized void addSeriesFromHeader(final SeriesSet seriesSet, final SeriesHeader seriesHeader, final SeriesLocation seriesLocation)
    {
        if ((seriesHeader == null) || series.containsKey(seriesHeader.getSeriesInstanceUid()))
        {
            return;
        }

        // The stored value is whatever seriesSet.addSeries returns for the header and location; no
        // addViewReference call is made here.
        series.put(seriesHeader.getSeriesInstanceUid(), seriesSet.addSeries(seriesHeader, seriesLocation));
    }

    public synchronized DicomSeries getSeries(final String seriesInstanceUid)
    {
        // Returns null when the UID is not present.
        return (DicomSeries)series.get(seriesInstanceUid);
    }

    public synchronized List getAllSeries()
    {
        // Copy of the values in HashMap iteration order, so later changes to the set do not affect
        // the returned list.
        List retVal = new ArrayList(series.values());

        return retVal;
    }

    /**
     * Collects the distinct storage entries of the held series, deduplicated with List.contains
     * (equals) and kept in first-seen order; an empty set gives an empty list.
     */
    public synchronized List getDataSources()
    {
        List sources = new ArrayList();
        Iterator it = getAllSeries().iterator();

        while (it.hasNext())
        {
            DicomSeries data = (DicomSeries)it.next();
            PatientEntry source = data.getStorage();

            if (!sources.contains(source))
            {
                sources.add(source);
            }
        }

        return sources;
    }

    /**
     * Same scan as getDataSources, but over each series' study field.
     */
    public synchronized List getSourceList()
    {
        List sources = new ArrayList();
        Iterator it = getAllSeries().iterator();

        while (it.hasNext())
        {
            DicomSeries data = (DicomSeries)it.next();
            StudyEntry source = data.study;

            if (!sources.contains(source))
            {
                sources.add(source);
            }
        }

        return sources;
    }

    public void removeSeries(final DicomSeries seriesData)
    {
        if (seriesData == null)
        {
            return;
        }

        removeSeriesById(seriesData.seriesInstanceUid);
    }

    public void removeSeriesById(final String seriesInstanceUid)
    {
        DicomSeries removed = null;

        // Lookup and removal happen together under the lock, so two concurrent removals of one UID
        // cannot both find the series and release it twice.
        synchronized (this)
        {
            removed = (DicomSeries)series.get(seriesInstanceUid);
            series.remove(seriesInstanceUid);
        }

        // An unknown UID leaves removed null and releases nothing.
        if (removed != null)
        {
            removed.releaseViewReference();
        }
    }

    /**
     * A null except releases everything; otherwise series whose UID is in except stay in the set
     * with their reference untouched.
     */
    public void releaseSeriesExcept(final Collection except)
    {
        List seriesToClear = new ArrayList();

        synchronized (this)
        {
            // Entries are taken out through the iterator while locked and only collected here;
            // their references are released after the lock ends.
            Iterator it = series.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                DicomSeries data = (DicomSeries)entry.getValue();

                // skip series that are excepted from release
                if ((except != null) && except.contains(data.seriesInstanceUid))
                {
                    continue;
                }

                seriesToClear.add(data);
                it.remove();
            }
        }

        Iterator clearIt = seriesToClear.iterator();

        while (clearIt.hasNext())
        {
            DicomSeries seriesData = (DicomSeries)clearIt.next();
            seriesData.releaseViewReference();
        }
    }

    public void releaseAll()
    {
        releaseSeriesExcept(null);
    }

    public void finalize() throws Throwable
    {
        // Example: with two series still held, both are released and one error line is logged.
        if (series.size() > 0)
        {
            releaseAll();
            DebugManager.getDefault().printError("AssociatedSeriesSet is not empty at finalize: " + "potential reference leakage");
        }

        super.finalize();
    }

    /**
     * Only used for debugging purpose.
     */
    private void dumpSeries()
    {
        DebugLog.debug("Dump of all data in AssociatedSeriesSet:\n");

        // Each series becomes one line of patient, study and series fields joined by " - ".
        Transformer stringTransform = new Transformer()
            {
                public Object transform(final Object obj)
                {
                    final DicomSeries dataItem = (DicomSeries)obj;
                    final PatientEntry source = dataItem.getStorage();
                    final StudyEntry study = dataItem.study;

                    StringBuffer s = new StringBuffer();
                    s.append(source.patientId);
                    s.append(" - ");
                    s.append(source.patientName);
                    s.append(" - ");
                    s.append(study.accessionNumber);
                    s.append(" - ");
                    s.append(study.studyDate);
                    s.append(" - ");
                    s.append(study.modality);
                    s.append(" - ");
                    s.append(study.description);
                    s.append(" - ");
                    s.append(dataItem.seriesNumber);
                    s.append(" - ");
                    s.append(dataItem.getModality());
                    s.append(" - ");
                    s.append(dataItem.seriesDescription);

                    return s.toString();
                }
            };

        List strings = CollectionUtilities.collect(getAllSeries(), stringTransform);
        // Sorting the lines makes the dump order independent of HashMap order.
        Collections.sort(strings);
        DebugLog.debug(StringUtils.join(strings.iterator(), "\n"));
    }
}
