/*
 * Holds a named set of teaching cases along with their description, access level and creation and
 * modification audit data. The collection ID alone decides equality and hashing, and it can be a
 * temporary ID made from a fixed prefix plus an integer. Cases are kept in a synchronized list;
 * callers get a read-only view of it and change it only through the add, remove and set methods.
 * The nested Property class registers one descriptor per model field in a name map, and
 * getProperties exposes that map.
 */
package com.syrobex.datamodels.teachingfile;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import StringUtilities.StringCheck;
import StringUtilities.StringStrip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeachingCollection extends AbstractDataModel implements Accessible 
{

    /**
     * Only this ID drives equals and hashCode, so changing it while the collection sits in a
     * hash-based set or map makes the entry unreachable there.
     */
    private String mCollectionId = "";
    private String mDescription = "";
    private AccessLevel mAccessLevel = AccessLevel.PRIVATE;
    private String mLastModifiedBy = "";
    private Date mLastModifiedOn = new Date();
    private String mCreatedBy = "";
    private Date mCreatedOn = new Date();
    /**
     * Replaced as a whole by setCases; addCase and the remove methods change it in place.
     */
    private List mCases = Collections.synchronizedList(new ArrayList());
    
    private static final String TEMPORARY_ID_PREFIX = "COLL-temp_";
    
    public TeachingCollection()
    {
        // do nothing
    }
    
    /**
     * The string fields, access level and Date references are shared with the source, while the
     * case list becomes a new list holding the same case objects.
     */
    public TeachingCollection( TeachingCollection collection )
    {
        // shallow copy
        mCollectionId = collection.mCollectionId;
        mDescription = collection.mDescription;
        mAccessLevel = collection.mAccessLevel;
        mLastModifiedBy = collection.mLastModifiedBy;
        mLastModifiedOn = collection.mLastModifiedOn;
        mCreatedBy = collection.mCreatedBy;
        mCreatedOn = collection.mCreatedOn;
        
        // copy of the case list
        setCases( collection.getCases() );
    }
    
    public String getCollectionId()
    {
        return mCollectionId;
    }

    public void setCollectionId( String value )
    {
        mCollectionId = StringStrip.trim( value );
    }
    
    /**
     * Returns IDs in list order, one per case, so the list has the same size and order as
     * getCases.
     */
    public List getCaseIds()
    {
    	List caseIds = new ArrayList( mCases.size() );
    	Iterator itCase = mCases.iterator();
    	while( itCase.hasNext() )
    	{
    		TeachingCase teachingCase = (TeachingCase) itCase.next();
    		String caseId = teachingCase.getCaseId();
    		caseIds.add( caseId );
    	}
    	return caseIds;
    }
    
    public List getCases() 
    {
        // The view is backed by the live list, so cases added later through addCase show up in it.
        return Collections.unmodifiableList( mCases );
    }

    public void setCases( List collection)
    {
        // Copies the elements into a fresh list, so later changes to the caller's list do not
        // reach this collection.
        mCases = Collections.synchronizedList(new ArrayList( collection) );
    }
    
    /**
     * Add a case to a collection.  If the case is already in the list,
     * it is removed before being added again, so the list keeps only
     * the latest value.
     * @param theCase the case to add; must not be null or have a blank CaseId
     */
    public void addCase( TeachingCase theCase )
    {
        if( theCase == null )
        {
            throw new IllegalArgumentException( "Cannot add null case to TeachingCollection" );
        }
        
        if( StringCheck.isStringBlank(theCase.getCaseId()) )
        {
            throw new IllegalArgumentException( "Cannot add case with blank CaseId to TeachingCollection" );
        }
        
        // Removing first and then appending replaces an equal case with the passed instance and
        // moves it to the end, so the list never holds two equal cases from this path.
        if( mCases.contains( theCase ) )
        {
            mCases.remove( theCase );
        }
        mCases.add( theCase );
    }
    
    public void removeCase( TeachingCase theCase )
    {
        if( theCase != null )
        {
            mCases.remove( theCase );
        }
    }
    
    public boolean removeCases( Collection theCases ) 
    {
    	// Returns true only if at least one listed case was present and removed.
    	return mCases.removeAll( theCases );
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public void setDescription( String value )
    {
        mDescription = StringStrip.trim( value );
    }
    
    public AccessLevel getAccessLevel()
    {
        return mAccessLevel;
    }
    
    public void setAccessLevel(AccessLevel level)
    {
        this.mAccessLevel = level;
    }
    
    public String getLastModifiedBy()
    {
        return mLastModifiedBy;
    }
    
    public void setLastModifiedBy( String value )
    {
        mLastModifiedBy = StringStrip.trim( value );
    }
    
    public Date getLastModifiedOn()
    {
        // Returns a copy so callers cannot change the stored timestamp.
        return new Date( mLastModifiedOn.getTime() );
    }
    
    public void setLastModifiedOn( Date date )
    {
        if( date == null )
        {
        	throw new NullPointerException( "lastModifiedOn date cannot be null" );
        }
        mLastModifiedOn = (Date) date.clone();
    }
    
    public String getCreatedBy()
    {
        return mCreatedBy;
    }
    
    public void setCreatedBy( String value )
    {
        mCreatedBy = StringStrip.trim( value );
    }
    
    public Date getCreatedOn()
    {
        return new Date( mCreatedOn.getTime() );
    }
    
    public void setCreatedOn( Date date )
    {
        if( date == null )
        {
        	throw new NullPointerException( "createdOn date cannot be null" );
        }
        mCreatedOn = new Date( date.getTime() );
    }
    
    @Override
    public Collection getProperties()
    {
        return Property.getAllProperties();
    }
    
    public boolean equals( Object o )
    {
        if( !(o instanceof TeachingCollection) )
        {
            return false;
        }
        if( o==null )
        {
            return false;
        }
        TeachingCollection col = (TeachingCollection) o;
        // Two collections are equal when their IDs match, whatever their cases or description.
        return mCollectionId.equals( col.mCollectionId );
    }

    public int hashCode() 
    {
    	return mCollectionId.hashCode();
    }
    
    /**
     * Generate a temporary identifier for this Collection.  Use the
     * uid integer provided to help ensure uniqueness.  The format is:
     * [TEMPORARY_ID_PREFIX][uid]
     * @param uid supplied unique integer
     * @return A temporary collectionId for this Collection.
     */
    public static String generateTemporaryId(int uid) {
    	// For uid 42 this builds "COLL-temp_42".
    	StringBuffer buf = new StringBuffer();
    	buf.append( TEMPORARY_ID_PREFIX );
    	buf.append( uid );
    	return buf.toString();
    }
    
    public boolean hasTemporaryId() {
    	// True for any ID built by generateTemporaryId, or for any other ID that starts with the
    	// same prefix.
    	return mCollectionId.startsWith( TEMPORARY_ID_PREFIX );
    }
    
    public void setTemporaryId(int uid) {
    	String newTemporaryId = generateTemporaryId(uid);
    	// Goes through setCollectionId, so the same trimming applies as for any other ID.
    	setCollectionId( newTemporaryId );
    }
    
    /**  
     * Convenience method for obtaining a List of all the Cases in a
     * Collection of Collections.  Each distinct Case will exist in the
     * returned List only once.
     * @param collectionList A Collection of Collections
     * @return List of all the distinct Cases in the input collection.
     */
    public static List getAllCases(Collection collectionList)
    {
    	// The linked set drops later duplicates, judged by TeachingCase equality, and keeps the
    	// order of first appearance across the collections in iteration order.
    	Set caseSet = new LinkedHashSet();
    	Iterator it = collectionList.iterator();
    	while( it.hasNext() ) {
    		TeachingCollection teachCol = (TeachingCollection)it.next();
    		Iterator it2 = teachCol.getCases().iterator();
    		while( it2.hasNext() ) {
    			TeachingCase teachCase = (TeachingCase)it2.next();
    			caseSet.add( teachCase );
    		}
    	}
    	List caseList = new ArrayList( caseSet );
    	return caseList;
    }
    
    //-------------------------------------------------------------------------
    // Access Interface Methods
    //-------------------------------------------------------------------------
    
    
	public boolean isModifiableBy(String username) {
		// Public collections can be changed by anyone; otherwise the username must equal the
		// creator string exactly, which is a case-sensitive match.
		if ( this.mAccessLevel == AccessLevel.PUBLIC ||
			 this.getCreatedBy().equals(username) ) 
		{
                return true;
		}
		return false;
	}

	public String getId() {
		return this.mCollectionId;
	}
    
    /**
     * Each constant registers itself under its name, so getInstance("Cases") returns the Cases
     * descriptor.
     */
    public static class Property extends ModelProperty
    {
        /**
         * Declared before the constants because static initializers run in textual order, and each
         * constructor call needs this map to exist.
         */
        private static Map mNameMap = new HashMap();
        public static final Property CollectionId = new Property(String.class, "CollectionId", "Collection ID");
        public static final Property Description = new Property(String.class, "Description", "Description");
        public static final Property AccessLevel = new Property(AccessLevel.class, "AccessLevel", "Access Rights");
        public static final Property Cases = new Property(List.class, "Cases", "Cases");
        public static final Property LastModifiedBy = new Property(String.class, "LastModifiedBy", "Last Modified By");
        public static final Property LastModifiedOn = new Property(Date.class, "LastModifiedOn", "Last Modified On");
        public static final Property CreatedBy = new Property(String.class, "CreatedBy", "Created By");
        public static final Property CreatedOn = new Property(Date.class, "CreatedOn", "Created On");
        
        protected Property(Class propertyClass, String name, String descr)
        {
            super(propertyClass, name, descr);
            // A second Property with the same name would replace the first in the map.
            mNameMap.put(name, this);
        }
        
        public static Property getInstance(String propertyName)
        {
            // Returns null for a name that was never registered.
            return (Property) mNameMap.get(propertyName);
        }   
        
        public static Collection getAllProperties()
        {
            // Read-only view over a HashMap, so iteration order is not the order of declaration.
            return Collections.unmodifiableCollection(Property.mNameMap.values());
        }
        
        public static Property[] getAllPropertiesAsArray()
        {
            return (Property[]) Property.mNameMap.values().toArray(new Property[Property.mNameMap.size()]);
        }
    }
}
