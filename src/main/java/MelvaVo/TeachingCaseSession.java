package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the teaching case editor holds: the case being edited, its patient, the image sets shown
 * (one key image set per study, or whole series) and the UIDs of the series they come from.
 */
public final class TeachingCaseSession
{
    public TeachingCase teachingCase;
    public PatientEntry currentPatient;
    private final List objects = new ArrayList();
    /**
     * Holds only ImageSeries. A later key image set for the same study replaces the earlier one
     * here, but the earlier one stays in objects.
     */
    private final Map keyImageSetsByStudy = new HashMap();
    /**
     * Kept apart from objects: removing image sets or calling reset leaves these UIDs in place.
     * Only removeUid and clearSeries drop them.
     */
    private final Set seriesUids = new HashSet();

    public final void setTeachingCase(final TeachingCase teachingCase)
    {
        this.teachingCase = teachingCase;
    }

    public final void setCurrentPatient(final PatientEntry patient)
    {
        this.currentPatient = patient;
    }

    public final boolean isEmpty()
    {
        return objects.isEmpty();
    }

    /**
     * Adds an image set shown for the study; a key image set becomes the study's set.
     */
    public final void addObject(final DatasetSeries imageSet, final String studyInstanceUid)
    {
        objects.add(imageSet);
        if (imageSet instanceof ImageSeries) {
            keyImageSetsByStudy.put(studyInstanceUid, imageSet);
        }
        if (imageSet.datasetSeries != null) {
            seriesUids.add(imageSet.datasetSeries.seriesInstanceUid);
        }
    }

    public final ImageSeries getObject(final String studyInstanceUid)
    {
        return (ImageSeries) keyImageSetsByStudy.get(studyInstanceUid);
    }

    public final boolean hasObject(final String studyInstanceUid)
    {
        return keyImageSetsByStudy.containsKey(studyInstanceUid);
    }

    public final void removeObject(final DatasetSeries imageSet)
    {
        objects.remove(imageSet);
        // Removing through values() drops the study entry whose value is this set, if there is
        // one.
        keyImageSetsByStudy.values().remove(imageSet);
    }

    /**
     * Drops every image set that shows the series.
     */
    public final void removeSeries(final DicomSeries series)
    {
        for (Iterator i = objects.iterator(); i.hasNext(); ) {
            final DatasetSeries imageSet = (DatasetSeries) i.next();
            // Compares by identity, so only image sets made from this very series object are
            // dropped.
            if (imageSet.datasetSeries == series) {
                i.remove();
                keyImageSetsByStudy.values().remove(imageSet);
            }
        }
    }

    public final void trackSeries(final DicomSeries series)
    {
        seriesUids.add(series.seriesInstanceUid);
    }

    public final void removeUid(final DicomSeries series)
    {
        seriesUids.remove(series.seriesInstanceUid);
    }

    public final boolean hasUid(final String seriesInstanceUid)
    {
        return seriesUids.contains(seriesInstanceUid);
    }

    public final boolean hasUids()
    {
        // True when either UIDs or image sets are held, even if the other is empty.
        return !seriesUids.isEmpty() || !objects.isEmpty();
    }

    public final void clearSeries()
    {
        seriesUids.clear();
    }

    /**
     * Empties the image sets and forgets the patient; with newCase the case itself is dropped too.
     */
    public final void reset(final boolean newCase)
    {
        // seriesUids is left as it is; clearSeries empties it.
        objects.clear();
        keyImageSetsByStudy.clear();
        currentPatient = null;
        if (newCase) {
            teachingCase = null;
        }
    }
}
