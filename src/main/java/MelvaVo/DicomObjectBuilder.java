/*
 * Builds a DicomObject for one image by filling a single DicomImage in a fixed order. First the
 * header is copied, either as whole groups from a DicomObjectProvider or tag by tag from the
 * SeriesHeader. Then a missing SOP class UID is filled in and HighBit is repaired. Last, depending
 * on the mode, either the pixel data or a fixed bit layout is written. The static factories
 * resolve the ImageId and the DatasetSeries that the pixel copy needs. Each builder owns one
 * DicomImage, so calling build twice writes into, and returns, the same object.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.image.DicomImage;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.Modality;

import java.util.Collection;
import java.util.Iterator;

public final class DicomObjectBuilder
{
    private final SeriesHeader header;
    private final DatasetSeries dataset;
    private final ImageId imageId;
    private final DicomImage dicomImage = new DicomImage();

    /**
     * MODE_NONE copies the header only, MODE_BITS also writes the fixed layout from
     * applyBitLayout, and MODE_PIXELS copies the pixels as well.
     */
    public static final int MODE_NONE   = 0;
    public static final int MODE_BITS   = 1;
    public static final int MODE_PIXELS = 2;
    
    private DicomObjectBuilder(SeriesHeader header, DatasetSeries dataset,
                               ImageId imageId)
    {
        this.header = header;
        this.dataset = dataset;
        this.imageId = imageId;
    }
    
    private static DicomObjectBuilder create(SeriesHeader header,
                                             ImageId imageId)
    {
        return new DicomObjectBuilder(header, null, imageId);
    }

    /**
     * Create builder to convert any image in a Dataset to a DICOM object.
     */
    public static DicomObjectBuilder createFromDataset(
        SeriesHeader header, DatasetSeries dataset, String studyInstanceUid)
    {
        // The ImageId is looked up by UID in the dataset's source container, while the dataset
        // itself is kept for the pixel copy.
        final ImageId imageId = 
            dataset.source.container.requireImageId(studyInstanceUid, -1);
        return new DicomObjectBuilder(header, dataset, imageId);
    }
    
    /**
     * Create builder for the specified image in the specified study
     */
    public static DicomObjectBuilder createFromStudy(DicomSeries study, 
                                                     ImageId imageId)
    {
        return new DicomObjectBuilder(study.header, study.getImage(imageId), imageId);
    }
    
    /**
     * Create builder for the specified image in the specified study
     */
    public static DicomObjectBuilder createFromStudyUid(DicomSeries study, 
                                                        String studyInstanceUid)
    {
        return createFromStudy(study, 
                               study.toImageId(studyInstanceUid, -1));
    }
    
    /**
     * Create builder for the image with the specified SOP instance UID.
     * 
     * <p>Searches the specified Collection of series for the image.
     * Returns null if no series contains it.
     */
    public static DicomObjectBuilder createFromCollection(
        Collection studies, String imageSopInstanceUid)
    {
        // This is a linear search: each series is scanned image by image, and the first match in
        // iteration order wins. Every element must be a DicomSeries, or the cast throws
        // ClassCastException.
        for (Iterator i = studies.iterator() ; i.hasNext() ; ) {
            final DicomSeries study = (DicomSeries)i.next();
            final SeriesHeader header = study.header;
            for (int j = 0 ; j < header.getNumberOfImages() ; ++ j) {
                if (imageSopInstanceUid.equals(header.getImageSopInstanceUid(j))) {
                    final ImageId imageId = study.toImageId(imageSopInstanceUid, -1);
                    return new DicomObjectBuilder(header, study.getImage(imageId), imageId);
                }
            }
        }
        return null;
    }

    public final DicomObject build(DicomObjectProvider src, int mode)
    throws DicomException
    {
        // The header source is chosen in this order: an explicit provider, then a header that is
        // itself a provider, then the per-tag copy. Only the per-tag path applies the projection
        // defaults.
        if (src != null) copyGroups(src);
        else if (header instanceof DicomObjectProvider) 
               copyGroups((DicomObjectProvider)header);
        else copyHeaderTags();

        // Both steps read what the header copy wrote, so they must come after it. MODE_BITS later
        // overwrites the HighBit value that fixHighBit set.
        ensureSopClassUid();
        fixHighBit();
        // Any other mode value, MODE_NONE included, adds nothing after the header.
        switch (mode) {
            case MODE_PIXELS :
                copyPixelData();
                break;
            case MODE_BITS :
                applyBitLayout();
                break;
        }
        return dicomImage;
    }

    private void applyBitLayout() throws DicomException
    {
        // RGB gets 3 at element 461 with 8/8/7 in the elements that fixHighBit reads as
        // BitsAllocated, BitsStored and HighBit. Everything else gets 1 with 16/16/15.
        if (isRgb()) {
            dicomImage.set(461, new Integer(3));
            dicomImage.set(475, new Integer(8));
            dicomImage.set(476, new Integer(8));
            dicomImage.set(477, new Integer(7));                
        } else {
            dicomImage.set(461, new Integer(1));
            dicomImage.set(475, new Integer(16));
            dicomImage.set(476, new Integer(16));
            dicomImage.set(477, new Integer(15));                
        }
    }

    /**
     * Repair HighBit when it is not below BitsAllocated
     */
    private void fixHighBit() throws DicomException
    {
        final int bitsAlloc  = dicomImage.getI(475);
        final int bitsStored = dicomImage.getI(476);
        final int highBit    = dicomImage.getI(477);
        // Integer.MAX_VALUE from getI is treated as a missing element, and if any of the three is
        // missing nothing is repaired.
        if (bitsAlloc == Integer.MAX_VALUE || 
            bitsStored == Integer.MAX_VALUE || 
            highBit == Integer.MAX_VALUE) 
        {
            return;
        }
        // The repair happens only when BitsStored equals BitsAllocated: for example 16/16/16
        // becomes HighBit 15, while 16/12/16 is left unchanged.
        if (highBit >= bitsAlloc && bitsAlloc == bitsStored) {
            dicomImage.set(477, new Integer(bitsStored - 1));
            DebugManager.getDefault().printWarning(
                "Invalid DICOM: HighBit == " + highBit + 
                ", BitsAllocated == " + bitsAlloc + 
                ", Setting HighBit to " + (bitsStored - 1));
        }
    }
    
    /**
     * Fill in a missing SOP class UID with the modality's default
     */
    private void ensureSopClassUid() throws DicomException
    {
        // An existing SOP class UID is never replaced. Without a modality name, or without a
        // default for that modality, element 62 stays empty.
        if (dicomImage.getS(62) != null) return;
        final String modalityName = dicomImage.getS(81);
        if (modalityName == null) return;
        final String sopClassUid = 
            Modality.getInstance(modalityName).getDefaultSopClassUid();
        if (sopClassUid == null) return;
        dicomImage.set(62, sopClassUid);
    }

    public final DicomObject build(boolean pixelData) throws DicomException
    {
        return pixelData 
               ? build(null, MODE_PIXELS) 
               : build(null, MODE_NONE);
    }
    
    private boolean isMultiFrame()
    {
        // getSamplesPerPixel reads element 464, the number of frames, so single-frame RGB data
        // does not count here.
        return ImageDates.getSamplesPerPixel(header, imageId) > 1;
    }
    
    /**
     * Copy all supported tags from the SeriesHeader to the DicomImage
     */
    private void copyHeaderTags() throws DicomException
    {
        SeriesHeaderDicomUpdater ud = 
            new SeriesHeaderDicomUpdater(header, SeriesHeader.getSupportedTags());
        ud.imageId = imageId;
        ud.update(dicomImage);
        applyProjectionDefaults();
    }

    /**
     * For projection radiography images, copy both values of element 470
     * into element 308 when 308 is missing.
     */
    private void applyProjectionDefaults() throws DicomException
    {
        // The modality is read from the series header's element 81, defaulting to an empty string,
        // not from the DicomImage.
        final Modality modality = 
            Modality.getInstance(header.getElementValueString(81, ""));
        if (!Modality.isProjectionRadiography(modality)) return;
        if (dicomImage.get(308) != null) return;
        if (dicomImage.get(470) == null) return;
        // Value indices 0 and 1 of element 470 are copied to the same indices of 308. The code
        // checks only that 470 exists, not that it holds two values.
        dicomImage.set(308, dicomImage.get(470, 0), 0);
        dicomImage.set(308, dicomImage.get(470, 1), 1);
    }

    private void copyGroups(DicomObjectProvider source)
    {
        // The UID of this builder's image selects the source object. A provider with no object for
        // it aborts the build with IllegalArgumentException, not DicomException.
        final String uid = header.getImageSopInstanceUid(imageId);
        final DicomObject srcDcm = source.getDicomObjectByUid(uid);
        if (srcDcm == null) {
            throw new IllegalArgumentException(
                "Could not obtain requested SOP instance UID [" + uid + "] from " + source);
        }
        dicomImage.addGroups(srcDcm);
   }

    private boolean isRgb()
    {
        return "RGB".equals(header.getElementValue(imageId, 462));
    }

    private void copyPixelData() throws DicomException
    {
        // Only multi-frame images are refused here; single-frame RGB data reaches copyRgbPixels.
        if (isMultiFrame()) {
            throw new DicomException("Cannot create DicomObject for a multi-frame image");
        }
        if (imageId == null) {
            throw new DicomException("Cannot copy pixel data if ImageId is not set");
        }
        if (dataset == null) {
            throw new DicomException("Cannot copy pixel data if Dataset is not set");
        }
        if (isRgb()) copyRgbPixels();
        else copyGrayPixels();
        final int pixelRepresentation = 
            ImageDates.getPixelRepresentation(header, imageId);
        dicomImage.set(478,
                       new Integer(pixelRepresentation));
        dicomImage.set(462, 
                       header.getElementValue(imageId, 462));
    }

    private void copyGrayPixels() throws DicomException
    {
        // A null or empty stats buffer throws IllegalStateException before any pixel element is
        // written.
        final ImageSlice amat = dataset.getImageState(imageId);
        final int rows = amat.getHeight();
        final int cols = amat.getWidth();
        final int[] pixelData = new int[rows * cols];
        final int slices = amat.getSliceCount();
        final FrameBuffer stats = dataset.getImageStats(imageId);
        if (stats == null || !stats.hasContent()) {
            throw new IllegalStateException("No valid pixel data in image buffer");
        }
        // The whole rows * cols array is filled, then shifted and clamped, and stored as 16-bit
        // pixels with high bit 15.
        stats.copyPixelsToInt(0, slices, pixelData, 0, 1, pixelData.length, 1);
        clampPixels(pixelData);
        dicomImage.imagePixelData(rows, cols, 16, 16, 15, pixelData);
    }

    private void copyRgbPixels() throws DicomException
    {
        final ImageSlice amat = dataset.getImageState(imageId);
        // RGB needs exactly three slices, one per sample; any other count throws
        // IllegalArgumentException.
        if (amat.getSliceCount() != 3) {
            throw new IllegalArgumentException(
                "RGB volume has " + amat.getSliceCount() + " samples/pixel, not 3");
        }
        final int rows = amat.getHeight();
        final int cols = amat.getWidth();
        final int[] pixelData = new int[3 * rows * cols];
        DebugLog.trace("pixelData is size " + pixelData.length);
        final FrameBuffer stats = dataset.getImageStats(imageId);
        if (stats == null || !stats.hasContent()) {
            throw new IllegalStateException("No valid pixel data in image buffer");
        }
        stats.copyPixelsToInt(0, 1, pixelData, 0, 1, rows * cols, 3);
        clampPixels(pixelData);
        // convert to signed byte[]
        final byte[] bytes = new byte[pixelData.length];
        // The cast keeps the low 8 bits, so a clamped 200 is stored as byte -56 and 300 as 44.
        for (int i = 0; i < pixelData.length; ++i) {
            bytes[i] = (byte)pixelData[i];
        }
        dicomImage.imagePixelData(rows, cols, 0, bytes);
    }

    private void clampPixels(int[] pixelData)
    {
        // The bounds come from elements 479 and 480 of this image. When they are absent, the
        // bounds default to the full int range, so only the shift applies.
        final int min  = header.getElementValueInt(imageId, 479, 
                                                 Integer.MIN_VALUE);
        final int max  = header.getElementValueInt(imageId, 480, 
                                                 Integer.MAX_VALUE);
        final int shift = ImageDates.getPixelValueShift(header, imageId);
        // Shift each value, then force it into the valid pixel range
        for (int i = 0; i < pixelData.length; ++i) 
        {
            // Only the low 16 bits are kept before the shift: -1 becomes 65535, and with a shift
            // of 32768 that gives 32767, which is then clamped to [min, max].
            int j = (pixelData[i] & 0xffff) - shift;
            j = j < min ? min : (j > max ? max : j);
            pixelData[i] = j;
        }
    }
}
