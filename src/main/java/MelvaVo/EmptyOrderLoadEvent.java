/*
 * Event carrying one key and value string pair from its source; the public fields and the getters
 * give the same two values.
 */
package MelvaVo;

import java.util.EventObject;

public class EmptyOrderLoadEvent extends EventObject {
   public final String key;
   public final String value;

   public EmptyOrderLoadEvent(Object source, String key, String value) {
      super(source);
      this.key = key;
      this.value = value;
   }

   public final String getKey() {
      return this.key;
   }

   public final String getValue() {
      return this.value;
   }
}
