/*
 * Stores a search property's name, type name and description as strings and rebuilds a
 * SearchModelProperty from the three.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.SearchModelProperty;

/**
 * Transfer object for SearchModelProperty: name, type name and description.
 */
public class SearchModelPropertyTransferObject1
{
    private String mName = "";
    /**
     * The type is kept as a class name string; an unfilled object reads back as a String-typed
     * property with an empty name and description.
     */
    private String mType = String.class.getName();
    private String mDescription = "";

    public SearchModelPropertyTransferObject1()
    {
        super();
    }

    public SearchModelPropertyTransferObject1(final SearchModelProperty property)
    {
        super();
        mName = property.getName();
        mType = property.getType();
        mDescription = property.getDescription();
    }

    public SearchModelProperty readResolve()
    {
        return new SearchModelProperty(mName, mType, mDescription);
    }
}
