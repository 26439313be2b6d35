package MelvaVo;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

/**
 * Turns a referenced frame number of a presentation state into the zero-based frame index that
 * the viewer's image keys use.
 */
public final class FrameIndexResolver
{
    /**
     * Never instantiated; it only holds the static resolve.
     */
    private FrameIndexResolver()
    {
    }

    /**
     * DICOM numbers frames from 1; a number below 1 is a broken reference in the object.
     */
    public static int resolve(DicomObject presentationState, int referencedFrameNumber) throws DicomException
    {
        if (referencedFrameNumber < 1) {
            throw new DicomException("Invalid referenced frame number " + referencedFrameNumber + " in DICOM PR object");
        }
        // Frame number 1 becomes index 0, so an image with 12 frames gives indices 0 to 11.
        return referencedFrameNumber - 1;
    }
}
