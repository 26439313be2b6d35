package com.syrobex.viewer.dicomsearch;

import DataModels.DataModel;
import DataModels.ModelProperty;
import DataModels.ObservableDataModel;

import MelvaVo.PrioritySortedSeries;
import MelvaVo.SearchResultColumn;
import MelvaVo.SearchResultUtilities;

import SoldeRo.Search.SeriesSearcher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DicomSearchDataModel
 extends ObservableDataModel
{
     
 private final PrioritySortedSeries mProvider;
 private           List mCachedDataModels;
 private final String mInstanceUid;
 /**
  * Column key to SearchResultColumn, built once from the transforms list; a later column with the
  * same key replaces an earlier one.
  */
 private final Map mModelPropertyToTransformer;
 
 /**
  * Presents the DataModels found for one instance uid as a single DataModel.
  * Properties with a registered transform are computed by it, the others
  * are taken from the first DataModel that has a value.
  */
 
 public DicomSearchDataModel( PrioritySortedSeries provider,
                       String instanceUid,
                       List transforms )
 {
  mProvider = provider;
  mModelPropertyToTransformer = new HashMap();
  Iterator transformIterator = transforms.iterator();
  while ( transformIterator.hasNext() )
   {
    SearchResultColumn transform = (SearchResultColumn)transformIterator.next();
    mModelPropertyToTransformer.put( transform.getColumnKey(), transform );
   }
  mInstanceUid = instanceUid;
 }
 
 public String getInstanceUid()
 {
  return mInstanceUid;
 }
 
 /** Returns the value of the requested property.
  * @throws IllegalArgumentException if no DataModel is found for the instance uid.
  * @param property The key of the type of property desired.  
  * @return the associated property (may be null)
  */
 public Object getProperty( ModelProperty property ) throws IllegalArgumentException
 {
  Object value = null;
  
  // The lookup is cached on the first call, so later changes to the provider's list are not seen
  // by getProperty, unlike the other getters that look up each time.
  if(mCachedDataModels == null)
  {
   mCachedDataModels = mProvider.lookupList( mInstanceUid );
  }
  
  // An empty lookup throws on every call, since the empty list stays cached.
  if(mCachedDataModels.isEmpty())
  {
   throw new IllegalArgumentException("Can't find a DataModel for this instance id:" + mInstanceUid);
  }
  
  SearchResultColumn transformer = (SearchResultColumn)mModelPropertyToTransformer.get( property );
  
  if( transformer == null )
   {
    return getProperty( mCachedDataModels, property );
   }
  
  // The first non-null transformed value in the provider's order wins; null if every model gives
  // null.
  Iterator iterator = mCachedDataModels.iterator();
  
  while(iterator.hasNext())
  {
   DataModel dataModel = (DataModel)iterator.next();
   value = transformer.getValue( dataModel );
   if(value != null )
   {
    break;
   }
  }
 
  return value;  
 }

 
 /**
  * Returns the first non-null value in list order, or null when none has one.
  */
 private Object getProperty( List dataModels, ModelProperty property )
 {
  Iterator dataModelIterator = dataModels.iterator();
  while( dataModelIterator.hasNext() )
  {
   DataModel dataModel = (DataModel)dataModelIterator.next();
   Object value = dataModel.getProperty( property );
   if(value != null )
   {
    return value;
   }
  }
  
  return null;
 }

 /** Returns the currently preferred DataModel for this series
  *  
  */
 public DataModel getPreferredSourceDataModel()
 {
  List list = mProvider.lookupList(mInstanceUid);
  // The provider's list is taken as ordered by preference, so index 0 is the preferred model; an
  // empty list throws here.
  DataModel bestDataModel = (DataModel)list.get(0);
  return bestDataModel;
 }

 public List getAllDataModels()
 {
  return mProvider.lookupList(mInstanceUid);
 }
 
 /** Returns the DataModel for this SeriesSearcher if it is available in the 
  * current series. 
  */
 public DataModel getDataModelForSearcher( SeriesSearcher search )
 {
  List dataModels = mProvider.lookupList( mInstanceUid );
  Iterator iterator = dataModels.iterator();
  while( iterator.hasNext() )
  {
   DataModel dataModel = ( DataModel )iterator.next();
   // Identity comparison: only the very same searcher instance matches.
   if( search == SearchResultUtilities.getSeriesSearcher( dataModel ))
    {
     return dataModel;
    }
  }
  return null;
 }
  
// Methods to require implementation for subclasses of ObservableDataModel
 public void setProperty( ModelProperty property, Object value )
 throws IllegalArgumentException
  {
   throw new UnsupportedOperationException();
  };

 /**
  * Identity rests on the instance uid alone, matching equals; provider and transforms play no
  * part.
  */
 public int hashCode()
 { 
  return mInstanceUid.hashCode(); 
 }
 
 public boolean equals( Object otherObject )
 { 
  if(!(otherObject instanceof DicomSearchDataModel ))
  {
   return false;
  }
  
  DicomSearchDataModel otherDicomSearchDataModel = (DicomSearchDataModel)otherObject;
  
  return mInstanceUid.equals(otherDicomSearchDataModel.mInstanceUid);
 }
 
 public Collection getProperties()
  {
   throw new UnsupportedOperationException(); 
  } 
}
