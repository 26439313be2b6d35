/*
 * Carries the search attributes and type-operator map of a TeachingSearchCapabilities and can
 * rebuild one through readResolve. The constructor keeps both the full attribute lists and reduced
 * copies in which Date attributes are dropped and all others are retyped as String.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import DataModels.SearchFramework.SearchModelProperty;

import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Transfer object for TeachingSearchCapabilities
 */
public class TeachingSearchCapabilitiesTransferObject1 
{
    /**
     * Full lists stay null after the no-arg constructor; readResolve then falls back to the
     * reduced lists.
     */
    private List mAllCaseAttributes = null;
    private List mAllCollectionAttributes = null;
    
    private List mCaseAttributes = Collections.EMPTY_LIST;
    private List mCollectionAttributes = Collections.EMPTY_LIST;
    private Map mTypeOperatorMap = Collections.EMPTY_MAP;
    
    public TeachingSearchCapabilitiesTransferObject1()
    {
        // do nothing.
    }
    
    public TeachingSearchCapabilitiesTransferObject1( TeachingSearchCapabilities searchCapabilities )
    {
        // Copies into new lists and a new map, so later changes to the source capabilities are not
        // reflected here.
        mAllCaseAttributes = new ArrayList( searchCapabilities.getCaseAttributes() );
        mAllCollectionAttributes = new ArrayList( searchCapabilities.getCollectionAttributes() );
        mTypeOperatorMap = new HashMap( searchCapabilities.getTypeOperatorMap() );
        
        // Drop Date properties and expose the rest as String properties
        mCaseAttributes = extractNonDatePropertiesAsStringProperties( mAllCaseAttributes );
        mCollectionAttributes = extractNonDatePropertiesAsStringProperties( mAllCollectionAttributes );
    }
    
    private List extractNonDatePropertiesAsStringProperties( List attributes )
    {
        List nonDateProperties = new ArrayList();
        
        // A null input yields an empty list rather than null.
        if( attributes != null )
        {
            Iterator itAttr = attributes.iterator();
            while( itAttr.hasNext() )
            {
                SearchModelProperty property = (SearchModelProperty) itAttr.next();
                // Types are compared as class-name strings, so only an exact "java.util.Date" is
                // dropped. For example, [name:String, created:Date, count:Integer] becomes
                // [name:String, count:String].
                if( property.getType().equals( Date.class.getName() ) ) 
                {
                    continue;
                }
                SearchModelProperty stringProperty = new SearchModelProperty( property.getName(), String.class.getName(), property.getDescription() );
                nonDateProperties.add( stringProperty );
            }
        }
        
        return nonDateProperties;
    }
    
    public TeachingSearchCapabilities readResolve()
    {
        // Prefers the unfiltered lists so the rebuilt capabilities keep their original types and
        // Date attributes.
        List caseAttributes = mAllCaseAttributes != null ? mAllCaseAttributes : mCaseAttributes;
        List collectionAttributes = mAllCollectionAttributes != null ? mAllCollectionAttributes : mCollectionAttributes;
        
        TeachingSearchCapabilities searchCapabilities = new TeachingSearchCapabilities( caseAttributes, collectionAttributes, mTypeOperatorMap );
        return searchCapabilities;
    }
}
