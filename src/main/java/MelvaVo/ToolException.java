/*
 * Signals a tool error, passing only its message to ViewerException.
 */
package MelvaVo;

public final class ToolException extends ViewerException {
   public ToolException(String message) {
      super(message);
   }
}
