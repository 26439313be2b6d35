package SolneRix.SeriesHeaderParser;

import java.util.Vector;

/**
 * Class defining SERIES node in series header
 */
public class SeriesNode extends SimpleTagNode
{
    private ListNode mOperatorsNameNode = new ListNode("NAME");

    /**
     * Gets list of operators names.
     * @return list of operators names or null if no operators names were found
     */
    public Vector getOperatorsName() {
        return mOperatorsNameNode.getItems();
    }

    /**
     * Saves simple or complex tag and ensures that tag is contained within series node.
     * @param aTagPath String array containing path to root of tree
     * @param aCurrentDepth depth of current tag
     * @param aValue value of tag
     */
    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        String tag = aTagPath[aCurrentDepth - 1];
        String parent = aTagPath[aCurrentDepth - 2];

        switch (aCurrentDepth) {
            case 3:
                saveSimpleTag(aTagPath, aCurrentDepth, aValue);
                break;
            case 4:
                // Only NAME children of OPERATORSNAME are collected; any other depth 4 value is
                // dropped.
                if (parent.equals("OPERATORSNAME")) {
                    mOperatorsNameNode.processTagValue(aTagPath, aCurrentDepth, aValue);
                }
                break;
            default:
                break;  // tag not part of series node
        }
    }

}
