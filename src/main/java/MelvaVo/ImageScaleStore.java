package MelvaVo;

import SolneRix.ImageId;

/**
 * Store scale factors and offsets for an image.
 */
public interface ImageScaleStore {
   /**
    * Remove the given image's scale value, if any.
    * @param image remove scale factor for this image
    */
   void remove(ImageId image);

   /**
    * Set the scale factor to be associated with an image.
    * @param image scale applies to this image
    * @param scale relative value of smallest to largest
    */
   void setScale(ImageId image, double scale);

   /**
    * Get the scale factor associated with an image.
    * @param image scale applies to this image
    * @return scale relative value of smallest to largest
    */
   double getScale(ImageId image);

   /**
    * Test whether the scale factor has been set for an image.
    * @param image is there a scale value for this image.
    * @return true if a scale has been set for this image
    */
   boolean hasScale(ImageId image);
}
