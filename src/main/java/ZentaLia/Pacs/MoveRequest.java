/*
 * Holds the UIDs and retrieve level for a move request and turns them into a DicomObject
 * identifier. The level is chosen by one of the two setters or the matching factory methods: the
 * study-level setter clears the series UID, and the series-level setter keeps both UIDs.
 * getDicomObject writes the level into element 78 and the UIDs for that level into elements 425
 * and 426. It adds a private delayed-move element when the pending flag is set. A
 * default-constructed instance has an empty level, so getDicomObject throws until one of the
 * setters has run.
 */
package ZentaLia.Pacs;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;

public class MoveRequest {

    private static final String STUDY_LEVEL = "STUDY";
    private static final String SERIES_LEVEL = "SERIES";

    /**
     * Empty until setStudyLevelUid or setSeriesLevelUids runs; it decides which UIDs
     * getDicomObject writes and which UID toString shows.
     */
    private String mCurrentUidLevel;
    private String mStudyUid;
    private String mSeriesUid;
    private boolean mPendingCMove;

    public MoveRequest() {
        mCurrentUidLevel = "";
        mStudyUid = "";
        mSeriesUid = "";
        mPendingCMove = false;
    }

    /**
     * All four fields are copied, and the setters replace fields rather than mutate them, so later
     * setter calls on either instance leave the other unchanged.
     */
    public MoveRequest(MoveRequest request) {
        mCurrentUidLevel = request.mCurrentUidLevel;
        mStudyUid = request.mStudyUid;
        mSeriesUid = request.mSeriesUid;
        mPendingCMove = request.mPendingCMove;
    }

    public static String getStudyUidLevel() {
        return STUDY_LEVEL;
    }

    public static String getSeriesUidLevel() {
        return SERIES_LEVEL;
    }

    /**
     * The series UID is reset to empty so that an instance switched back from series level carries
     * no series UID from the earlier call.
     */
    public void setStudyLevelUid(String studyInstanceUid) {
        mStudyUid = studyInstanceUid;
        mSeriesUid = "";
        mCurrentUidLevel = STUDY_LEVEL;
    }

    public void setSeriesLevelUids(String studyInstanceUid, String seriesInstanceUid) {
        mStudyUid = studyInstanceUid;
        mSeriesUid = seriesInstanceUid;
        mCurrentUidLevel = SERIES_LEVEL;
    }

    public void setPendingMove(boolean value) {
        mPendingCMove = value;
    }

    public DicomObject getDicomObject() throws DicomException {
        DicomObject dicomObj = new DicomObject();

        // query/retrieve level
        dicomObj.set(78, mCurrentUidLevel);

        // Example: after createStudyMoveRequest("1.2") the object holds the level "STUDY" and 425
        // = "1.2", and at series level 426 is added as well. The default empty level falls into
        // the else branch, which throws an unchecked IllegalArgumentException rather than
        // DicomException.
        if (mCurrentUidLevel.equals(STUDY_LEVEL)) {
            dicomObj.set(425, mStudyUid);
        } else if (mCurrentUidLevel.equals(SERIES_LEVEL)) {
            dicomObj.set(425, mStudyUid);
            dicomObj.set(426, mSeriesUid);
        } else {
            throw new IllegalArgumentException("Cannot get DicomObject for move request that " +
                                               "supports UID Level = " + mCurrentUidLevel);
        }

        // The private element is written only when the flag is true; a false flag leaves the
        // object without it instead of writing false.
        if (mPendingCMove) {
            PrivateElement.setImsDelayedMoveRequest(dicomObj, mPendingCMove, true);
        }

        return dicomObj;
    }

    public String toString() {
        StringBuffer output = new StringBuffer();
        String currentLevel = mCurrentUidLevel;
        StringBuffer uid = new StringBuffer();

        // Any level other than SERIES, including the empty default, shows the study UID. A series
        // request prints only the series UID, as in "MoveRequest - Level: SERIES Series instance
        // UID: <uid>".
        if (SERIES_LEVEL.equals(mCurrentUidLevel)) {
            uid.append("Series instance UID: ");
            uid.append(mSeriesUid);
        } else {
            uid.append("Study instance UID: ");
            uid.append(mStudyUid);
        }

        output.append("MoveRequest - Level: ");
        output.append(currentLevel);
        output.append(" ");
        output.append(uid.toString());

        return output.toString();
    }

    /**
     * Equivalent to the default constructor followed by setSeriesLevelUids, so the result is ready
     * for getDicomObject.
     */
    public static MoveRequest createSeriesMoveRequest(String studyInstanceUid,
                                                      String seriesInstanceUid) {
        MoveRequest moveRequest = new MoveRequest();
        moveRequest.setSeriesLevelUids(studyInstanceUid, seriesInstanceUid);
        return moveRequest;
    }

    public static MoveRequest createStudyMoveRequest(String studyInstanceUid) {
        MoveRequest moveRequest = new MoveRequest();
        moveRequest.setStudyLevelUid(studyInstanceUid);
        return moveRequest;
    }

}
