/*
 * Stores slash-separated paths as a tree in which every segment but the last becomes a nested
 * child node and the last becomes a leaf name. listChildNames returns the full paths of the
 * subdirectories under a queried path and lookupItems the leaf entries there as KeyPaths, both
 * rebuilt by joining the query with each stored name.
 */
package MelvaVo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Simple utility used to store some paths in a tree structure for fast retrieval and query.
 */
public final class PathTree {
   private final PathNode root;

   /**
    * Each element must be a String; duplicate paths collapse because children is a map and leaves
    * a set.
    */
   public PathTree(final Collection paths) {
      this.root = new PathNode((PathNodeMarker)null);
      Iterator iterator = paths.iterator();

      while(iterator.hasNext()) {
         String path = (String)iterator.next();
         PathCursor cursor = parsePath(path);
         this.insert(cursor, this.root);
      }

   }

   /**
    * For "/a/b/c" the cursor yields a, b, c: a and b become nested children and c a leaf of b. A
    * one-segment path such as "/x" adds x as a leaf of the root.
    */
   private void insert(final PathCursor cursor, final PathNode node) {
      String segment = cursor.next();
      if (cursor.hasNext()) {
         if (!PathNode.getChildren(node).containsKey(segment)) {
            PathNode.getChildren(node).put(segment, new PathNode((PathNodeMarker)null));
         }

         this.insert(cursor, (PathNode)PathNode.getChildren(node).get(segment));
      } else {
         PathNode.getLeaves(node).add(segment);
      }

   }

   public final String[] listChildNames(final String name) {
      PathNode node = this.findNode(this.root, parsePath(name));
      // An unknown path gives an empty array rather than null.
      if (node == null) {
         return new String[0];
      } else {
         Set childNames = PathNode.getChildren(node).keySet();
         return joinPaths(name, childNames);
      }
   }

   public final KeyPath[] lookupItems(final String name) {
      PathNode node = this.findNode(this.root, parsePath(name));
      if (node == null) {
         return new KeyPath[0];
      } else {
         Set leafPath = PathNode.getLeaves(node);
         String[] joined = joinPaths(name, leafPath);
         return KeyPath.fromPaths(joined);
      }
   }

   private static String[] joinPaths(final String base, final Set names) {
      String[] paths = new String[names.size()];
      int i = 0;

      String name;
      for(Iterator iterator = names.iterator(); iterator.hasNext(); paths[i++] = ResourcePaths.joinPath(base, name)) {
         name = (String)iterator.next();
      }

      return paths;
   }

   /**
    * The first token is always dropped, which for a path with a leading slash is the empty one
    * before it. Empty tokens are kept, so "/a//b" yields a, an empty segment, then b.
    */
   private static PathCursor parsePath(final String path) {
      String[] segs = StringUtils.splitPreserveAllTokens(path, '/');
      PathCursor cursor = new PathCursor(segs);
      cursor.next();
      return cursor;
   }

   /**
    * Stops at the first empty segment, so "/a/" resolves to node a and "/" to the root; a segment
    * with no child returns null.
    */
   private PathNode findNode(final PathNode node, final PathCursor cursor) {
      if (!cursor.hasNext()) {
         return node;
      } else {
         String next = cursor.next();
         if (next.length() == 0) {
            return node;
         } else {
            PathNode child = (PathNode)PathNode.getChildren(node).get(next);
            return child == null ? null : this.findNode(child, cursor);
         }
      }
   }
}
