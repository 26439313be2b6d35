/*
 * Holds the frame count, row and column size, and highest component count for one index of a
 * SeriesProcessor, read from its series header. The constructor calls the superclass first and
 * then load, which fills these values from the index's image list. The values live in public
 * fields with final getters. Subclasses supply refresh, and logging is passed on to the container.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.ImageId;
import SolneRix.SolneRixException;
import SolneRix.SeriesHeader;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractSeriesImage extends ViewTool {

   /**
    * load runs only after the superclass constructor, because it reads the inherited container and
    * index state.
    */
   public AbstractSeriesImage(SeriesProcessor container, int index) throws SolneRixException {
      super(container, index);
      load(container);
   }

   public final DatasetSeries createLoader(DirectoryLock dirLock) {
      return new DicomSeriesLoader(dirLock, this);
   }

   public final SeriesHeader getSeriesHeader() {
      return container.seriesHeader;
   }

   public int frameIndex;

   public final int getFrameIndex() {
      return frameIndex;
   }

   public int rows;

   public final int getRows() {
      return rows;
   }

   public int columns;

   public final int getColumns() {
      return columns;
   }

   /**
    * Starts at 1 and is replaced by load with the largest component count found, which is never
    * below 1.
    */
   public int maxLevel = 1;

   public final int getMaxLevel() {
      return maxLevel;
   }

   public abstract void refresh();

   public void onImage(ImageId imageId) {
   }

   public void onEvent(AbstractImageStack y) {
      // ignored
   }

   public final void log(String message) {
      container.logTrace(message);
   }

   public final void logError(String message, Throwable err) {
      container.logError(message, err);
   }

   public final void load(SeriesProcessor h) throws SolneRixException {
      try {
         // frameIndex receives the instance count reported for this index, not a position within
         // the series.
         this.frameIndex = h.getInstanceCount(index);
         SeriesHeader seriesHeaderValues = h.seriesHeader;

         // Only the first image of the index supplies the column and row counts. An empty image
         // list makes get(0) throw IndexOutOfBoundsException, which this catch does not handle.
         ImageId image = (ImageId) h.getImagesForIndex(index).get(0);

         columns = seriesHeaderValues.getImageColumns(image.getSeriesHeaderIndex());
         rows = seriesHeaderValues.getImageRows(image.getSeriesHeaderIndex());

      } catch (NumberFormatException e) {
         // A NumberFormatException from reading the header becomes a SolneRixException that keeps
         // the original stack trace, so the failure still points at the parse site.
         SolneRixException e2 = new SolneRixException("Parse error in SeriesHeader.ish file: expected number: " + e);
         e2.setStackTrace(e.getStackTrace());
         throw e2;
      }

      // Reached only when the header values parsed, so a parse failure leaves maxLevel unchanged.
      maxLevel = computeMaxLevel(h);
   }

   /**
    * Scans every image of the index and keeps the largest component count, starting from 1. Counts
    * 3, 1 and 4 give 4, while an empty list or counts of 0 give 1.
    */
   private int computeMaxLevel(SeriesProcessor h) {
      int maxLevel = 1;

      SeriesHeader seriesHeaderValues = h.seriesHeader;
      List images = h.getImagesForIndex(index);

      for (Iterator i = images.iterator(); i.hasNext();) {
         ImageId header = (ImageId) i.next();
         int componentCount = ImageDates.getComponentCount(seriesHeaderValues, header);

         if (componentCount > maxLevel) {
            maxLevel = componentCount;
         }
      }

      return maxLevel;
   }

   public final List getImageIds() {
      return history.getImageIds();
   }
}
