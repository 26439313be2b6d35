package SolneRix.SeriesHeaderParser;

import java.util.Vector;

/**
 * Class defining STUDY node in series header.
 */
public class StudyNode extends SimpleTagNode
{

    private ListNode mNamesOfPhysiciansReadingStudy = new ListNode("NAME");

    public Vector getNamesOfPhysiciansReadingStudy() {
        return mNamesOfPhysiciansReadingStudy.getItems();
    }

    /**
     * Saves simple or complex tag and ensures that tag is contained within study.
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
                // Only NAME children of NAMESOFPHYSICIANSREADINGSTUDY are collected; any other
                // depth 4 tag is dropped.
                if (parent.equals("NAMESOFPHYSICIANSREADINGSTUDY")) {
                    mNamesOfPhysiciansReadingStudy.processTagValue(aTagPath, aCurrentDepth, aValue);
                }
                break;
            default:
                break;  // tag not part of study node
        }
    }
}
