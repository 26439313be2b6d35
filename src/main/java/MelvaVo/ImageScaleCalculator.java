package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Given different scale factors and offsets for each image, find the most appropriate global scale and offset. This calculator
 * assumes that all images in the series should have the same calibration.
 */
public final class ImageScaleCalculator {
   /**
    * Minimum value for scale
    */
   private static final double MIN_SCALE = 1.0e-20;
   /**
    * Transformation from pixel value to normalised value for each image.
    */
   private Map transforms = new HashMap();
   /**
    * Set to true once {@link #calculate} has been called for the first time.
    */
   private boolean calculated = false;
   /**
    * Minimum normalised value within the series.
    */
   private double minNormalized = 0.0;
   /**
    * Maximum normalised value within the series.
    */
   private double maxNormalized = 0.0;
   /**
    * Pixel value of the minimum pixel in the series.
    */
   private double minInput = 0.0;
   /**
    * Pixel value of the maximum pixel in the series.
    */
   private double maxInput = 0.0;
   /**
    * Set to true when any images are added.
    */
   private boolean hasValues = false;
   /**
    * Global image scale transformation between pixel value and normalised value.
    */
   private ImageData globalTransform = ImageData.identity();
   /**
    * True if all the transforms are the same.
    */
   private boolean uniform;

   /**
    * Add an image and its scale factor, offset and smallest and largest pixel in the image before scaling.
    * 
    * @param image pixel data with this id
    * @param scale scale factor for the pixel data
    * @param offset applied to the pixel data
    * @param min smallest pixel value in the image
    * @param max largest pixel value in the image
    * @throws IllegalStateException if this method is called after an attempt to get the global scale
    */
   private synchronized void addImage(ImageId image, double scale, double offset, double min, double max)
         throws IllegalStateException {
      // Once the global transform exists, per-image transforms have been rewritten relative to it,
      // so adding another image would leave them inconsistent.
      if (calculated)
         throw new IllegalStateException(
               "Attempt to set image scale after the global scale has been calculated");
      transforms.put(image, createTransform(scale, offset));
      // The first image seeds both bounds through hasValues, so the initial 0.0 never counts as a
      // real minimum or maximum.
      if (min < minInput || !hasValues)
         minInput = min;
      if (max > maxInput || !hasValues)
         maxInput = max;
      // Bounds in normalised units, e.g. scale 2, offset -100, min 0, max 1000 gives -100 and
      // 1900; a negative scale puts trueMin above trueMax.
      double trueMin = scale * min + offset;
      double trueMax = scale * max + offset;
      if (trueMin < minNormalized || !hasValues)
         minNormalized = trueMin;
      if (trueMax > maxNormalized || !hasValues)
         maxNormalized = trueMax;
      hasValues = true;
   }

   /**
    * Create a transform using the given scale factor and offset.
    * 
    * @param scale pixel value scale factor
    * @param offset pixel value offset
    * @return transform
    */
   private static ImageData createTransform(double scale, double offset) {
      // A zero scale is swapped for a tiny positive one before the transform is built.
      if (scale == 0.0) // a zero scale is replaced by the smallest allowed scale
         scale = MIN_SCALE;
      try {
         return new ImageData(scale, offset);
      } catch (ImageLoadException e) {
         // Rethrown unchecked so callers that only ask for a transform need not handle the load
         // exception.
         throw new IllegalStateException("Failed to create pixel-to-normalized transform with scale = "
               + scale + " and offset " + offset + ": " + e);
      }
   }

   /**
    * Calculate a single transform for this sequence of images, if possible. If there are different transforms for different images
    * in the sequence, calculate a global scale factor and offset for the entire series.
    */
   private void calculate() {
      if (calculated)
         return;
      // Runs once; every public getter calls this first, so the results are fixed on first use.
      uniform = allTransformsEqual();
      if (uniform) {
         normalizeToFirst();
      } else
         computeLinearFit();
      calculated = true;
   }

   /**
    * Check whether all the transforms are equal within the image series.
    * 
    * @return true only if all the transformations are equal.
    */
   private boolean allTransformsEqual() {
      // An empty series counts as uniform, leaving the identity as the global transform.
      if (transforms.isEmpty())
         return true;
      Iterator i = transforms.values().iterator();
      ImageData t = (ImageData) i.next();
      while (i.hasNext())
         if (!t.equals((ImageData) i.next()))
            return false;
      return true;
   }

   /**
    * If all the images have the same scale factors and offsets, apply this value to the series and scale factors and offsets to
    * 1.0 and 0.0, ie an identity transformation.
    */
   private void normalizeToFirst() {
      boolean first = true;
      for (Iterator i = transforms.keySet().iterator(); i.hasNext();) {
         ImageId image = (ImageId) i.next();
         if (first) {
            // The first transform seen becomes the global one; since all are equal, which image
            // comes first does not matter.
            globalTransform = (ImageData) transforms.get(image);
            first = false;
         }
         // Each image is reset to identity because its whole transform now lives in the global
         // one.
         transforms.put(image, createTransform(1.0, 0.0));
      }
   }

   /**
    * Find a linear fit which transforms the values in the series to a given range.
    */
   private void computeLinearFit() {
      double inrange = maxInput - minInput;
      double scale, offset;
      // All images share one input value, so no slope can be fitted; scale 1 maps that value onto
      // the lowest normalised value only when it is zero.
      if (inrange == 0.0) {
         scale = 1.0;
         offset = minNormalized;
      } else {
         double outrange = maxNormalized - minNormalized;
         // Maps the input range onto the output range, e.g. input 0..1000 to output -100..1900
         // gives scale 2 and offset -100.
         scale = outrange / inrange;
         offset = minNormalized - scale * minInput;
      }
      globalTransform = createTransform(scale, offset);
      if (scale == 0.0)
         return; // empty output range, each image keeps its own transform
      for (Iterator i = transforms.keySet().iterator(); i.hasNext();) {
         ImageId image = (ImageId) i.next();
         ImageData t2n = (ImageData) transforms.get(image);
         // Per-image transform relative to the global one, so that applying it and then the global
         // transform gives the image's own scale and offset.
         double newScale = t2n.scale / scale;
         double newOffset = (t2n.offset - offset) / scale;
         transforms.put(image, createTransform(newScale, newOffset));
      }
   }

   /**
    * Is the scale uniform.
    * 
    * @return true if every image has the same scale factor and offset.
    */
   public final synchronized boolean isUniform() {
      calculate();
      return uniform;
   }

   /**
    * Get transformation from pixel values to normalized values.
    * 
    * @return scale factor and offset for voxel data
    */
   public final synchronized ImageData getGlobalTransform() {
      calculate();
      return globalTransform;
   }

   /**
    * Get smallest pixel value found in an image, used to calculate linear scale.
    * 
    * @return smallest pixel value
    */
   public final synchronized double getMinInput() {
      calculate();
      return minInput;
   }

   /**
    * Get largest pixel value found in an image, used to calculate linear scale.
    * 
    * @return largest pixel value
    */
   public final synchronized double getMaxInput() {
      calculate();
      return maxInput;
   }

   /**
    * Get transformation between pixel values and normalized values for an image. If scale is uniform, each image scale is identity
    * (scale=1.0 and offset=0.0).
    * 
    * @param image id of image in sequence
    * @return scale factor and offset for pixel data
    */
   public final synchronized ImageData getTransform(ImageId image) {
      calculate();
      if (!transforms.containsKey(image))
         throw new IllegalArgumentException("No scale set for image " + image);
      return (ImageData) transforms.get(image);
   }

   /**
    * Create an image scale calculator from a series' headers. The scale can be fetched by calling {@link #getGlobalTransform}.
    * 
    * @param series image series
    * @param images ids of images in header
    * @return image scale calculator for series
    */
   public static ImageScaleCalculator create(SeriesHeader series, Collection images) {
      ImageScaleCalculator scale = new ImageScaleCalculator();
      for (Iterator i = images.iterator(); i.hasNext();) {
         ImageId image = (ImageId) i.next();
         // The shift moves stored pixel values, so min and max are shifted too, and the intercept
         // is reduced by shift times slope so that slope*(v+shift)+intercept-shift*slope still
         // equals slope*v+intercept.
         int shift = ImageDates.getPixelValueShift(series, image);
         double min = ImageDates.getSmallestImageValue(series, image) + shift;
         double max = ImageDates.getLargestImageValue(series, image) + shift;
         double k = ImageDates.getRescaleSlope(series, image);
         double c = ImageDates.getRescaleIntercept(series, image);
         scale.addImage(image, k, c - shift * k, min, max);
      }
      // Calculating here freezes the calculator, so later addImage calls throw.
      scale.calculate();
      return scale;
   }
}
