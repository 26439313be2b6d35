/*
 * Steps forward through an array of path segments; next throws ArrayIndexOutOfBoundsException if
 * called when hasNext is false.
 */
package MelvaVo;

public final class PathCursor {

   private final String[] segs;
   private int pos = 0;

   public PathCursor(final String[] segs) {
      this.segs = segs;
   }

   public final String next() {
      return this.segs[this.pos++];
   }

   public final boolean hasNext() {
      return this.pos < this.segs.length;
   }
}
