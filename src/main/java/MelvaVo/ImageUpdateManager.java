/*
 * Decides, as wavelet image data arrives, whether each image should get another display update.
 * Each incoming container becomes an ImageKey. shouldRetry queues the key while the loaded
 * fraction lags the data's quality; otherwise the key is dropped and listeners are notified if
 * hasEnoughQuality loads a newly sufficient image. updateImages drains the queue, applying cached
 * data to each image's stack, notifying, and closing the data cache once the image is complete.
 * The attempt limit is static, so all instances share it.
 */
package MelvaVo;

import SolneRix.ImageId;

import CaltaLor.DataCacheContainer;
import CaltaLor.DataCacheException;
import CaltaLor.WaveletClientListener;

import java.util.Iterator;
import java.util.List;

public final class ImageUpdateManager implements WaveletClientListener {
   /**
    * A key whose frameIndex exceeds this no longer retries on partial data; setMaxUpdateAttempts
    * changes it for all managers.
    */
   private static int maxUpdateAttempts = 20;
   /**
    * Once data quality reaches 0.3, updates continue until the loaded fraction reaches 0.3 too.
    */
   private static final double HIGH_QUALITY_LIMIT = 0.3D;
   /**
    * For a first-frame key, updates continue while the loaded fraction trails the quality by more
    * than this margin.
    */
   private static final double QUALITY_STEP = 0.1D;
   private WaveletSeriesLoader imageManager;
   private PrioritizedItemQueue updateQueue;

   public ImageUpdateManager( WaveletSeriesLoader imageManager ) {
      this.updateQueue = new PrioritizedItemQueue();
      this.imageManager = imageManager;
   }

   public final void prepareForDataTransfer() {
   }

   public static void setMaxUpdateAttempts( int i ) {
      maxUpdateAttempts = i;
   }

   public final void considerImageUpdate( DataCacheContainer curDataCache ) {
      // Data can arrive before the loader has taken the series header; considerAllImages catches up.
      if ( imageManager.getSeriesHeader() == null ) return;
      updateImageState( curDataCache, requestForContainer( curDataCache ));
   }

   private void updateImageState( DataCacheContainer curDataCache, ImageKey key ) {
      DataCacheContainer dataCache = curDataCache;
      ImageId imageId = key.imageId;
      if ( dataCache == null )
         dataCache = imageManager.getDataCache( imageId );
      // Without a cache for the image there is nothing to judge, so the queue is left as it is.
      if ( dataCache == null ) return;

      // Queued keys are re-run by updateImages. A finished key is removed, and listeners hear of
      // the image only if this pass made it displayable.
      if ( shouldRetry( key, dataCache ) ) {
         updateQueue.add( key );
      }
      else {
         updateQueue.remove( key );
         if ( hasEnoughQuality( key, dataCache ) ) {
            AbstractImageStack volumeImageState;
            if (( volumeImageState = getImageStateFor( key )) != null ) {
               volumeImageState.imageEvents.notifyImage( imageId );
            }
         }
      }
   }

   private ImageKey requestForContainer( DataCacheContainer dataCache ) {
      return requestForImage( imageManager.getImageId( dataCache ));
   }

   /**
    * The key's frameIndex comes from the updater's getImageBytes. With no updater it defaults to
    * twice the attempt limit (40 with the default of 20), which is past the limit.
    */
   private ImageKey requestForImage( ImageId imageId ) {
      int drawCount = maxUpdateAttempts * 2;
      VolumeImageUpdater imageUpdater;
      if (( imageUpdater = imageManager.getSlot( imageManager.getImageIndex( imageId ))) != null ) {
         drawCount = imageUpdater.getImageBytes( imageId );
      }

      return new ImageKey( imageId, drawCount );
   }

   public final void onContainerUpdate( DataCacheContainer cache ) {
      considerImageUpdate( cache );
      wakeUpdater();
   }

   /**
    * Passes null caches, so updateImageState looks each one up and skips images without data.
    */
   public final void considerAllImages() {
      int slotCount = imageManager.getImageCount();

      for ( int index = 0; index < slotCount; ++index ) {
         if ( imageManager.getSlot( index ) != null ) {
            for ( Iterator si = imageManager.getImages( imageManager.createLocation( index )).iterator(); si.hasNext(); ) {
               ImageId imageId = ( ImageId )si.next();
               updateImageState( null, requestForImage( imageId ));
            }
         }
      }

      wakeUpdater();
   }

   /**
    * updateImage adds nothing to the queue, so the loop ends once the queue is empty.
    */
   public final void updateImages() {
      ImageKey imageKey;
      while (( imageKey = updateQueue.poll()) != null ) {
         updateImage( imageKey );
      }
   }

   private AbstractImageStack getImageStateFor( ImageKey setIndex ) {
      return getStateForIndex( imageManager.getImageIndex( setIndex.imageId ));
   }

   private AbstractImageStack getStateForIndex( int index ) {
      VolumeImageUpdater imageUpdater;
      return (( imageUpdater = imageManager.getSlot( index ))) == null ? null : imageUpdater.volume;
   }

   /**
    * True only when the region of interest is complete, the quality is positive, the image is not
    * yet displayable and its loaded fraction has reached the quality; in that case the image is
    * loaded as a side effect. Image stats are committed before the loaded fraction is read.
    */
   private boolean hasEnoughQuality( ImageKey request, DataCacheContainer dataCache ) {
      AbstractImageStack imageState;
      if (( imageState = getImageStateFor( request )) == null ) {
         return false;
      }
      else {
         boolean roiComplete = dataCache.isRoiComplete();
         double imageQuality = dataCache.getImageQuality();

         if ( roiComplete && !( imageQuality <= 0.0D)) {
            ImageId imageId = request.imageId;
            imageState.getImageStats( imageId ).commit();
            boolean hasDisplayableImage = imageState.hasDisplayableImage( imageId );
            double loadedFraction = imageState.getLoadedFraction( imageId );

            if ( !hasDisplayableImage && loadedFraction >= imageQuality ) {
               imageState.loadImage( imageId, true );
               return true;
            }
            else {
               return false;
            }
         }
         else {
            return false;
         }
      }
   }

   /**
    * Rules in order, with a limit of 20, at quality 0.5 and an incomplete region. Loaded 0.2 with
    * frameIndex 3 retries, since loaded is under 0.3. Loaded 0.35 with frameIndex 0 retries, since
    * 0.35 + 0.1 < 0.5, while loaded 0.45 stops. A complete region retries until the fraction
    * reaches the quality.
    */
   private boolean shouldRetry( ImageKey request, DataCacheContainer dataCache ) {
      ImageId imageId = request.imageId;
      AbstractImageStack imageState;
      if (( imageState = getImageStateFor( request )) == null ) {
         return false;
      }
      else {
         double imageQuality;
         if (( imageQuality = dataCache.getImageQuality()) <= 0.0D ) {
            return false;
         }
         else {
            imageState.getImageStats( imageId ).commit();
            double loadedFraction = imageState.getLoadedFraction( imageId );
            int frameIndex = request.frameIndex;

            if ( loadedFraction >= imageQuality ) {
               return false;
            }
            else if ( dataCache.isRoiComplete() ) {
               return true;
            }
            else if ( frameIndex > maxUpdateAttempts ) {
               return false;
            }
            else if ( loadedFraction <= 1.0E-8D ) {
               return true;
            }
            else if ( imageQuality >= HIGH_QUALITY_LIMIT && loadedFraction < HIGH_QUALITY_LIMIT ) {
               return true;
            }
            else if ( frameIndex != 0 ) {
               return false;
            }
            else {
               return loadedFraction + QUALITY_STEP < imageQuality;
            }
         }
      }
   }

   /**
    * A missing updater, image stack or cache, or a closed cache, ends the update silently.
    */
   private void updateImage( ImageKey request ) {

      ImageId imageId = request.imageId;
      VolumeImageUpdater imageUpdater;
      if (( imageUpdater = imageManager.getSlot( imageManager.getImageIndex( imageId ))) == null ) {
         return;
      }
      else {
         AbstractImageStack imageState;
         if (( imageState = imageUpdater.volume ) == null ) {
            return;
         }
         else {
            DataCacheContainer dataCache;
            if (( dataCache = imageManager.getDataCache( imageId )) == null ) {
               return;
            }
            else if ( !dataCache.isOpen() ) {
               return;
            }
            else {
               imageUpdater.applyImageData( imageState, imageId, dataCache );

               // The return value is ignored; the call is made for its side effect of loading the
               // image once it has enough quality.
               hasEnoughQuality( request, dataCache );

               // A listener failure is logged rather than thrown, so the cache below still gets
               // closed.
               try {
                  imageState.imageEvents.notifyImage( imageId );
               }
               catch ( Throwable throwable ) {
                  imageManager.logError( new StringBuffer().append( "Caught throwable in ImageUpdateManager.updateImage(): " ).append( throwable ).toString(), throwable );
               }

               // A complete image needs no more data, so its cache is closed; a failure to close
               // is only logged.
               if ( dataCache.isImageComplete() ) {
                  try {
                     dataCache.close();
                  }
                  catch ( DataCacheException ex ) {
                     imageManager.logError( new StringBuffer().append( "Caught DataCacheException in ImageUpdateManager.updateImage() when closing dataCache: " ).append( ex ).toString(), ex );
                  }

               }
            }
         }
      }
   }

   private void wakeUpdater() {
      imageManager.client.wakeup();
   }

   /**
    * Logs the error and forwards it only to the image stack in slot 0, if there is one.
    */
   public final void reportError( Throwable throwable ) {
      DebugLog.exception( new StringBuffer().append( "Exception in wavelet thread: " ).append( throwable ).toString(), throwable );
      AbstractImageStack volumeImageState;
      if (( volumeImageState = getStateForIndex( 0 )) != null ) {
         volumeImageState.imageEvents.notifyError( throwable );
      }
   }

}
