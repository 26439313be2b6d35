/*
 * Part of the PACS web server stand-in (stubs/pacsserver), which stands in for the PACS web server
 * the viewer logs in to; that server is outside code that can't be had. This file is the teaching
 * file service (/TeachingFile/Services).
 */
package pacsserver;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;
import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.OperandLookup;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import com.archimed.dicom.DicomObject;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.teachingfile.TeachingFileServices2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import streamingserver.StreamingServer;

/**
 * Teaching cases and collections in memory. A submitted case gets a case ID and its author (and,
 * naming no series, the series of the teaching case images its author uploaded before it); a
 * private case is seen by its author only. Searches evaluate the viewer's Match on the models'
 * properties; the series of the cases found are described from the DICOM folder's files.
 */
final class TeachingFileService implements TeachingFileServices2 {

    private final File mDicomFolder;
    private final Map mCases = new LinkedHashMap();
    private final Map mCollections = new LinkedHashMap();
    private int mNextId = 1;
    /** By user, the series of the teaching case images uploaded for the next case submitted. */
    private final Map mUploadedSeries = new HashMap();

    TeachingFileService(File dicomFolder) {
        mDicomFolder = dicomFolder;
    }

    private static String user() {
        return BurlapServiceHandler.USER.get() == null ? "" : (String) BurlapServiceHandler.USER.get();
    }

    public synchronized SearchResult searchCases(Match match) {
        return searchCasesWithAccessLevels(match, null);
    }

    public synchronized SearchResult searchCasesWithAccessLevels(Match match, Set accessLevelNames) {
        List cases = select(mCases.values(), match, accessLevelNames);
        return new SearchResult(cases, null, describeSeries(cases));
    }

    public synchronized SearchResult searchCollections(Match match) {
        return searchCollectionsWithAccessLevels(match, null, false);
    }

    public synchronized SearchResult searchCollectionsWithAccessLevels(Match match, Set accessLevelNames, boolean useAccessLevels) {
        List collections = select(mCollections.values(), match, useAccessLevels ? accessLevelNames : null);
        return new SearchResult(null, collections, describeSeries(TeachingCollection.getAllCases(collections)));
    }

    public synchronized SearchResult searchCollectionsForCase(TeachingCase teachingCase) {
        List collections = new ArrayList();
        for (Iterator it = select(mCollections.values(), null, null).iterator(); it.hasNext();) {
            TeachingCollection collection = (TeachingCollection) it.next();
            if (collection.getCaseIds().contains(teachingCase.getCaseId())) {
                collections.add(collection);
            }
        }
        return new SearchResult(null, collections, describeSeries(TeachingCollection.getAllCases(collections)));
    }

    public synchronized TeachingCase submitCase(TeachingCase teachingCase, Collection collections, Collection presentationStates) {
        TeachingCase stored = (TeachingCase) mCases.get(teachingCase.getCaseId());
        if (stored == null || teachingCase.hasTemporaryId()) {
            teachingCase.setCaseId("CASE-" + mNextId++);
            teachingCase.setCreatedBy(user());
            teachingCase.setCreatedOn(new Date());
        }
        Set uploaded = (Set) mUploadedSeries.remove(user());
        if (uploaded != null && teachingCase.getSeriesUids().isEmpty()) {
            teachingCase.setSeriesUids(uploaded);
        }
        teachingCase.setLastModifiedBy(user());
        teachingCase.setLastModifiedOn(new Date());
        mCases.put(teachingCase.getCaseId(), teachingCase);
        // The case is a member of the collections named, and of no other.
        for (Iterator it = mCollections.values().iterator(); it.hasNext();) {
            ((TeachingCollection) it.next()).removeCase(teachingCase);
        }
        for (Iterator it = collections.iterator(); it.hasNext();) {
            TeachingCollection given = (TeachingCollection) it.next();
            TeachingCollection collection = (TeachingCollection) mCollections.get(given.getCollectionId());
            if (collection == null || given.hasTemporaryId()) {
                collection = submitCollection(given);
            }
            collection.addCase(teachingCase);
        }
        return teachingCase;
    }

    /**
     * An image was uploaded for a teaching case (uploadType=teaching_case): its series is one of the
     * user's next case; the case's presentation states are found by the related series search.
     */
    synchronized void uploaded(String user, String seriesUid) {
        Set series = (Set) mUploadedSeries.get(user);
        if (series == null) {
            mUploadedSeries.put(user, series = new TreeSet());
        }
        series.add(seriesUid.trim());
    }

    public synchronized TeachingCollection submitCollection(TeachingCollection collection) {
        TeachingCollection stored = (TeachingCollection) mCollections.get(collection.getCollectionId());
        if (stored == null || collection.hasTemporaryId()) {
            collection.setCollectionId("COLL-" + mNextId++);
            collection.setCreatedBy(user());
            collection.setCreatedOn(new Date());
        }
        collection.setLastModifiedBy(user());
        collection.setLastModifiedOn(new Date());
        mCollections.put(collection.getCollectionId(), collection);
        return collection;
    }

    public synchronized void deleteCases(Collection cases) {
        for (Iterator it = cases.iterator(); it.hasNext();) {
            TeachingCase teachingCase = (TeachingCase) it.next();
            mCases.remove(teachingCase.getCaseId());
            for (Iterator c = mCollections.values().iterator(); c.hasNext();) {
                ((TeachingCollection) c.next()).removeCase(teachingCase);
            }
        }
    }

    public synchronized void deleteCollections(Collection collections) {
        for (Iterator it = collections.iterator(); it.hasNext();) {
            mCollections.remove(((TeachingCollection) it.next()).getCollectionId());
        }
    }

    public TeachingSearchCapabilities getSearchCapabilities() {
        Map operators = new HashMap();
        operators.put(String.class.getName(), names(new Operator[] { Operator.CONTAINSALL, Operator.CONTAINSANY,
                Operator.CONTAINSNONE, Operator.BEGINS, Operator.EQUALS }));
        operators.put(List.class.getName(), names(new Operator[] { Operator.CONTAINSALL, Operator.CONTAINSANY,
                Operator.CONTAINSNONE }));
        operators.put(Date.class.getName(), names(new Operator[] { Operator.GREATEREQUAL, Operator.LESSEQUAL,
                Operator.GREATER, Operator.LESS }));
        return new TeachingSearchCapabilities(attributes(TeachingCase.Property.getAllProperties()),
                attributes(TeachingCollection.Property.getAllProperties()), operators);
    }

    /** Anatomy: the body parts of the folder's files and of the cases; pathology: the cases'. */
    public synchronized TeachingServerCapabilities getServerCapabilities() {
        Set anatomy = new TreeSet();
        Set pathology = new TreeSet();
        for (Iterator it = StreamingServer.readFolder(mDicomFolder, false).values().iterator(); it.hasNext();) {
            String bodyPart = get((DicomObject) it.next(), 0x0018, 0x0015);
            if (bodyPart != null) {
                anatomy.add(bodyPart);
            }
        }
        for (Iterator it = mCases.values().iterator(); it.hasNext();) {
            TeachingCase teachingCase = (TeachingCase) it.next();
            anatomy.add(teachingCase.getAnatomy());
            pathology.add(teachingCase.getPathology());
        }
        anatomy.remove("");
        pathology.remove("");
        return new TeachingServerCapabilities(new ArrayList(anatomy), new ArrayList(pathology), getSearchCapabilities());
    }

    /** The keywords of the user's own cases, then of the others', that begin with the prefix. */
    public synchronized KeywordMatches findKeywordMatches(String prefix) {
        Set mine = new TreeSet();
        Set others = new TreeSet();
        for (Iterator it = mCases.values().iterator(); it.hasNext();) {
            TeachingCase teachingCase = (TeachingCase) it.next();
            for (Iterator k = teachingCase.getKeywords().iterator(); k.hasNext();) {
                String keyword = (String) k.next();
                if (prefix == null || keyword.toLowerCase().startsWith(prefix.toLowerCase())) {
                    (teachingCase.getCreatedBy().equals(user()) ? mine : others).add(keyword);
                }
            }
        }
        others.removeAll(mine);
        return new KeywordMatches(new ArrayList(mine), new ArrayList(others));
    }

    /** The models the user may see (all access levels if none are named) that satisfy the match. */
    private static List select(Collection models, Match match, Set accessLevelNames) {
        List result = new ArrayList();
        for (Iterator it = models.iterator(); it.hasNext();) {
            final AbstractDataModel model = (AbstractDataModel) it.next();
            String level = text(model, "AccessLevel");
            if (AccessLevel.PRIVATE.getName().equals(level) && !text(model, "CreatedBy").equals(user())) {
                continue;
            }
            if (accessLevelNames != null && !accessLevelNames.contains(level)) {
                continue;
            }
            if (match == null || match.getNumberOfClauses() == 0 || match.isSatisfied(new OperandLookup() {
                public String lookupAttribute(String attribute) {
                    return text(model, attribute);
                }

                public String lookupValue(String value) {
                    try {
                        return new SimpleDateFormat(Term.DATE_FORMAT).format(
                                new Term("", Operator.EQUALS, value).getValueAsDate());
                    } catch (IllegalStateException notADate) {
                        return value;
                    }
                }
            })) {
                result.add(model);
            }
        }
        return result;
    }

    /** A property of a case or collection as the match compares it; null when there is none. */
    private static String text(AbstractDataModel model, String attribute) {
        ModelProperty property = null;
        for (Iterator it = model.getProperties().iterator(); it.hasNext() && property == null;) {
            ModelProperty candidate = (ModelProperty) it.next();
            if (candidate.getName().equals(attribute)) {
                property = candidate;
            }
        }
        Object value = (property == null) ? null : model.getProperty(property);
        if (value instanceof Date) {
            return new SimpleDateFormat(Term.DATE_FORMAT).format((Date) value);
        }
        if (value instanceof AccessLevel) {
            return ((AccessLevel) value).getName();
        }
        if (value instanceof Collection) {
            StringBuffer words = new StringBuffer();
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                Object item = it.next();
                words.append(words.length() == 0 ? "" : " ").append(item instanceof TeachingCase
                        ? ((TeachingCase) item).getCaseId() : String.valueOf(item));
            }
            return words.toString();
        }
        return (value == null) ? null : value.toString();
    }

    /** The series of the cases, read from the folder's files, by series instance UID. */
    private Map describeSeries(Collection cases) {
        Set uids = TeachingCase.getSeriesUidList(cases);
        Map series = new HashMap();
        for (Iterator it = StreamingServer.readFolder(mDicomFolder, false).values().iterator(); it.hasNext();) {
            DicomObject dicom = (DicomObject) it.next();
            String uid = get(dicom, 0x0020, 0x000E);
            if (uid == null || !uids.contains(uid)) {
                continue;
            }
            Series s = (Series) series.get(uid);
            if (s == null) {
                s = new Series();
                s.setSeriesInstanceUid(uid);
                s.setStudyInstanceUid(get(dicom, 0x0020, 0x000D));
                s.setModality(get(dicom, 0x0008, 0x0060));
                s.setSeriesNumber(get(dicom, 0x0020, 0x0011));
                s.setSeriesDescription(get(dicom, 0x0008, 0x103E));
                s.setBodyPartExamined(get(dicom, 0x0018, 0x0015));
                s.setSeriesDateTime(get(dicom, 0x0008, 0x0021), get(dicom, 0x0008, 0x0031));
                series.put(uid, s);
            }
            s.setNumberOfImages(s.getNumberOfImages() + 1);
        }
        return series;
    }

    private static String get(DicomObject dicom, int group, int element) {
        try {
            String value = dicom.getS_ge(group, element);
            return (value == null) ? null : value.trim();
        } catch (Exception absent) {
            return null;
        }
    }

    private static List attributes(Collection properties) {
        List attributes = new ArrayList();
        for (Iterator it = properties.iterator(); it.hasNext();) {
            ModelProperty property = (ModelProperty) it.next();
            attributes.add(new SearchModelProperty(property.getName(), property.getValueClass().getName(),
                    property.getDescription()));
        }
        return attributes;
    }

    private static List names(Operator[] operators) {
        List names = new ArrayList();
        for (int i = 0; i < operators.length; i++) {
            names.add(operators[i].getName());
        }
        return names;
    }
}
