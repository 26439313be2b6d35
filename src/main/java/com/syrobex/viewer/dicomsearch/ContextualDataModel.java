/*
 * Wraps a DataModel so that two wrappers are equal when their data source property is the same
 * object and their unique id property values are equal. hashCode XORs the hashes of those same two
 * properties, so equal wrappers share a hash bucket.
 */
package com.syrobex.viewer.dicomsearch;

import DataModels.DataModel;
import DataModels.ModelProperty;
import DataModels.WrappedDataModel;

import MelvaVo.DataSource;

/** Used when combining DataModels with the same unique identifier, makes the equals test require matching 
 * data source and unique identifier values.
 */
public class ContextualDataModel 
 extends WrappedDataModel
{
 private ModelProperty mUniqueIdKey;
 /**
  * Holds the same model that is passed to super; getWrapped returns it.
  */
 private DataModel mWrappedDataModel;
 
 public ContextualDataModel( DataModel dataModel, ModelProperty uniqueIdKey )
 {
  super( dataModel );
  mUniqueIdKey = uniqueIdKey;
  mWrappedDataModel = dataModel;
 }
 
 public int hashCode()
 {
  return getProperty( DataSource.DATA_SOURCE_PROPERTY ).hashCode() ^ getProperty( mUniqueIdKey ).hashCode();
 }
 
 public boolean equals( Object object )
 {
  if(!(object instanceof ContextualDataModel ))
  {
   return false;
  }
  
  DataModel other = (DataModel)object;
  
  // The data source is compared by reference, the unique id with equals.
  if(getProperty( DataSource.DATA_SOURCE_PROPERTY ) == (other.getProperty( DataSource.DATA_SOURCE_PROPERTY ) ) &&
   getProperty( mUniqueIdKey ).equals(other.getProperty(mUniqueIdKey)))
  {
   return true;
  }
  
  return false;
  
 }
 
 public DataModel getWrapped()
 {
  return mWrappedDataModel;
 }
}
