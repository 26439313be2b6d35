package com.syrobex.datamodels.teachingfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a teaching file server can search on: the case and collection attributes
 * (DataModels.SearchFramework.SearchModelProperty) and, for each attribute type name, the list of
 * operator names allowed on it.
 */
public class TeachingSearchCapabilities {

    private final List mCaseAttributes;

    private final List mCollectionAttributes;

    private final Map mTypeOperatorMap;

    /**
     * Null arguments stand for empty ones.
     */
    public TeachingSearchCapabilities(List caseAttributes, List collectionAttributes, Map typeOperatorMap) {
        // The given lists and map are kept, not copied. A null argument becomes the shared empty
        // collection, which cannot be modified.
        mCaseAttributes = (caseAttributes == null) ? Collections.EMPTY_LIST : caseAttributes;
        mCollectionAttributes = (collectionAttributes == null) ? Collections.EMPTY_LIST : collectionAttributes;
        mTypeOperatorMap = (typeOperatorMap == null) ? Collections.EMPTY_MAP : typeOperatorMap;
    }

    public List getCaseAttributes() {
        return mCaseAttributes;
    }

    public List getCollectionAttributes() {
        return mCollectionAttributes;
    }

    /**
     * @return a map from type name (such as "java.lang.String") to a List of operator names
     */
    public Map getTypeOperatorMap() {
        // Built with null, this is the immutable empty map. Callers must read it, never add to it.
        return mTypeOperatorMap;
    }
}
