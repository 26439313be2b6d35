package MelvaVo;

import java.util.EventObject;

/**
 * Event which contains information about which markup element has changed and by what event.
 */
public class MarkupEnableEvent extends EventObject {
   public final NamedViewerItem markupType;


   public MarkupEnableEvent(final Object source, final NamedViewerItem markupType) {
      super(source);
      this.markupType = markupType;
   }


   /**
    * Describes both the markup type and the event source, for logging.
    */
   public String toString() {
      return new StringBuffer().append("MarkupEnableEvent: markupType = ").append(markupType).append(", source = ").append(getSource()).toString();
   }


   /**
    * Gets the changed Markup type.
    */
   public final NamedViewerItem getMarkupType() {
      return markupType;
   }
}
