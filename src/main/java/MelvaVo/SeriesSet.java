/*
 * Keeps a three-level index of series, studies and patients keyed by UID, with patient IDs
 * upper-cased. It also keeps the links between these levels as series are added, given new headers
 * or removed. Adding a series finds or creates its patient and its study from the header, then
 * links the series to the study and the study to the patient. Relinking first detaches from the
 * old parent, then removes any study or patient left empty. Every method except the constructor
 * and finalize is synchronized on this set, so the hierarchy changes under one lock.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import StringUtilities.StringPad;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SeriesSet
{
    private Map seriesByUid;
    private Map studiesByUid;
    /**
     * Keyed by upper-cased patient ID, so "ab12" and "AB12" share one entry. Lookup, insert and
     * removal all apply toUpperCase, so a null ID throws NullPointerException.
     */
    private Map patientsByUid;
    
    public SeriesSet() {
        this.seriesByUid = new HashMap();
        this.studiesByUid = new HashMap();
        this.patientsByUid = new HashMap();
    }
    
    public final synchronized boolean containsSeries(final String s) {
        return this.seriesByUid.containsKey(s);
    }
    
    private synchronized boolean containsStudy(final String s) {
        return this.studiesByUid.containsKey(s);
    }
    
    public final synchronized boolean containsPatient(final String s) {
        return this.patientsByUid.containsKey(s.toUpperCase());
    }
    
    /**
     * Each non-null result adds a view reference to the series. getSeriesHeader, getSeriesSet and
     * getAllSeries do not add one.
     */
    public final synchronized DicomSeries getSeries(final String s) {
        final DicomSeries dicomSeries = (DicomSeries) this.seriesByUid.get(s);
        if (dicomSeries != null) {
            dicomSeries.addViewReference();
        }
        return dicomSeries;
    }
    
    public final synchronized List getAllSeries() {
        // Returns a new list of the current series; later changes to the maps do not show in it.
        return new ArrayList<Object>(this.seriesByUid.values());
    }
    
    /**
     * Unknown UIDs are skipped silently, and duplicate UIDs yield one entry in the HashSet.
     */
    public final synchronized Set getSeriesSet(final Collection collection) {
        final HashSet set = new HashSet();
        final Iterator<Object> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final DicomSeries dicomSeries = (DicomSeries) this.seriesByUid.get(iterator.next());
            if (dicomSeries != null) {
                set.add(dicomSeries);
            }
        }
        return set;
    }
    
    public final synchronized SeriesHeader getSeriesHeader(final String s) {
        final DicomSeries dicomSeries = (DicomSeries) this.seriesByUid.get(s);
        if (dicomSeries == null) {
            return null;
        }
        return dicomSeries.header;
    }
    
    public final synchronized StudyEntry getStudy(final String s) {
        return (StudyEntry) this.studiesByUid.get(s);
    }
    
    public final synchronized PatientEntry getPatient(final String s) {
        return (PatientEntry) this.patientsByUid.get(s.toUpperCase());
    }
    
    private synchronized List getAllPatients() {
        return new ArrayList<Object>(this.patientsByUid.values());
    }
    
    public final synchronized DicomSeries addSeries(final SeriesHeader seriesHeader, final SeriesLocation seriesLocation) {
        final String seriesInstanceUid = seriesHeader.getSeriesInstanceUid();
        // The lookup goes through getSeries, so finding an existing series also adds a view
        // reference to it. An existing series only takes the location if it has none. Its header
        // and its study and patient links are left as they are.
        DicomSeries series = this.getSeries(seriesInstanceUid);
        if (series != null) {
            if (series.location == null) {
                series.setSeriesLocation(seriesLocation);
            }
            return series;
        }
        // A new series is stored and given its first view reference. Only then is its study or
        // patient created and linked.
        series = new DicomSeries(this, seriesHeader, seriesLocation);
        this.seriesByUid.put(seriesInstanceUid, series);
        series.addViewReference();
        this.linkSeriesToStudy(this.getOrCreateStudy(seriesHeader), series);
        return series;
    }
    
    public final synchronized DicomSeries addSeriesWithCallback(final SeriesHeader seriesHeader, final DataSource dataSource) {
        // Registers the series with no location, so a later addSeries call for the same UID fills
        // the location in. The data source is set even when the series already existed.
        final DicomSeries series = this.addSeries(seriesHeader, (SeriesLocation) null);
        series.setDataSource(dataSource);
        return series;
    }
    
    private synchronized StudyEntry getOrCreateStudy(final SeriesHeader seriesHeader) {
        // The patient is resolved first so the study can be linked to it.
        return this.attachStudy(seriesHeader, this.getOrCreatePatient(seriesHeader));
    }
    
    private synchronized StudyEntry attachStudy(final SeriesHeader seriesHeader, final PatientEntry patientEntry) {
        final String studyInstanceUid = seriesHeader.getStudyInstanceUid();
        StudyEntry studyEntry = this.getStudy(studyInstanceUid);
        if (studyEntry == null) {
            studyEntry = new StudyEntry(this, seriesHeader);
            this.studiesByUid.put(studyInstanceUid, studyEntry);
        }
        else {
            // An existing study is refreshed from the newer header and relinked below. A header
            // with a different patient ID therefore moves the study to that patient.
            studyEntry.update(seriesHeader);
        }
        this.linkStudyToPatient(patientEntry, studyEntry);
        return studyEntry;
    }
    
    private synchronized PatientEntry getOrCreatePatient(final SeriesHeader seriesHeader) {
        final String patientId = seriesHeader.getPatientId();
        PatientEntry patientEntry = this.getPatient(patientId);
        if (patientEntry == null) {
            patientEntry = new PatientEntry(this, seriesHeader);
            this.patientsByUid.put(patientId.toUpperCase(), patientEntry);
        }
        else {
            patientEntry.updateFromHeader(seriesHeader);
        }
        return patientEntry;
    }
    
    private synchronized void linkStudyToPatient(final PatientEntry patientEntry, final StudyEntry studyEntry) {
        // The listener is the study's current patient. The study is removed from the old patient
        // before being added to the new one, and the old patient is removed only afterwards. When
        // old and new are the same patient, the study is removed and added back, the patient is
        // not empty, and it stays.
        final PatientEntry listener = studyEntry.listener;
        if (listener != null) {
            listener.removeStudy(studyEntry);
        }
        patientEntry.addStudy(studyEntry);
        studyEntry.setListener(patientEntry);
        this.removePatientIfEmpty(listener);
    }
    
    private synchronized void linkSeriesToStudy(final StudyEntry studyEntry, final DicomSeries series) {
        // Same order as for studies: detach, attach, then remove empty parents. If the series is
        // moved into the study it already had, that study holds it again, so it is not removed.
        final StudyEntry oldStudy = series.study;
        if (oldStudy != null) {
            oldStudy.removeSeries(series);
        }
        studyEntry.addSeries(series);
        series.setStudy(studyEntry);
        if (oldStudy != null) {
            this.removeStudyIfEmpty(oldStudy);
            // The old study's patient is checked too, because removing the study may have left
            // that patient with no studies.
            this.removePatientIfEmpty(oldStudy.listener);
        }
    }
    
    public final synchronized void updateSeries(final DicomSeries dicomSeries, final SeriesHeader seriesHeader) {
        // The study is resolved from the new header before the series' own header is replaced. The
        // series is then moved to that study.
        final StudyEntry orCreateStudy = this.getOrCreateStudy(seriesHeader);
        dicomSeries.updateHeader(seriesHeader);
        this.linkSeriesToStudy(orCreateStudy, dicomSeries);
    }
    
    public final synchronized void updateSeriesView(final DicomSeries dicomSeries, final SeriesProcessor seriesReader, final int n, final boolean b) {
        // Like updateSeries, but the study comes from the reader's header; n and b are passed
        // through to setReader.
        final StudyEntry orCreateStudy = this.getOrCreateStudy(seriesReader.seriesHeader);
        dicomSeries.setReader(seriesReader, n, b);
        this.linkSeriesToStudy(orCreateStudy, dicomSeries);
    }
    
    public final synchronized void removeSeries(final DicomSeries dicomSeries) {
        // Only INTERNAL series are unlinked from their study and dropped from the index; other
        // series stay in place. In both cases the patient is removed if it has no studies left.
        if (dicomSeries.location == InternalSeriesLocation.INTERNAL) {
            dicomSeries.study.removeSeries(dicomSeries);
            this.seriesByUid.remove(dicomSeries.seriesInstanceUid);
        }
        this.removePatientIfEmpty(dicomSeries.study.listener);
    }
    
    private synchronized void removePatientIfEmpty(final PatientEntry patientEntry) {
        // Accepts null, because callers pass a study's listener, which may be unset.
        if (patientEntry != null && patientEntry.getStudies().size() <= 0) {
            this.removePatient(patientEntry);
        }
    }
    
    private synchronized void removePatient(final PatientEntry patientEntry) {
        // Drops the patient and every study and series under it from the three maps. It does not
        // change the entries' own lists.
        this.patientsByUid.remove(patientEntry.patientId.toUpperCase());
        final Iterator<StudyEntry> iterator = patientEntry.getStudies().iterator();
        while (iterator.hasNext()) {
            final StudyEntry studyEntry = iterator.next();
            this.studiesByUid.remove(studyEntry.studyInstanceUid);
            final Iterator<DicomSeries> iterator2 = studyEntry.getSeries().iterator();
            while (iterator2.hasNext()) {
                this.seriesByUid.remove(iterator2.next().seriesInstanceUid);
            }
        }
    }
    
    private synchronized void removeStudyIfEmpty(final StudyEntry studyEntry) {
        // Unlinks the study from its patient and drops it from the study index. Whether the
        // patient is now empty is left to the caller.
        if (studyEntry != null && studyEntry.getSeriesCount() <= 0) {
            final PatientEntry listener = studyEntry.listener;
            if (listener != null) {
                listener.removeStudy(studyEntry);
            }
            this.studiesByUid.remove(studyEntry.studyInstanceUid);
        }
    }
    
    @Override
    public final void finalize() throws Throwable {
        // Only a non-empty series map triggers the report; study and patient counts are printed
        // for context.
        if (this.seriesByUid.size() > 0) {
            DebugManager.getDefault().printError(new StringBuffer().append("SeriesSet is not empty at finalize (potential reference leakage): #series = ").append(this.seriesByUid.size()).append(" #studies = ").append(this.studiesByUid.size()).append(" #patients = ").append(this.patientsByUid.size()).toString());
        }
        super.finalize();
    }
    
    /**
     * Prints each patient, study and series that has at least one view reference, indented by i,
     * i+1 and i+2 levels. A patient or study name is printed once, before its first counted
     * series. A series line reads count, series number, modality string and description, for
     * example "2: #5: CT: Axial".
     */
    public final synchronized void dump(final PrintStream printStream, final int i) {
        boolean anyPrinted = false;
        for (final PatientEntry patientEntry : (List<PatientEntry>) this.getAllPatients()) {
            boolean patientPrinted = false;
            for (final StudyEntry studyEntry : (List<StudyEntry>) patientEntry.getStudies()) {
                boolean studyPrinted = false;
                for (final DicomSeries dicomSeries : (List<DicomSeries>) studyEntry.getSeries()) {
                    if (dicomSeries.getViewReferenceCount() > 0) {
                        if (!patientPrinted) {
                            printStream.println(new StringBuffer().append(StringPad.getIndentSpaces(i)).append(patientEntry.patientName).toString());
                        }
                        if (!studyPrinted) {
                            printStream.println(new StringBuffer().append(StringPad.getIndentSpaces(i + 1)).append(studyEntry.description).toString());
                        }
                        printStream.println(new StringBuffer().append(StringPad.getIndentSpaces(i + 2)).append(dicomSeries.getViewReferenceCount()).append(": #").append(dicomSeries.seriesNumber).append(": ").append(dicomSeries.getModality().getModalityString()).append(": ").append(dicomSeries.seriesDescription).toString());
                        patientPrinted = true;
                        studyPrinted = true;
                        anyPrinted = true;
                    }
                }
            }
        }
        // If no series had references, a single placeholder line is printed instead.
        if (!anyPrinted) {
            printStream.println(new StringBuffer().append(StringPad.getIndentSpaces(i)).append("No series with view references").toString());
        }
    }
}
