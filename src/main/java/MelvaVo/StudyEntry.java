/*
 * Holds one study's fields and its sorted list of series. Fields are taken from SeriesHeaders,
 * which must carry the entry's study UID. The synchronized methods lock the shared SeriesSet first
 * and then the entry, always in that order. The study modality is taken from the first header that
 * gives something other than PR while it is still UNKNOWN. nextIndex hands out series numbers
 * starting at MIN_INDEX.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Modality;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class StudyEntry implements Comparable
{
    /**
     * This is the lowest number nextIndex returns, even when every series number is lower.
     */
    public static final int MIN_INDEX = 100;
    
    private final SeriesSet lock;
    private final List series = new ArrayList();
    public final String studyInstanceUid; // 0020000D
    public PatientEntry listener;
    public String accessionNumber; // 00080050
    public Modality modality = Modality.UNKNOWN;
    public Date studyDate;
    public String description;
    public String studyId;
    /**
     * Holds the highest number nextIndex has handed out. It is kept so that number still counts
     * after its series is removed, or before that series is added.
     */
    private int maxIndex = -1;
    /**
     * Set only by markCompleteIfDone; this class never resets it to false.
     */
    public boolean complete = false;
    
    public StudyEntry(SeriesSet lock, SeriesHeader header)
    {
        this.lock = lock;
        studyInstanceUid = header.getStudyInstanceUid();
        update(header);
    }
    
    public final void update(SeriesHeader header)
    {
        synchronized (lock) { synchronized (this) {
            // A header from another study is refused before any field changes, leaving the entry
            // untouched.
            if (!studyInstanceUid.equals(header.getStudyInstanceUid())) {
                throw new IllegalArgumentException(
                    "Study instance UID in SeriesHeader (" + 
                    header.getStudyInstanceUid() + 
                    ") does not match that of Study (" + 
                    studyInstanceUid + ")");
            }
            accessionNumber = header.getStudyAccessionNumber();
            studyDate = DateUtilities.getDate(header.getStudyDate(), 
                                              header.getStudyTime());
            description = header.getStudyDescription();
            studyId = header.getStudyId();
            updateModality(header);
        }}
    }
    
    public final String toString()
    {
        return super.toString() + ": " + studyInstanceUid;
    }
    
    /**
     * Newest study date first. When the dates are equal or either is missing, the UID decides,
     * also in descending order because the whole difference is negated.
     */
    public final int compareTo(Object p)
    {
        final StudyEntry other = (StudyEntry)p;
        int diff = 0;
        if (studyDate != null && other.studyDate != null) {
            diff = studyDate.compareTo(other.studyDate);
        }
        if (diff == 0) {
            diff = studyInstanceUid.compareTo(other.studyInstanceUid);
        }
        return -diff; // most recent at top of list
    }
    
    public final void addSeries(DicomSeries series)
    {
        synchronized (lock) { synchronized (this) {
            // Adding a series that is already listed does nothing, not even a modality update.
            if (this.series.contains(series)) return;
            final String seriesStudyUid = 
                series.header.getStudyInstanceUid();
            if (!studyInstanceUid.equals(seriesStudyUid)) {
                throw new IllegalArgumentException(
                    "SeriesHeader study instance UID (" +
                    seriesStudyUid + ") " +
                    " does not match that of study (" + 
                    studyInstanceUid + ")");
            }
            this.series.add(series);
            // The list is re-sorted on every add, so DicomSeries must be Comparable.
            Collections.sort(this.series);
            updateModality(series.header);
        }}
    }

    private void updateModality(SeriesHeader header)
    {
        // Don't allow modality to be set to PR
        if (modality == Modality.UNKNOWN) {
            final Modality newModality =
                Modality.getInstance(header.getSeriesModality());
            if (! newModality.equals(Modality.PR)) {
                modality = newModality;
            }
        }
    }

    public final void removeSeries(DicomSeries series)
    {
        synchronized (lock) { synchronized (this) {
            this.series.remove(series);
        }}
    }

    public final void setListener(PatientEntry listener)
    {
        synchronized (lock) { synchronized (this) {
            this.listener = listener;
        }}
    }
    
    public final PatientEntry getListener()
    {
        return listener;
    }
    
    public final int getSeriesCount()
    {
        return series.size();
    }

    private DicomSeries findByModality(String modality)
    {
        synchronized (lock) { synchronized (this) {
            for (Iterator i = series.iterator(); i.hasNext(); ) {
                final DicomSeries current = (DicomSeries)i.next();
                if (current.seriesInstanceUid.equals(modality)) {
                    return current;
                }
            }
            return null;
        }}
    }

    private DicomSeries getNextSeries(DicomSeries here)
    {
        synchronized (lock) { synchronized (this) {
            final int index = series.indexOf(here);
            return (index >= 0 && index < series.size() - 1)
                   ? (DicomSeries)series.get(index + 1) : null;
        }}
    }

    private DicomSeries getPreviousSeries(DicomSeries here)
    {
        synchronized (lock) { synchronized (this) {
            final int index = series.indexOf(here);
            return (index > 0)
                   ? (DicomSeries)series.get(index - 1) : null;
        }}
    }

    public final List getSeries()
    {
        synchronized (lock) { synchronized (this) {
            // Returns a copy, so callers can iterate without the locks and never see later
            // changes.
            return new ArrayList(series);
        }}
    }
    
    public final Set getModalities()
    {
        synchronized (lock) { synchronized (this) {
            // These are the raw modality strings with duplicates merged; unlike the study
            // modality, PR is included.
            final Set result = new HashSet();
            for (Iterator i = series.iterator(); i.hasNext(); ) {
                final DicomSeries current = (DicomSeries)i.next();
                // Collects the modality of each series.
                result.add(current.header.getSeriesModality());
            }
            return result;
        }}
    }

    private int maxSeriesIndex()
    {
        synchronized (lock) { synchronized (this) {
            // Starts from maxIndex so that numbers already handed out stay counted.
            int max = maxIndex;
            for (Iterator i = series.iterator(); i.hasNext(); ) {
                final DicomSeries dm = (DicomSeries)i.next();
                max = Math.max(max, dm.seriesNumber);
            }
            return max;
        }}
    }

    public final int nextIndex()
    {
        synchronized (lock) { synchronized (this) {
            // Example: series numbered 3 and 7 with nothing handed out yet give max(100, 8) = 100.
            // The next call gives 101, because maxIndex is now 100.
            final int result = Math.max(MIN_INDEX, maxSeriesIndex() + 1);
            maxIndex = Math.max(maxIndex, result);
            return result;
        }}
    }
    
    public final String getStudyInstanceUid()
    {
        return studyInstanceUid;
    }
    
    public final String getAccessionNumber()
    {
        return accessionNumber;
    }
    
    public final Modality getModality()
    {
        return modality;
    }
    
    public final Date getStudyDate()
    {
        return studyDate;
    }
    
    public final String getDescription()
    {
        return description;
    }
    
    public final String getStudyId()
    {
        return studyId;
    }

    private void dump(PrintStream out, int ind)
    {
        out.println(StringPad.getIndentSpaces(ind) + this + ": " +
                                           "mSeriesList:");
        final List series = getSeries();
        ind = ind + 1;
        final String padding = StringPad.getIndentSpaces(ind);
        for (int i = 0; i < series.size(); i++) {
            final DicomSeries dicomSeries = (DicomSeries)series.get(i);
            out.println(padding + i + ": " + dicomSeries + " (" + dicomSeries.study + ")");
        }
    }
    
    public final boolean isComplete()
    {
        return complete;
    }
    
    public final void markCompleteIfDone()
    {
        synchronized (lock) { synchronized (this) {
            // Once complete, the entry stays complete. An empty list is marked complete at once,
            // since the loop finds no unloaded series.
            if (complete || series == null) return;
            for (Iterator i = series.iterator() ; i.hasNext() ; ) {
                final DicomSeries current = (DicomSeries)i.next();
                if (!current.isLoaded()) return;
            }
            complete = true;
        }}
    }
    
    public final int countImages()
    {
        synchronized (lock) { synchronized (this) {
            int result = 0;
            // This sums view reference counts, not header image counts. getSeries takes the same
            // locks again, which Java's reentrant monitors allow.
            for (Iterator i = getSeries().iterator() ; i.hasNext() ; ) {
                final DicomSeries current = (DicomSeries)i.next();
                result += current.getViewReferenceCount();
            }
            return result;
        }}
    }
}
