/*
 * Holds three layout kinds, one per LayoutMode constant, behind a private constructor, so only
 * these instances exist and can be compared by identity. toString shows the mode's name.
 */
package MelvaVo;

public final class ViewLayoutMode extends ViewLayoutKindBase {
   private static final ViewLayoutMode FIRST = new ViewLayoutMode(LayoutMode.FIRST);
   private static final ViewLayoutMode SECOND = new ViewLayoutMode(LayoutMode.SECOND);
   private static final ViewLayoutMode THIRD = new ViewLayoutMode(LayoutMode.THIRD);

   private ViewLayoutMode(final LayoutMode mode) {
      super(mode, null);
   }

   public final String toString() {
      return mode.getName();
   }

   public static ViewLayoutMode getFirst() {
      return FIRST;
   }

   public static ViewLayoutMode getSecond() {
      return SECOND;
   }

   public static ViewLayoutMode getThird() {
      return THIRD;
   }
}
