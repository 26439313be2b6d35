/*
 * Carries the anatomy options, pathology options and search capabilities of a
 * TeachingServerCapabilities as plain fields, and turns them back into one through readResolve.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object for TeachingServerCapabilities.
 */
public class TeachingServerCapabilitiesTransferObject1
{
    private List mAnatomyOptions = new ArrayList();
    private List mPathologyOptions = new ArrayList();
    private TeachingSearchCapabilities mSearchCapabilities = null;

    public TeachingServerCapabilitiesTransferObject1()
    {
        // do nothing.
    }

    public TeachingServerCapabilitiesTransferObject1( TeachingServerCapabilities capabilities )
    {
        // Both lists are copied, so later changes to the capabilities' lists do not reach this
        // object; null capabilities or a null list throws NullPointerException here.
        mAnatomyOptions = new ArrayList( capabilities.getAnatomyOptions() );
        mPathologyOptions = new ArrayList( capabilities.getPathologyOptions() );
        mSearchCapabilities = capabilities.getSearchCapabilities();
    }

    public TeachingServerCapabilities readResolve()
    {
        return new TeachingServerCapabilities( mAnatomyOptions, mPathologyOptions, mSearchCapabilities );
    }
}
