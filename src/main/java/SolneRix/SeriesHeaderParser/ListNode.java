package SolneRix.SeriesHeaderParser;

import java.util.Vector;

/**
 * Node to hold list of items with the same tag.
 */
public class ListNode extends SimpleTagNode
{
    private final String mItemTag;
    private Vector mItems;

    public ListNode(String aItemTag) {
        mItemTag = aItemTag;
    }

    /**
     * Adds item to vector of items if value's tag matches item tag.
     * @param aTagPath String array containing path to root of tree
     * @param aCurrentDepth depth of tag
     * @param aValue string value of item
     */
    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        String tag = aTagPath[aCurrentDepth - 1];
        if (mItemTag.equals(tag)) {
            // Created lazily so that getItems can return null when no item was seen, which callers
            // use to mean the list is absent.
            if (mItems == null) mItems = new Vector();
            mItems.add(aValue);
        }
    }

    /**
     * Gets vector of String items.
     * @return a reference to vector of items or null if vector has not been used
     */
    public Vector getItems() {
        return mItems;
    }
}
