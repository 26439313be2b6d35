/*
 * Indexed source of print images: the controller reads the count, then fetches images from index 0
 * upward.
 */
package ZentaLia.Print;

import com.archimed.dicom.DicomException;

public interface DicomPrintImageProvider {
    
    int getNumberOfImages();

    DicomPrintImage getImage(int i) throws DicomException;
    
    void dispose();

}
