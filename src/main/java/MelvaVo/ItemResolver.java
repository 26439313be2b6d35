package MelvaVo;

/**
 * Creates items to add to the image view.
 */
public interface ItemResolver {
   /**
    * Create an item to add to image display.
    * 
    * @param dataPlacement image, position and is-reversed details
    * @return object describing the item.
    */
   Annotation createItem(ImagePlacement dataPlacement);

   /**
    * Get a number saying where this image should appear in the sequence of loaded images. Used to decide which item
    * takes precedence when two items occupy the same spot.
    * 
    * @param holder image to compare
    * @return sequence number of item in some list
    */
   int getPriority(ImagePlacement holder);
}
