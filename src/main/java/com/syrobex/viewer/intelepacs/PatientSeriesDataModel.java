/*
 * Exposes one series record as a set of model properties. A static, unmodifiable map ties each
 * DICOM attribute to an extractor that reads a short key from the record and either returns it raw
 * or converts it to a day-truncated Date, a DICOM time string or an Integer.
 * getPropertyToExtractorMap returns that map. getProperty answers two extra properties itself, the
 * series record and its location, before deferring to the superclass. setProperty changes nothing.
 */
package com.syrobex.viewer.intelepacs;

import DataModels.ModelProperty;

import DateUtilities.DateUtilities;

import MelvaVo.DataSource;
import MelvaVo.PacsSearchItemFactory;

import SoldeRo.Data.BasicData;
import SoldeRo.Data.Series;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public class PatientSeriesDataModel extends PatientDataModelAdapter {
    public static final Map PROPERTY_MAP;
    public static final ModelProperty HiddenSeriesLocationProperty;

    static {
        // Declared with type List; getProperty answers it from the series' location, bypassing the
        // extractor map.
        HiddenSeriesLocationProperty = new ModelProperty(List.class, "Hidden Series Location", "Hidden Series Location");

        final Map map = new HashMap();
        map.put(DicomAttribute.SeriesInstanceUID, new PropertyExtractor("SerInsUID") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        map.put(DicomAttribute.Modality, new PropertyExtractor("Mod") {

            @Override
            public Object extract(BasicData patientData) {
                return patientData.getValue(key);
            }
        });
        // SeriesDate and SeriesTime both read the same SerDate value; this one keeps only the day,
        // so a date at 14:30 becomes midnight of that day.
        map.put(DicomAttribute.SeriesDate,
                new PropertyExtractor("SerDate") {

                    @Override
                    public Object extract(BasicData basicData) {

                        // The local variable shadows the field, so this.key is needed to name the
                        // record entry.
                        String key = (String) basicData.getValue(this.key);

                        Date date = buildDate(key);
                        // Returning null here avoids handing null to DateUtils.truncate, which
                        // rejects a null date with IllegalArgumentException.
                        if (date == null)
                            return null;
                        return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
                    }
                });
        // Reuses SerDate and keeps only the time of day, formatted as a DICOM time string.
        map.put(DicomAttribute.SeriesTime,
                new PropertyExtractor("SerDate") {

                    @Override
                    public Object extract(BasicData basicData) {

                        String key = (String) basicData.getValue(this.key);

                        Date date = buildDate(key);
                        if (date == null)
                            return null;
                        return DateUtilities.getDicomTimeString(date);
                    }
                });
        map.put(DicomAttribute.NumberOfSeriesRelatedImages, new PropertyExtractor(
                "Image%") {

            @Override
            public Object extract(BasicData basicData) {

                String value = (String) basicData.getValue(key);
                // Text such as "12a" gives null rather than an exception; Integer.valueOf also
                // throws NumberFormatException on null, so a missing value gives null as well.
                try {
                    return Integer.valueOf(value);
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }
        });

        map.put(DicomAttribute.SeriesNumber, new PropertyExtractor("SerNum") {

            @Override
            public Object extract(BasicData basicData) {
                String value = (String) basicData.getValue(key);
                try {
                    // Same rule as the image count: missing or non-numeric series numbers become
                    // null.
                    return Integer.valueOf(value);
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }
        });

        map.put(DicomAttribute.SeriesDescription, new PropertyExtractor("SerDes"){

            @Override
            public Object extract(BasicData basicData) {
                return basicData.getValue(key);
            }
        });

        PROPERTY_MAP = Collections.unmodifiableMap(map);
    }

    public PatientSeriesDataModel(Series basicData, DataSource dataSource) {
        super(basicData, dataSource);
    }

    @Override
    public void setProperty(final ModelProperty property, final Object aValue) throws IllegalArgumentException {
        // With assertions disabled this returns without doing anything; with them enabled, every
        // call fails.
        assert false;
    }

    @Override
    public Map getPropertyToExtractorMap() {
        return PROPERTY_MAP;
    }

    @Override
    public Object getProperty(final ModelProperty property) throws IllegalArgumentException {
        // These two checks run first, so these properties never reach the superclass lookup.
        if (property.equals(PacsSearchItemFactory.SERIES_PROPERTY)) {
            return mBasicData;
        } else if (property.equals(HiddenSeriesLocationProperty)) {
            return ((Series) mBasicData).getSeriesLocation();
        } else {
            return super.getProperty(property);
        }
    }

    @Override
    public Collection getProperties() {
        // The two adds rely on super.getProperties() returning a collection that accepts
        // additions.
        Collection collection = super.getProperties();
        collection.add(PacsSearchItemFactory.SERIES_PROPERTY);
        collection.add(HiddenSeriesLocationProperty);
        return collection;
    }
}
