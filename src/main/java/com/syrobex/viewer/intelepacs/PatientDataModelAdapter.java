package com.syrobex.viewer.intelepacs;

import DataModels.ModelProperty;
import DataModels.ObservableDataModel;

import MelvaVo.DataSource;

import SoldeRo.Data.BasicData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Data model over one PACS search result (study or series). Each property is read by the
 * PropertyExtractor that getPropertyToExtractorMap gives for it; the data source is a property too.
 */
public abstract class PatientDataModelAdapter extends ObservableDataModel {
    protected final BasicData mBasicData;
    protected final DataSource mDataSource;

    public PatientDataModelAdapter(final BasicData basicData, final DataSource dataSource) {
        mBasicData = basicData;
        mDataSource = dataSource;
    }

    /**
     * Maps each ModelProperty to the PropertyExtractor that reads it.
     */
    public abstract Map getPropertyToExtractorMap();

    public Object getProperty(final ModelProperty property) throws IllegalArgumentException {
        // The data source is answered before the map is consulted, so extractor maps need not hold
        // it.
        if (property.equals(DataSource.DATA_SOURCE_PROPERTY)) {
            return mDataSource;
        }
        // The map is fetched again on every read.
        final PropertyExtractor extractor = (PropertyExtractor) getPropertyToExtractorMap().get(property);
        // A property without an extractor has no value here, so a CompositeDataModel asks its
        // secondary model (the study) for it.
        return extractor == null ? null : extractor.extract(mBasicData);
    }

    public void setProperty(final ModelProperty property, final Object value) throws IllegalArgumentException {
        // Every property is read-only, so this always throws.
        throw new IllegalArgumentException("Read-only property: " + property);
    }

    /**
     * A new, modifiable collection each time.
     */
    public Collection getProperties() {
        final Collection properties = new ArrayList(getPropertyToExtractorMap().keySet());
        // Added after the map's keys, so it appears twice if a map also holds it.
        properties.add(DataSource.DATA_SOURCE_PROPERTY);
        return properties;
    }

    /**
     * Parses a date-time value of a search result; null or a value that does not parse gives null.
     */
    public static Date buildDate(final String text) {
        // An empty string is treated like null and never reaches the parser.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return BasicData.parseDateTime(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
