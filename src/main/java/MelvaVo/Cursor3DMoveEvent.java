/*
 * An event raised from an image view when the 3D cursor moves, carrying the view state before and
 * after the move. The new state is also a public field, while the old state is reachable only
 * through its getter.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class Cursor3DMoveEvent extends EventObject
{
   private final ViewState from;
   public final ViewState to;

   public Cursor3DMoveEvent(ImageView imageView, ViewState from, ViewState to)
   {
      super(imageView);
      this.from = from;
      this.to = to;
   }

   public String toString()
   {
      return new StringBuffer().append("Cursor3DMoveEvent[ ").append(source).append(", ").append(from).append(", ")
                               .append(to)
                               .append(" ]").toString();
   }

   public final ViewState getFrom()
   {
      return from;
   }

   public final ViewState getTo()
   {
      return to;
   }
}
