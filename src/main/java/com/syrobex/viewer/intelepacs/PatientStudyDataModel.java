/*
 * Exposes one study record as model properties and wraps each of its series as a child model. A
 * static, unmodifiable map links DICOM attributes to extractors that read short keys from the
 * record. They reformat the patient name into caret-separated DICOM form, cut dates to the day,
 * format times as DICOM time strings and parse the series count as an Integer. The constructor
 * builds the child list once, pairing each PatientSeriesDataModel with this study model in a
 * CompositeDataModel, and getProperty returns that list under HiddenSeriesProperty.
 */
package com.syrobex.viewer.intelepacs;

import DataModels.CompositeDataModel;
import DataModels.ModelProperty;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import MelvaVo.DataSource;
import MelvaVo.PacsSearchItemFactory;

import SoldeRo.Data.BasicData;
import SoldeRo.Data.Series;
import SoldeRo.Data.Study;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class PatientStudyDataModel extends PatientDataModelAdapter {

    private static final Map PROPERTY_MAP;
    public static final ModelProperty HiddenSeriesProperty = new ModelProperty(List.class, "Hidden Series",
            "Hidden Series");
    
    /**
     * Built once in the constructor and wrapped as unmodifiable; holds one CompositeDataModel per
     * series of the study.
     */
    private List mSeriesList;

    static {
        final Map map = new HashMap();
        map.put(DicomAttribute.PatientID, new PropertyExtractor("PatID") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        map.put(DicomAttribute.StudyInstanceUID, new PropertyExtractor("StuInsUID") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        // Turns "Family, Given Middle" into the DICOM form "Family^Given^Middle"
        map.put(DicomAttribute.PatientName, new PropertyExtractor("PName") {

            @Override
            public Object extract(BasicData patientData) {
                // A null name throws NullPointerException at the split below.
                String patientName = (String) patientData.getValue(key);
                // Splits only at the first ", " (limit 2): "Doe, John A" gives ["Doe", "John A"],
                // and a name with no comma stays one element.
                List nameComponents = Arrays.asList(patientName.split(", ", 2));

                // Blank parts are dropped, so ", John" leaves just ["John"], which then becomes
                // the family name; an empty name leaves nothing and yields "".
                nameComponents = splitNames(nameComponents);

                if (nameComponents.isEmpty()) {
                    return "";
                }
                String familyName = (String) nameComponents.get(0);

                // A name with no given part is returned as it is, so "Doe" stays "Doe".
                if (nameComponents.size() <= 1) {
                    return familyName;
                }

                String lastName = (String) nameComponents.get(1);
                // Splits the given part at each comma or space: "John A" gives ["John", "A"], and
                // "John  A" gives ["John", "", "A"], whose empty piece is filtered next.
                List firstAndMiddle = Arrays.asList(lastName.split("[, ]"));
                firstAndMiddle = splitNames(firstAndMiddle);

                List componentGroups = new ArrayList();
                componentGroups.add(familyName);
                componentGroups.addAll(firstAndMiddle);

                // For "Doe, John A" the result is "Doe^John^A"; any further given parts follow,
                // each after its own caret.
                return StringJoin.listJoin(componentGroups, "^");
            }

            @SuppressWarnings("unchecked")
            private List splitNames(final List nameComponents) {
                Predicate filterAdapter = new Predicate() {

                    @Override
                    public boolean evaluate(Object object) {
                        return !StringUtils.isBlank((String) object);
                    }
                };

                // Filters a copy because Arrays.asList returns a fixed-size list and
                // CollectionUtils.filter removes elements in place.
                List returnList = new ArrayList(nameComponents);
                CollectionUtils.filter(returnList, filterAdapter);

                return returnList;
            }
        });
        map.put(DicomAttribute.AccessionNumber, new PropertyExtractor("AccNum") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        map.put(DicomAttribute.ModalitiesInStudy, new PropertyExtractor("Mod") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        map.put(DicomAttribute.StudyDescription, new PropertyExtractor("StuDes") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        map.put(DicomAttribute.StudyDate, new PropertyExtractor("StuDate") {

            @Override
            public Object extract(BasicData patientData) {
                String key = (String) patientData.getValue(this.key);

                Date date = buildDate(key);
                if (date == null)
                    return null;
                return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
            }
        });
        // StudyTime reads the same StuDate value as StudyDate but keeps only the time of day.
        map.put(DicomAttribute.StudyTime, new PropertyExtractor("StuDate") {

            @Override
            public Object extract(BasicData patientData) {
                String key = (String) patientData.getValue(this.key);

                Date date = buildDate(key);
                if (date == null)
                    return null;
                return DateUtilities.getDicomTimeString(date);
            }
        });
        map.put(DicomAttribute.NumberOfStudyRelatedSeries,
                new PropertyExtractor("Ser%") {

                    @Override
                    public Object extract(BasicData patientData) {
                        String key = (String) patientData.getValue(this.key);

                        // Missing or non-numeric counts become null instead of throwing.
                        try {
                            return Integer.valueOf(key);
                        } catch (NumberFormatException nfe) {
                            return null;
                        }
                    }
                });
        PROPERTY_MAP = Collections.unmodifiableMap(map);

    }

    public PatientStudyDataModel(final Study study) {
        // Passes a null data source, which the series models built in the other constructor then
        // receive.
        this(study, null);
    }

    public PatientStudyDataModel(final Study study, final DataSource dataSource) {
        super(study, dataSource);

        // mBasicData and mDataSource are read here, after super(...) has run, rather than the
        // constructor parameters.
        mSeriesList = Collections.unmodifiableList(CollectionUtilities.collect(((Study) mBasicData).getSeriesList(), new Transformer() {

            @Override
            public Object transform(Object input) {
                return new CompositeDataModel(new PatientSeriesDataModel((Series) input, mDataSource),
                        PatientStudyDataModel.this);
            }

        }));
    }

    @Override
    public Collection getProperties() {
        // Builds a new list on each call, so callers may change it without touching PROPERTY_MAP.
        List list = new ArrayList(PROPERTY_MAP.keySet());
        list.add(DataSource.DATA_SOURCE_PROPERTY);
        list.add(HiddenSeriesProperty);
        list.add(PacsSearchItemFactory.STUDY_PROPERTY);

        return list;
    }

    @Override
    public Object getProperty(ModelProperty property) throws IllegalArgumentException {
        // Only the hidden-series and study properties are answered here; all others, including the
        // data-source property, go to the superclass.
        if (property.equals(HiddenSeriesProperty)) {
            return mSeriesList;
        } else if (property.equals(PacsSearchItemFactory.STUDY_PROPERTY)) {
            return mBasicData;
        } else {
            return super.getProperty(property);
        }
    }

    @Override
    public Map getPropertyToExtractorMap() {
        return PROPERTY_MAP;
    }
}
