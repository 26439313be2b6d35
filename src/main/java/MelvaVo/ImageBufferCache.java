/*
 * Keeps one FrameBuffer per ImageId for a DatasetSeries in a synchronized map. createBuffer
 * registers each new buffer, getImage looks buffers up and throws on unknown ids, and refresh
 * discards every stored buffer. getTimeMillis sums buffer progress over the series' image ids.
 * getValue and setValue pass a load factor straight through to the series.
 */
package MelvaVo;

import SolneRix.ImageId;

import LandeNor.DebugManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ImageBufferCache implements ImageViewerContext {
   private final ImageViewerSite source;
   /**
    * Calls on this map are synchronized, but iterating its values still needs an explicit lock on
    * the map, which refresh takes.
    */
   private final Map buffers = Collections.synchronizedMap(new HashMap());
   public final DatasetSeries series;


   public ImageBufferCache(final ImageViewerSite source, final DatasetSeries series) {
      this.source = source;
      this.series = series;
   }


   public FrameBuffer createBuffer(final ImageId id, final int sliceSize, final int frameSize) {
      final FrameBuffer buffer = new FrameBuffer(this, source, id, sliceSize, frameSize);
      // A buffer already stored under the same id is replaced: a warning is logged and the old
      // buffer is discarded, leaving only the new one in the map.
      final FrameBuffer value = (FrameBuffer)buffers.put(id, buffer);
      if (value != null) {
         DebugManager.getDefault().printWarning(new StringBuffer().append(this).append(": creating a second buffer for image id ").append(id).toString());
         value.discard();
      } 
      return buffer;
   }


   /**
    * Counts created buffers, which may differ from the number of image ids in the series.
    */
   public final int getRowCount() {
      return buffers.size();
   }


   public FrameBuffer getImage(final ImageId id) {
      final FrameBuffer buffer = (FrameBuffer)buffers.get(id);
      if (buffer == null) {
         throw new IllegalArgumentException(new StringBuffer().append("Uninitialized ImageId ").append(id).toString());
      } 
      return buffer;
   }


   public final DatasetSeries getPresentation() {
      return series;
   }


   public final long getTimeMillis() {
      long cacheBytes = 0;
      // Adds getProgressValue for each image id in the series; for example, buffers at 100 and 250
      // give 350. Any id without a buffer makes getImage throw IllegalArgumentException.
      final List ids = series.getImageIds();
      for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
         final ImageId id = (ImageId)iterator.next();
         final FrameBuffer buffer = getImage(id);
         cacheBytes += buffer.getProgressValue();
      }
      return cacheBytes;
   }


   public void refresh() {
      // Buffers are discarded but stay in the map, so getImage still returns them afterwards.
      synchronized (buffers) {
         final Iterator iterator = buffers.values().iterator();
         while (iterator.hasNext()) {
            final FrameBuffer buffer = (FrameBuffer)iterator.next();
            if (buffer != null) {
               buffer.discard();
            } 
         } 
      } 
   }


   public final double getValue() {
      return series.getLoadFactor();
   }


   public final void setValue(final double loadFactor) {
      series.applyThreshold(loadFactor);
   }
}
