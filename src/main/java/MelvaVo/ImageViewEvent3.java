package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Transfer information from the image display panel to the listeners of the image display panel.
 * 
 */
public class ImageViewEvent3 extends EventObject {

   /**
    * Create an event for the given image display panel.
    * 
    * @param imageView image display panel which triggered the event.
    */
   public ImageViewEvent3(ImageView imageView) {
      super(imageView);
   }

   /**
    * Access the image display panel which caused this event.
    * 
    * @return image display panel which triggered the callback event.
    */
   public final ImageView getImageView() {
      // The cast holds because the only constructor takes an ImageView as the source.
      return (ImageView)getSource();
   }
}
