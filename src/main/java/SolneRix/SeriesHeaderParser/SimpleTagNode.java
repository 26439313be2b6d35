package SolneRix.SeriesHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Node to hold simple string values keyed by tag name.  This node cannot hold complex tags or vectors.
 */
public class SimpleTagNode
{
    /**
     * Root at 1, section at 2, so direct children of a section are depth 3.
     */
    protected static final int BASE_DEPTH = 3;

    protected Map mSimpleTagMap = new HashMap();
    private final int mDepth;

    public SimpleTagNode(int aDepth) {
        mDepth = aDepth;
    }

    public SimpleTagNode() {
        this(BASE_DEPTH);
    }

    /**
     * Saves simple or complex tag value.  Descendants of this class should override this routine appropriately.
     * @param aTagPath String array containing path to root of tree
     * @param aCurrentDepth depth of current tag
     * @param aValue value of tag
     */
    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        saveSimpleTag(aTagPath, aCurrentDepth, aValue);
    }

    /**
     * Saves simple tag value only if it fits this node's depth.
     * Descendants may call this routine from their processTagValue() overrides.
     * @param aTagPath String array containing path to root of tree
     * @param aCurrentDepth depth of current tag
     * @param aValue value of tag
     */
    protected void saveSimpleTag(String[] aTagPath, int aCurrentDepth, String aValue) {
        // Tags at any other depth are dropped without notice, which is why subclasses route nested
        // tags themselves.
        if (aCurrentDepth == mDepth) {
            // Only the tag name is the key, so the same name under different parents would
            // collide.
            String tag = aTagPath[aCurrentDepth - 1];
            mSimpleTagMap.put(tag, aValue);
        }
    }

    /**
     * Gets simple tag string associated with specified tag.
     * @param aTag string tag to retrieve from tag map
     * @return a string associated with tag or null if tag was not found in map
     */
    public String getSimpleTag(String aTag) {
        return (String) mSimpleTagMap.get(aTag);
    }
}
