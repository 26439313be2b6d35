/*
 * Abstract description of one series: a series UID that must not be empty, an availability fixed
 * at construction, and an optional ReferencedImageLocator that can be set later.
 * InstanceAvailability has a private constructor, so the four shared constants are the only
 * instances and can be compared by identity.
 */
package DataModels.SearchFramework;

import StringUtilities.StringCheck;

public abstract class SeriesLocation
{
   public static final InstanceAvailability OFFLINE     = new InstanceAvailability( "OFFLINE" );
   public static final InstanceAvailability ONLINE      = new InstanceAvailability( "ONLINE" );
   public static final InstanceAvailability UNAVAILABLE = new InstanceAvailability( "UNAVAILABLE" );
   public static final InstanceAvailability NEARLINE    = new InstanceAvailability( "NEARLINE" );

   public static class InstanceAvailability
   {
      private final String mAvailability;

      private InstanceAvailability( final String availability )
      {
         mAvailability = availability;
      }

      public String toString()
      {
         return mAvailability;
      }
   }

   private final String mSeriesUid;
   /**
    * The only mutable field; it stays null until setReferencedImageLocator is called.
    */
   private       ReferencedImageLocator mReferencedImageProvider;
   private final InstanceAvailability   mAvailability;

   public SeriesLocation( final String seriesUid )
   {
      this( seriesUid, null );
   }

   public SeriesLocation( final String seriesUid, final InstanceAvailability availability )
   {
      if ( StringCheck.isStringEmpty( seriesUid ) )
      {
         throw new IllegalArgumentException( "Series instance UID must not be empty" );
      }

      mSeriesUid = seriesUid;
      // A null availability, which the one-argument constructor always passes, defaults to ONLINE.
      mAvailability = availability == null ? ONLINE : availability;
   }

   public String getSeriesUid()
   {
      return mSeriesUid;
   }

   public ReferencedImageLocator getReferencedImageLocator()
   {
      return mReferencedImageProvider;
   }

   public void setReferencedImageLocator( final ReferencedImageLocator locator )
   {
      mReferencedImageProvider = locator;
   }

   public final InstanceAvailability getAvailability()
   {
      return mAvailability;
   }
}
