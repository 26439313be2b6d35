/*
 * One node of a path tree: children maps each directory segment to its child node and leaves holds
 * the names that end at this node, both exposed as mutable collections through static accessors.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PathNode {
   private final Map children;
   private final Set leaves;

   private PathNode() {
      this.children = new HashMap();
      this.leaves = new HashSet();
   }

   public static Map getChildren(final PathNode node) {
      return node.children;
   }

   public static Set getLeaves(final PathNode node) {
      return node.leaves;
   }

   public PathNode(PathNodeMarker m) {
      this();
   }
}
