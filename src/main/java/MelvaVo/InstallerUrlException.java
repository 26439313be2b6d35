/*
 * A ViewerException carrying only the given message, with no cause.
 */
package MelvaVo;

public final class InstallerUrlException extends ViewerException {
   public InstallerUrlException(String message) {
      super(message);
   }
}
