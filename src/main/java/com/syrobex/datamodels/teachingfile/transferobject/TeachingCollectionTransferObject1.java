/*
 * Flattens a TeachingCollection into strings, dates, an access level name and a list of its cases,
 * and rebuilds a collection from them through its setters. The case list is copied shallowly, so
 * the cases themselves stay the same TeachingCase objects.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transfer object for TeachingCollection; the cases travel as TeachingCase objects and the access
 * level as its name.
 */
public class TeachingCollectionTransferObject1
{
    private String mCollectionId = "";
    private String mDescription = "";
    /**
     * An unfilled object reads back as a private collection with empty strings, null dates and no
     * cases.
     */
    private String mAccessLevelName = AccessLevel.PRIVATE.getName();
    private String mLastModifiedBy = "";
    private Date mLastModifiedOn = null;
    private String mCreatedBy = "";
    private Date mCreatedOn = null;
    private List mCases = new ArrayList();

    public TeachingCollectionTransferObject1()
    {
        // do nothing.
    }

    public TeachingCollectionTransferObject1( TeachingCollection collection )
    {
        mCollectionId = collection.getCollectionId();
        mDescription = collection.getDescription();
        // Throws NullPointerException if the collection has no access level; readResolve turns the
        // name back with AccessLevel.fromName.
        mAccessLevelName = collection.getAccessLevel().getName();
        mLastModifiedBy = collection.getLastModifiedBy();
        // The dates are assigned, not copied, so this object and the collection share the same
        // Date objects.
        mLastModifiedOn = collection.getLastModifiedOn();
        mCreatedBy = collection.getCreatedBy();
        mCreatedOn = collection.getCreatedOn();
        // Only the list is copied; an unfilled object passes an empty list to setCases.
        mCases = new ArrayList( collection.getCases() );
    }

    public TeachingCollection readResolve()
    {
        TeachingCollection collection = new TeachingCollection();
        collection.setCollectionId( mCollectionId );
        collection.setDescription( mDescription );
        collection.setAccessLevel( AccessLevel.fromName( mAccessLevelName ) );
        collection.setLastModifiedBy( mLastModifiedBy );
        collection.setLastModifiedOn( mLastModifiedOn );
        collection.setCreatedBy( mCreatedBy );
        collection.setCreatedOn( mCreatedOn );
        collection.setCases( mCases );
        return collection;
    }
}
