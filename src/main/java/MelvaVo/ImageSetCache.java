/*
 * The constructor creates one frame buffer for each image id the series reports. It then groups
 * those buffers by SOP instance UID and hands each group to the loader to purge. After
 * construction, most operations forward directly to the ImageLoader, and the entry map is read
 * only through synchronized lookups or copies. The loader's completion callback starts a global
 * viewer refresh when getValue returns exactly 1.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one FrameBuffer per image id of the source series and delegates cache and visibility
 * operations to the ImageLoader loader.
 */
public final class ImageSetCache extends VolumeImageManager
{
   private final ImageLoader loader;
   /**
    * Maps ImageId to FrameBuffer. Only populateEntries writes to it, and every access holds this
    * object's lock.
    */
   private final Map entries = new HashMap();

   public ImageSetCache(DirectoryLock persistPath, DatasetSeries imageSource)
   {
      super(imageSource);
      // The loader has to exist before groupBySopInstance runs, because that step passes each
      // group to it.
      loader = ImageLoader.create(persistPath, imageSource, createCacheListener());
      populateEntries();
      groupBySopInstance();
   }

   private LoadCompleteCallback createCacheListener()
   {
      return new LoadCompleteCallback()
      {
         public final void onComplete()
         {
            // Any value other than exactly 1 leaves the viewer untouched.
            if (getValue() == 1)
            {
               ViewerManager.getInstance().refresh();
            }
         }
      };
   }

   private synchronized void populateEntries()
   {
      List imageIds = imageSource.getImageIds();
      for (Iterator it = imageIds.iterator(); it.hasNext();)
      {
         ImageId id = (ImageId) it.next();
         entries.put(id, new FrameBuffer(this, id));
      }
   }
   
   /**
    * Several image ids can share one SOP instance UID, so the buffers are collected into one list
    * per UID.
    */
   private void groupBySopInstance()
   {
      Map sopInstanceImages = new HashMap();
      List frames = snapshotEntries();
      for (Iterator it = frames.iterator(); it.hasNext();)
      {
         FrameBuffer fb = (FrameBuffer)it.next();
         ImageId id = fb.imageId;
         String sopUid = imageSource.getSeriesHeader().getImageSopInstanceUid(id);
         List group = (List)sopInstanceImages.get(sopUid);
         if(group == null)
         {
            int samplesPerPixel = ImageDates.getSamplesPerPixel(imageSource.getSeriesHeader(), id);
            // Example: 3 samples per pixel gives an initial capacity of 3, and 0 or less is raised
            // to 1. The capacity only presizes the list, which can grow beyond it.
            int size = Math.max(1, samplesPerPixel);
            group = new ArrayList(size);
            sopInstanceImages.put(sopUid, group);
         }
         group.add(fb);
      }
      
      Set sopInstanceUids = sopInstanceImages.keySet();
      for (Iterator it = sopInstanceUids.iterator(); it.hasNext();)
      {
         String sopInstanceUid = (String)it.next();
         List group = (List)sopInstanceImages.get(sopInstanceUid);
         // Each group is purged once, in the key set's unspecified hash order.
         loader.purgeImages(group);
      }
   }

   /**
    * Returns a copy made under the lock, so callers can iterate without holding it.
    */
   private synchronized List snapshotEntries()
   {
      return new ArrayList(entries.values());
   }

   public final synchronized FrameBuffer getImage(ImageId imageId)
   {
      return (FrameBuffer) entries.get(imageId);
   }

   /**
    * Unregisters from the viewer manager first and then discards every buffer. The map is not
    * cleared, so getImage still returns the discarded buffers.
    */
   public final void refresh()
   {
      ViewerManager.getInstance().unregister(this);
      List images = snapshotEntries();
      for (Iterator it = images.iterator(); it.hasNext();)
      {
         FrameBuffer image = (FrameBuffer) it.next();
         if (image != null)
         {
            image.discard();
         }
      }
   }

   public final boolean isVisible()
   {
      return loader.isVisible();
   }

   public final void evictAll()
   {
      loader.linkImages(snapshotEntries());
   }

   /**
    * Does nothing unless the loader is persistent. Otherwise the image is added, and if it fails
    * the threshold test against the current value, that same value is stored again through
    * setValue.
    */
   public final void addImage(FrameBuffer image)
   {
      if (!loader.isPersistent())
      {
         return;
      }
      else
      {
         loader.addImage(image);
         if (!DatasetSeries.passesThreshold(image, getValue()))
         {
            setValue(getValue());
         }
         return;
      }
   }

   public final void hideImage(FrameBuffer image)
   {
      loader.hideImage(image);
   }

   public final void showImage(FrameBuffer image)
   {
      loader.showImage(image);
   }

   public final void removeImage(FrameBuffer image)
   {
      loader.removeImage(image);
   }

   public final void setImageSelected(FrameBuffer image, boolean selected)
   {
      loader.setImageSelected(image, selected);
   }

   public final boolean containsImage(FrameBuffer image)
   {
      return loader.containsImage(image);
   }

   public final boolean isImageSelected(FrameBuffer image)
   {
      return loader.isImageSelected(image);
   }

   private void flush()
   {
      loader.isAvailable();
   }

   public final void selectImage(FrameBuffer image)
   {
      loader.selectImage(image);
   }

   public final MetricsSource getLayout()
   {
      return loader.codec;
   }

   private ImageHandle resolveImage(ImageId imageId)
   {
      return loader.getEntry(getImage(imageId));
   }
}
