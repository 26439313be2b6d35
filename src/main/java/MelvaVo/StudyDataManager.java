/*
 * Indexes study and series data models across data sources so they can be looked up by study, by
 * study instance UID and by series instance UID. Models are stored wrapped in ContextualDataModel,
 * and the public getters that return models unwrap them first. Adding a study puts it in its
 * per-UID list and marks it pending, and addStudy then records its series, reindexes them by
 * series UID and clears the mark. replaceStudies syncs whole sources: studies of those sources
 * that are missing from the new list are dropped with their series, and the listed ones are
 * appended.
 */
package MelvaVo;

import DataModels.DataModel;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.viewer.dicomsearch.ContextualDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public final class StudyDataManager {

    /**
     * Unwraps a ContextualDataModel; the getters use it before they return models.
     */
    private static final Transformer UNWRAP_TRANSFORMER = new Transformer() {
        public final Object transform(final Object input) {
            return unwrapModel((DataModel)input);
        }
    };
    private static final Transformer STUDY_TRANSFORMER = new Transformer() {
        public final Object transform(final Object input) {
            return wrapStudyModel((DataModel)input);
        }
    };
    private static final Transformer SERIES_TRANSFORMER = new Transformer() {
        public final Object transform(final Object input) {
            return wrapSeriesModel((DataModel)input);
        }
    };

    /**
     * Readable names for collectWrapped's boolean: false selects SERIES_TRANSFORMER and true
     * selects STUDY_TRANSFORMER.
     */
    private static final boolean WRAP_SERIES_FLAG = false;
    private static final boolean WRAP_STUDY_FLAG  = true;

    /**
     * Study DataModel => List of Series DataModels
     *
     * The nested series DataModels belong to the same study
     */
    private Map seriesByStudy = new HashMap();


    /** StudyInstanceUid => List of Study DataModels with the same StudyInstanceUid */
    private Map studiesByUid = new HashMap();

    /** SeriesInstanceUid => Set of Series DataModels with the same SeriesInstanceUid */
    private Map studiesBySeriesUid = new HashMap();

    /**
     * Wrapped studies that were added to a source but have not yet been completed by addStudy.
     */
    private Set pendingStudies = new HashSet();


    public final void addStudy(final DataModel study, final List seriesDataModels) {
        // Validation runs first, so a bad series list throws before any map is changed.
        validateSeriesList(study, seriesDataModels);

        DataModel wrappedStudy = wrapStudyModel(study);

        addStudyToDataSource(wrappedStudy);

        // The series already recorded for this study are unindexed before the new list is indexed,
        // so a repeated addStudy replaces them. Example: old series A and B with new series B and
        // C leaves only B and C in the series UID index.
        List moveToEnd = listOrEmpty((List) seriesByStudy.get(wrappedStudy));

        List series = collectWrapped(seriesDataModels, WRAP_SERIES_FLAG);

        seriesByStudy.put(wrappedStudy, series);

        indexSeries(moveToEnd, series);

        unmarkPending(wrappedStudy);
    }


    /**
     * Throws IllegalArgumentException if the study itself has a series UID, or if any series has
     * another data source, another study UID, no series UID, or a series UID seen earlier in the
     * list. An empty list passes.
     */
    private static void validateSeriesList(final DataModel study, final List seriesDataModels) {
        String studyInstanceUid = getStudyUid(study);
        Set seriesUids = new HashSet();
        DataSource seriesSource;
        DataSource studySource = (DataSource) study.getProperty(DataSource.DATA_SOURCE_PROPERTY);

        if (study.getProperty(DicomAttribute.SeriesInstanceUID) != null) {
            throw new IllegalArgumentException("Tried to add a list of series to a series!");
        }

        for (Iterator iterator = seriesDataModels.iterator(); iterator.hasNext();) {
            DataModel seriesDataModel = (DataModel) iterator.next();

            seriesSource = (DataSource) seriesDataModel.getProperty(DataSource.DATA_SOURCE_PROPERTY);

            Object seriesInstanceUid = seriesDataModel.getProperty(DicomAttribute.SeriesInstanceUID);

            // equals is called on the study's source, so the study must carry a data source once
            // the list is non-empty.
            if (!studySource.equals(seriesSource)) {
                throw new IllegalArgumentException(
                    "Series in seriesDataModels has a SeriesSearcher different "
                        + "from series searcher in study data model.");
            }

            String seriesStudyUid = getStudyUid(seriesDataModel);

            if (!studyInstanceUid.equals(seriesStudyUid)) {
                throw new IllegalArgumentException(
                    "Series " + seriesInstanceUid + " is not from study " + studyInstanceUid);
            }

            if (seriesInstanceUid == null) {
                throw new IllegalArgumentException(
                    "A series did not have a series instance uid. Series was from: "
                        + seriesSource.getDescription() + " of study: " + studyInstanceUid);
            }
            else if (seriesUids.contains(seriesInstanceUid)) {
                throw new IllegalArgumentException("Series list contains a duplicate series instance uid");
            }

            seriesUids.add(seriesInstanceUid);
        }
    }


    private static String getStudyUid(final DataModel study) {
        return (String) study.getProperty(DicomAttribute.StudyInstanceUID);
    }


    /**
     * The study is wrapped again to find its entry, so the lookup relies on two wrappers of the
     * same study comparing equal. An unknown study gives an empty list.
     */
    public final List getSeriesForStudy(final DataModel study) {
        return collectWrappedStudies(listOrEmpty((List) seriesByStudy.get(wrapStudyModel(study))));
    }


    /**
     * Collects the series of every stored study with this study UID, across all data sources, in
     * study list order. An unknown UID gives an empty list.
     */
    public final List getSeriesForDataSource(final String studyInstanceUid) {
        List series = new ArrayList(100);

        List studies;

        if ((studies = getStudiesForDataSource(studyInstanceUid)) == null) {
            return series;
        }

        for (Iterator it = studies.iterator(); it.hasNext();) {
            List studySeries;

            // Studies that are added but still pending have no series entry and are skipped.
            if ((studySeries = (List) seriesByStudy.get(((DataModel) it.next()))) == null) {
                continue;
            }

            series.addAll(studySeries);
        }

        return collectWrappedStudies(series);
    }


    /**
     * Returns every series stored under this series UID, possibly from several studies or sources,
     * in no fixed order because the index is a HashSet.
     */
    public final List getSeriesForSeriesUid(final String seriesInstanceUid) {
        Set seriesSet = getSeriesSetByUid(seriesInstanceUid);

        return collectWrappedStudies(new ArrayList(seriesSet));
    }


    /**
     * Returns the live set from the index when present; otherwise a new empty set that the caller
     * must put into the map itself.
     */
    private Set getSeriesSetByUid(final String seriesUid) {
        Set series;

        if ((series = (Set) studiesBySeriesUid.get(seriesUid)) == null) {
            return new HashSet();
        }

        return series;
    }

    /**
     * Old series are unindexed before new ones are indexed. In the reverse order, a series present
     * in both lists would be added and then removed.
     */
    private void indexSeries(final List moveToEnd, final List addStart) {
        moveToEnd(moveToEnd);

        for (Iterator i = addStart.iterator(); i.hasNext();) {
            DataModel series = (DataModel) i.next();

            indexSeries(series);
        }
    }

    /**
     * Removes each series from the series UID index; the list itself is not changed.
     */
    private void moveToEnd(final List series) {
        for (Iterator i = series.iterator(); i.hasNext();) {
            unindexSeries((DataModel) i.next());
        }
    }


    private void unindexSeries(final DataModel series) {
        String seriesUid = (String) series.getProperty(DicomAttribute.SeriesInstanceUID);

        Set seriesSet = getSeriesSetByUid(seriesUid);

        seriesSet.remove(series);

        // Empty sets are dropped so the index never keeps a UID without series.
        if (seriesSet.size() == 0) {
            studiesBySeriesUid.remove(seriesUid);
        }
        else {
            studiesBySeriesUid.put(seriesUid, seriesSet);
        }
    }


    private void indexSeries(final DataModel series) {
        String seriesUid = (String) series.getProperty(DicomAttribute.SeriesInstanceUID);

        Set seriesSet = getSeriesSetByUid(seriesUid);

        seriesSet.add(series);

        // put is needed because getSeriesSetByUid may have returned a new set that is not yet in
        // the map.
        studiesBySeriesUid.put(seriesUid, seriesSet);
    }


    /**
     * Returns the unwrapped study models stored under this study UID, not their series.
     */
    public final List getSeriesForStudyUid(final String studyInstanceUid) {
        return collectWrappedStudies(listOrEmpty((List) studiesByUid.get(studyInstanceUid)));
    }


    private List getStudiesForDataSource(final String studyInstanceUid) {
        return (List) studiesByUid.get(studyInstanceUid);
    }


    /**
     * Keeps the rule that studiesByUid holds no empty lists, so getDataSourceKeys lists only UIDs
     * that still have studies.
     */
    private void putStudyList(final String studyInstanceUid, final List studies) {
        if (studies.size() == 0) {
            studiesByUid.remove(studyInstanceUid);
        }
        else {
            studiesByUid.put(studyInstanceUid, studies);
        }
    }


    public final void removeStudy(final DataModel study) {
        Object seriesInstanceUid = study.getProperty(DicomAttribute.SeriesInstanceUID);

        if (seriesInstanceUid != null) {
            throw new IllegalArgumentException(
                "This study is a series. Series instance uid: " + seriesInstanceUid);
        }

        addStudyToDataSource(wrapStudyModel(study));
    }


    /**
     * Appends the study to its UID list and marks it pending. If an equal wrapper is already in
     * the list, it is moved instead: [S1, S2] re-adding S1 gives [S2, S1].
     */
    private void addStudyToDataSource(final DataModel study) {
        String studyInstanceUid = getStudyUid(study);

        List studies = getStudiesForDataSource(studyInstanceUid);
        studies = listOrEmpty(studies);

        moveToEnd(studies, study);

        putStudyList(studyInstanceUid, studies);

        markPending(study);
    }


    public final void removeStudyModel(final DataModel study) {
        DataModel wrappedStudy = wrapStudyModel(study);

        removeStudyFromDataSource(wrappedStudy);
    }


    /**
     * Removes the study from its UID list, unindexes its series and drops its series entry.
     */
    private void removeStudyFromDataSource(final DataModel study) {
        String studyInstanceUid = getStudyUid(study);

        List studies = getStudiesForDataSource(studyInstanceUid);
        studies = listOrEmpty(studies);

        studies.remove(study);

        List series = listOrEmpty((List) seriesByStudy.get(study));

        moveToEnd(series);

        seriesByStudy.remove(study);

        putStudyList(studyInstanceUid, studies);
    }


    /**
     * All checks run before any change, so an invalid list leaves the manager untouched. Example:
     * sources {A}, stored X(A), Y(A), Z(B), new list [Y, W] from A: X is removed with its series,
     * Z stays because B is not listed, and then Y and W are appended and marked pending.
     */
    public final void replaceStudies(final List studies, final List sources) {
        List wrappedStudies = collectWrapped(studies, WRAP_STUDY_FLAG);

        Set dataSources = new HashSet();
        dataSources.addAll(sources);

        for (Iterator i = wrappedStudies.iterator(); i.hasNext();) {
            DataModel nextStudy = (DataModel) i.next();

            // Every new study must come from one of the given sources and must not be a series.
            if (!dataSources.contains(nextStudy.getProperty(DataSource.DATA_SOURCE_PROPERTY))) {
                throw new IllegalArgumentException("Study has a DataSource not in the dataSourcesList.");
            }

            if (nextStudy.getProperty(DicomAttribute.SeriesInstanceUID) != null) {
                throw new IllegalArgumentException("Only studies should be passed in; series detected.");
            }
        }

        // getAllStudies builds a new list, so studies can be removed from the maps while this loop
        // runs over it.
        List currentStudies = getAllStudies();

        Set studySet = new HashSet(wrappedStudies);

        for (Iterator i = currentStudies.iterator(); i.hasNext();) {
            DataModel nextStudy = (DataModel) i.next();

            Object source = nextStudy.getProperty(DataSource.DATA_SOURCE_PROPERTY);

            if ((dataSources.contains(source)) && !studySet.contains(nextStudy)) {
                removeStudyFromDataSource(nextStudy);
            }
        }

        for (Iterator i = wrappedStudies.iterator(); i.hasNext();) {
            DataModel nextStudy = (DataModel) i.next();

            addStudyToDataSource(nextStudy);
        }
    }


    /**
     * Compares data sources by identity rather than equals. Returns the unwrapped study, or null
     * when no study with this UID belongs to that source.
     */
    public final DataModel findStudyForDataSource(
        final String studyInstanceUid, final DataSource source) {

        List studies = getStudiesForDataSource(studyInstanceUid);
        studies = listOrEmpty(studies);

        for (Iterator i = studies.iterator(); i.hasNext();) {
            DataModel study = (DataModel) i.next();
            DataModel unwrappedStudy = unwrapModel(study);

            if (source == unwrappedStudy.getProperty(DataSource.DATA_SOURCE_PROPERTY)) {
                return unwrappedStudy;
            }
        }

        return null;
    }

    private List getAllSeries() {
        return collectWrappedStudies(getAllStudies());
    }


    /**
     * Returns a copy of the study UIDs that currently have stored studies.
     */
    public final List getDataSourceKeys() {
        return new ArrayList(studiesByUid.keySet());
    }


    private List getSeriesUids() {
        return new ArrayList(studiesBySeriesUid.keySet());
    }


    /**
     * Flattens all per-UID study lists into a new list that still holds wrapped models.
     */
    private List getAllStudies() {
        List studies = new ArrayList(100);

        for (Iterator it = studiesByUid.keySet().iterator(); it.hasNext();) {
            List sourceStudies = getStudiesForDataSource((String) it.next());

            sourceStudies = listOrEmpty(sourceStudies);

            studies.addAll(sourceStudies);
        }

        return studies;
    }


    public final void clearAll() {
        studiesBySeriesUid.clear();
        seriesByStudy.clear();
        studiesByUid.clear();
        pendingStudies.clear();
    }


    /**
     * A study counts as pending while it is marked or while no series list is recorded for it, so
     * a study that was never added also reads as pending.
     */
    public final boolean isStudyPending(final DataModel study) {
        DataModel wrappedStudy = wrapStudyModel(study);

        return pendingStudies.contains(wrappedStudy) || seriesByStudy.get(wrappedStudy) == null;
    }


    private void markPending(final DataModel study) {
        pendingStudies.add(study);
    }


    private void unmarkPending(final DataModel study) {
        pendingStudies.remove(study);
    }


    /**
     * A missing key gives a new list, so a caller that changes it must store it back, as
     * addStudyToDataSource does through putStudyList.
     */
    private static List listOrEmpty(final List in) {
        if (in == null) {
            return new ArrayList(1);
        }

        return in;
    }


    /**
     * Removes the first equal element, if there is one, and appends the element, so it ends up
     * once at the end.
     */
    private static void moveToEnd(final List list, final Object element) {
        list.remove(element);
        list.add(element);
    }


    /**
     * A new wrapper is made on each call, so map lookups with it depend on how ContextualDataModel
     * defines equality.
     */
    private static DataModel wrapStudyModel(final DataModel study) {
        return new ContextualDataModel(study, DicomAttribute.StudyInstanceUID);
    }


    private static DataModel wrapSeriesModel(final DataModel series) {
        return new ContextualDataModel(series, DicomAttribute.SeriesInstanceUID);
    }


    /**
     * Throws IllegalStateException for a model that was never wrapped.
     */
    private static DataModel unwrapModel(final DataModel model) {
        if (!(model instanceof ContextualDataModel)) {
            throw new IllegalStateException(
                "Tried to unwrap a DataModel that was not a ContextualDataModel.");
        }

        return ((ContextualDataModel) model).getWrapped();
    }


    private static List collectWrappedStudies(final List wrappedStudies) {
        return CollectionUtilities.collect(wrappedStudies, UNWRAP_TRANSFORMER);
    }


    private static List collectWrapped(final List toCollect, final boolean study) {
        return CollectionUtilities.collect(toCollect, study ? STUDY_TRANSFORMER : SERIES_TRANSFORMER);
    }
}
