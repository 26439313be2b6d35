/*
 * Event that carries a text string together with its source object. The text field is public and
 * can be reassigned.
 */
package MelvaVo;

import java.util.EventObject;

public class TextEvent extends EventObject {
   public String text;

   public TextEvent(Object source, String text) {
      super(source);
      this.text = text;
   }

   public final String getText() {
      return this.text;
   }
}
