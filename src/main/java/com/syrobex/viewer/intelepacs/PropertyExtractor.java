package com.syrobex.viewer.intelepacs;

import SoldeRo.Data.BasicData;

/**
 * Reads one model property out of a PACS search result: key names the value in the result
 * (e.g. "PatID"), extract turns it into the property's value.
 */
public abstract class PropertyExtractor {
    /**
     * Final and set once at construction, so a single extractor can be reused for every result it
     * reads.
     */
    protected final String key;

    public PropertyExtractor(final String key) {
        this.key = key;
    }

    /**
     * Each subclass decides how the value found under key becomes the property's value.
     */
    public abstract Object extract(BasicData basicData);
}
