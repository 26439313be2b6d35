package MelvaVo;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectUpdater;
import com.syrobex.lib.imaging.WindowLevel;

public final class WindowLevelUpdater implements DicomObjectUpdater {

    /**
     * The cache that supplies the window level of the image.
     */
    private final ImageDataCache datasetSource;

    /**
     * The image whose window level is written.
     */
    public ImageId imageId;

    public WindowLevelUpdater(ImageDataCache source) {
        imageId = null;
        this.datasetSource = source;
    }

    public void setImageId(ImageId imageId) {
        this.imageId = imageId;
    }

    public void update(DicomObject dcmobj) throws DicomException {
        // imageId must be set before update is called, because it selects the cache entry.
        final WindowLevel settings = datasetSource.getEntry(imageId).getWindowLevel();

        // The centre is shifted by half a unit and the width by one unit before they are written.
        double centre = DicomUtilities.plusHalf(settings.getCentre());
        double width = DicomUtilities.plusOne(settings.getWidth());

        // items 487 and 488 receive the window centre and width
        dcmobj.set(487, new Double(centre));
        dcmobj.set(488, new Double(width));

        // Item 492 is removed so that only the written centre and width remain.
        dcmobj.deleteItem(492);
    }

}
