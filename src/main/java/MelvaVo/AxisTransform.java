/*
 * Abstract one-dimensional position mapping with an inverse and a scale; applyTo feeds an axis's
 * distance to that scale through transform with wrapping on.
 */
package MelvaVo;

public abstract class AxisTransform {
   public abstract double transform(double position, boolean wrap);
   public abstract double transform(double position);
   public abstract AxisTransform inverse();
   public abstract StackPosition getScale();
   public final void applyTo(final StackPosition axis) {
      transform(axis.distanceTo(getScale()), true);
   }
}
