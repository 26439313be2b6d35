/*
 * Defines a fixed set of five transfer states, each pairing an icon file name with a display
 * label. The constructor is private, so only the constants declared here exist. A static rank map
 * gives the sort order used by compareTo.
 */
package MelvaVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransferStatus implements Comparable {
   public static final TransferStatus WAITING = new TransferStatus(
      "status_weak_transfering.png", "Waiting..");

   public static final TransferStatus LOCAL = new TransferStatus(
      "status_local.png", "Local");

   public static final TransferStatus BOTH = new TransferStatus(
      "status_both.png", "Local and Remote");

   public static final TransferStatus REMOTE = new TransferStatus(
      "status_remote.png", "Remote");

   public static final TransferStatus RECEIVING = new TransferStatus(
      "status_transfering.png", "Receiving...");

   /**
    * Ranks run from LOCAL (0) to REMOTE (4). The keys match by identity because equals and
    * hashCode are not overridden.
    */
   private static final Map RANK_MAP;
   
   static {
      final Map mRank = new HashMap();
      mRank.put(TransferStatus.LOCAL, new Integer(0));
      mRank.put(TransferStatus.BOTH, new Integer(1));
      mRank.put(TransferStatus.RECEIVING, new Integer(2));
      mRank.put(TransferStatus.WAITING, new Integer(3));
      mRank.put(TransferStatus.REMOTE, new Integer(4));
      RANK_MAP = Collections.unmodifiableMap(mRank);
   }

   public final String iconName, label;

   private TransferStatus(String _iconName, String _label) {
      iconName = _iconName;
      label = _label;
   }

   public final String getLabel() { return label; }
   public final String getIconName() { return iconName; }

   public final String getDisplayName() {
      return label;
   }

   /**
    * Returns this rank minus the other rank, so lower ranks sort first. For example,
    * LOCAL.compareTo(REMOTE) gives 0 - 4 = -4. Any argument that is not a TransferStatus fails the
    * cast.
    */
   public int compareTo(Object o) {
      
      TransferStatus anotherStatus = (TransferStatus) o;
      Integer a = (Integer) RANK_MAP.get(anotherStatus);
      Integer b = (Integer) RANK_MAP.get(this);
      if (a == null) {
         throwNotRanked(anotherStatus);
      }
      if (b == null) {
         throwNotRanked(this);
      }
      return b.intValue() - a.intValue();

   }

   /**
    * Reports a status that has no entry in the rank map, by its label.
    */
   private static void throwNotRanked(TransferStatus transferStatus) {
      throw new IllegalStateException(
            "TransferStatus being compared in not in the ranking map mRank: \"" +
             transferStatus.label);
   }
}
