/*
 * Search attribute that pairs a property name and description with a value type held as a Java
 * class name, which getValueClass resolves on each call. The superclass is given null as its first
 * argument. Equality and hash code cover name, description and type together.
 */
package DataModels.SearchFramework;

import DataModels.ModelProperty;

import StringUtilities.StringCheck;

public class SearchModelProperty extends ModelProperty
{
   private final String mType;

   public SearchModelProperty( final String name, final String type, final String description )
   {
      super( null, name, description );

      mType = type;
   }

   public String getType()
   {
      return mType;
   }

   public Class getValueClass()
   {
      try
      {
         // mType must be a fully qualified class name such as "java.lang.String". An unknown name
         // is rethrown as IllegalStateException with the ClassNotFoundException attached as its
         // cause.
         return Class.forName( mType );
      }
      catch ( final ClassNotFoundException e )
      {
         final String msg = "Unknown search attribute type " + mType + ". This can only happen if the " +
                            "SearchModelProperty returned by the server was not validated!";
         final IllegalStateException ex = new IllegalStateException( msg );
         ex.initCause( e );
         throw ex;
      }
   }

   public int hashCode()
   {
      // Concatenating onto "" turns null parts into text instead of throwing, and equal objects
      // build equal strings and so equal hashes.
      return ( "" + getName() + getDescription() + getType() ).hashCode();
   }

   public boolean equals( final Object obj )
   {
      if ( !( obj instanceof SearchModelProperty ) )
      {
         return false;
      }

      final SearchModelProperty other = ( SearchModelProperty ) obj;
      return StringCheck.stringsEqual( getName(), other.getName() ) &&
             StringCheck.stringsEqual( getDescription(), other.getDescription() ) &&
             StringCheck.stringsEqual( getType(), other.getType() );
   }
}
