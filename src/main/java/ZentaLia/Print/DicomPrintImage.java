/*
 * Pairs an image DicomObject with a width that the print controller sends as the requested image
 * size for true-size protocols.
 */
package ZentaLia.Print;

import com.archimed.dicom.DicomObject;

public class DicomPrintImage {
    private final DicomObject mImage;
    private final double mWidth;

    public DicomPrintImage(DicomObject image, double width) {
        mImage = image;
        mWidth = width;
    }

    public double getWidth() {
        return mWidth;
    }

    public DicomObject getDicomObject() {
        return mImage;
    }

}
