package MelvaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Queue of ImageKey items ordered by frameIndex, lowest first; items equal as keys are held once.
 */
public final class PrioritizedItemQueue
{
    private static final int INITIAL_LIST_CAPACITY = 2;

    private Map itemsByKey;
    /**
     * Each priority maps to a non-empty list; remove drops a list once it empties so firstKey
     * always has an item.
     */
    private SortedMap itemsByPriority;

    public PrioritizedItemQueue()
    {
        this.itemsByKey = new HashMap(); // map from key to item
        this.itemsByPriority = new TreeMap(); // sorted map from priority to list of items
    }

    private synchronized int size()
    {
        return this.itemsByKey.size();
    }

    public synchronized void add(ImageKey item)
    {
        // Lookup is by key equality, so a stored item can differ from the new one only in
        // frameIndex.
        ImageKey ikey = (ImageKey)this.itemsByKey.get(item);
        if (ikey != null) {
            if (ikey.frameIndex == item.frameIndex) {
                // this item is already queued
                return;
            }
            // else same context/frame but different priority:
            remove(item);
        }
        this.itemsByKey.put(item, item);

        Integer priority = new Integer(item.frameIndex);
        List list = (List)this.itemsByPriority.get(priority);
        if (list == null) {
            list = new ArrayList(INITIAL_LIST_CAPACITY);
            this.itemsByPriority.put(priority, list);
        } // else we have many items at the same priority
        list.add(item);
    }

    public synchronized void remove(ImageKey item)
    {
        ImageKey ikey = (ImageKey)this.itemsByKey.remove(item);
        if (ikey == null) {
            // not in the queue; nothing to remove
            return;
        }

        // Uses the stored item's frameIndex, since the argument may carry a different priority.
        Integer priority = new Integer(ikey.frameIndex);
        List list = (List)this.itemsByPriority.get(priority);
        if (list == null) {
            // Should never happen:
            // If the item was in the queue then we must have a priority list
            return;
        }
        list.remove(item);
        if (list.isEmpty()) {
            this.itemsByPriority.remove(priority);
        }
    }

    public synchronized ImageKey poll()
    {
        if (this.itemsByPriority.isEmpty()) {
            return null;
        }

        Integer priority = (Integer)this.itemsByPriority.firstKey();
        List list = (List)this.itemsByPriority.get(priority);
        // Within one priority, the earliest added item comes out first.
        ImageKey item = (ImageKey)list.get(0);
        remove(item);
        return item;
    }

    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        Iterator i = this.itemsByPriority.values().iterator();
        while (i.hasNext()) {
            List list = (List)i.next();
            Iterator j = list.iterator();
            while (j.hasNext()) {
                ImageKey kv = (ImageKey)j.next();
                if (first) {
                    first = false;
                } else {
                    sb.append(" ");
                }
                sb.append(kv);
            }
        }
        return sb.toString();
    }
}
