/*
 * Message listener that discards every message. SpineLabel uses its shared instance whenever
 * nothing should be recorded.
 */
package MelvaVo;

public final class NullSpineLabelRecorder implements MessageListener {

   NullSpineLabelRecorder() {
   }

   public final void showMessage(String text) {
   }

   public final void showDetailedMessage(String text, Coordinate4D pt) {
   }

}
