/*
 * Holds PATIENT values: depth-3 tags become simple tags, and ID items under OTHERPATIENTIDS at
 * depth 4 go into a list that getOtherPatientIds returns, null until the first one arrives.
 */
package SolneRix.SeriesHeaderParser;

import java.util.Vector;

public class PatientNode extends SimpleTagNode
{
    private ListNode mOtherPatientIds = new ListNode("ID");

    public Vector getOtherPatientIds() {
        return mOtherPatientIds.getItems();
    }

    void processTagValue(String[] aTagPath, int aCurrentDepth, String aValue) {
        String tag = aTagPath[aCurrentDepth - 1];
        String parent = aTagPath[aCurrentDepth - 2];

        switch (aCurrentDepth) {
            case 3:
                saveSimpleTag(aTagPath, aCurrentDepth, aValue);
                break;
            case 4:
                // Only this parent is routed; other depth-4 tags are dropped.
                if (parent.equals("OTHERPATIENTIDS")) {
                    mOtherPatientIds.processTagValue(aTagPath, aCurrentDepth, aValue);
                }
                break;
            default:
                break;  // tag not part of patient node
        }
    }
}
