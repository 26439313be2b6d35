/*
 * Watches events and, when a TextEvent carries exactly the text given at construction, runs the
 * refresher through CallableUtilities on the event-thread invoker. Other event types and
 * non-matching text are ignored.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.EventObject;

public class LoadEventListener implements EventListener {

   private final String expectedText;
   private final Refresher refresher;

   public LoadEventListener(String expectedText, Refresher refresher) {
      this.expectedText = expectedText;
      this.refresher = refresher;
   }

   public void eventReceived(EventObject event) {
      if (!(event instanceof TextEvent))
         return;

      TextEvent e = (TextEvent) event;

      // The comparison is exact and case-sensitive. A null text in the event simply does not
      // match.
      if (!expectedText.equals(e.text))
         return;

      runCallable();
   }

   /**
    * Can also be called directly to force a refresh. The callable always returns null, and the
    * TaskController for the run is returned to the caller.
    */
   public TaskController runCallable() {
      return CallableUtilities.execute(new Callable() {
         @Override
         public Object call() throws Exception {
            refresher.refresh();
            return null;
         }
      }, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
   }

}
