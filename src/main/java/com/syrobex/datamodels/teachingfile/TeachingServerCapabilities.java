/*
 * Bundles the anatomy and pathology option lists with a TeachingSearchCapabilities object and
 * exposes each through a getter.
 */
package com.syrobex.datamodels.teachingfile;

import java.util.Collections;
import java.util.List;

/**
 * What a teaching file server of protocol 2 offers: the anatomy and pathology choices for cases
 * and its search capabilities.
 */
public class TeachingServerCapabilities {

    private final List mAnatomyOptions;

    private final List mPathologyOptions;

    private final TeachingSearchCapabilities mSearchCapabilities;

    public TeachingServerCapabilities(List anatomyOptions, List pathologyOptions,
            TeachingSearchCapabilities searchCapabilities) {
        // Null option lists become the shared immutable empty list, so callers can iterate them
        // without a null check; lists that are not null are kept as passed, not copied.
        mAnatomyOptions = (anatomyOptions == null) ? Collections.EMPTY_LIST : anatomyOptions;
        mPathologyOptions = (pathologyOptions == null) ? Collections.EMPTY_LIST : pathologyOptions;
        // Unlike the lists, a null search capabilities object is stored as it is, so
        // getSearchCapabilities can return null.
        mSearchCapabilities = searchCapabilities;
    }

    public List getAnatomyOptions() {
        return mAnatomyOptions;
    }

    public List getPathologyOptions() {
        return mPathologyOptions;
    }

    public TeachingSearchCapabilities getSearchCapabilities() {
        return mSearchCapabilities;
    }
}
