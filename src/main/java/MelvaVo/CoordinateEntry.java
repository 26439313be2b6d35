/*
 * Holds a mutable x and y pair of doubles alongside the type and kind that it passes to
 * HandleType.
 */
package MelvaVo;

public final class CoordinateEntry extends HandleType
{
   public double x;
   public double y;

   public CoordinateEntry(String type, HandleType kind, double x, double y)
   {
      super(type, kind);
      this.x = x;
      this.y = y;
   }

   public final double getX()
   {
      return x;
   }

   public final double getY()
   {
      return y;
   }
}
