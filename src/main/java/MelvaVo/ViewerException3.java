package MelvaVo;

/**
 * Exception with a message only.
 */
public final class ViewerException3 extends ViewerException {
   public ViewerException3(String message) {
      super(message);
   }
}
