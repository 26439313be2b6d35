/*
 * Presents a loaded set of DICOM objects as a single-frame key image series. Frame-indexed methods
 * accept only index 0 and throw otherwise. The inner header and the reader read the same
 * synchronized list, so objects added through addSopInstance show up in every count and lookup.
 * readImage builds a fresh KeyImageSeriesBuilder for each call and keeps it, and processImage
 * later stops that builder listening. A build failure is logged, reported through ErrorNotifier
 * and returned as an ErrorState rather than thrown.
 */
package MelvaVo;

import DataModels.SearchFramework.ReferencedImageLocator;
import DataModels.SearchFramework.SeriesLocation;

import FileUtilities.DirectoryLock;

import SolneRix.AbstractSeriesHeader;
import SolneRix.DicomSeriesHeader;
import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class KeyImageSeriesReader extends SeriesProcessor
{
    public KeyImageSeriesReader(ViewerSession context, TaskRunner readerFactory, SeriesLocation series)
    throws IOException, DicomException
    {
        this(context, readerFactory, PresentationStateLoader.loadObjectsNoWait(context, series, null));

        // keep a reference to the original series locator, so that the key
        // image series builder can use it to locate referenced images
        referencedImageLocator = series.getReferencedImageLocator();
    }

    /**
     * imageObjects must be assigned before initializeFromLookup, because the inner header reads
     * that list for counts and lookups.
     */
    private KeyImageSeriesReader(ViewerSession context, TaskRunner readerFactory,
                                 List manager)
    {
        viewerContext = context;
        this.readerFactory = readerFactory;

        // The list is wrapped in a synchronized list because the header's addSopInstance may add
        // to it while other methods read it.
        imageObjects = Collections.synchronizedList(manager);
        initializeFromLookup(new KeyImageSeriesHeader());
    }

    /**
     * There is always exactly one frame, and every instance of the series belongs to it.
     */
    public int getImageCount()
    {
        return 1;
    }

    public int getInstanceCount(int frameIndex)
    {
        if (frameIndex != 0)
        {
            throw new ArrayIndexOutOfBoundsException(frameIndex);
        }
        // Grows as addSopInstance appends headers.
        return imageObjects.size();
    }

    public void processImage(int frameIndex)
    {
        if (frameIndex != 0)
        {
            throw new ArrayIndexOutOfBoundsException(frameIndex);
        }

        // If readImage has not run yet, or resetSeries has cleared the builder, this method does
        // nothing.
        if (keyImageSeries != null)
        {
            keyImageSeries.stopListening();
        }
    }
    
    public void resetSeries()
    {
        keyImageSeries = null;
    }
    
    public DicomObject getDicomObject(int position)
    {
        // position indexes the shared list directly, so an index outside 0 to size-1 throws from
        // List.get.
        return (DicomObject) imageObjects.get(position);
    }

    public ImageSnapshot getImageDataset(ImageId imageId)
    throws DicomException
    {
        // The ImageId's series header index doubles as the position in imageObjects.
        final int instanceIndex = imageId.getSeriesHeaderIndex();
        final DicomObject dicomObject = (DicomObject) imageObjects.get(instanceIndex);
        return new ImageSnapshot(viewerContext.stateTracker, dicomObject);
    }


    public DatasetSeries readImage(DirectoryLock directoryLock, int frameIndex)
    {
        if (frameIndex != 0)
        {
            throw new ArrayIndexOutOfBoundsException("Index must be zero");
        }

        logTrace("KeyImageSeriesReader.createDataset(): " +
                 "building a KeyImageSeries object");

        // Any builder from an earlier call is replaced, so processImage stops only the most recent
        // one.
        keyImageSeries = new KeyImageSeriesBuilder(this, referencedImageLocator, viewerContext, readerFactory);
        try
        {
            return keyImageSeries.buildPresentationState();
        }
        catch (DicomException ex)
        {
            final String message = "Failed to create key image series";
            logError(message, ex);
            ErrorNotifier.getInstance().notify
            (
                viewerContext,
                "Unable to load PR series " + getSeriesUid(),
                 message + ": " + ex,
                 NotificationSeverity.MAJOR,
                 NotificationType.DATA_ERROR,
                "IV_6"
            );

            // The caller receives an error dataset instead of an exception, after the user has
            // been notified with MAJOR severity and a DATA_ERROR type.
            return new ErrorState(seriesHeader, "Unable to load PR series");
        }
    }

    /**
     * An inner class, so every lookup reads the outer imageObjects list live rather than a copy.
     */
    private final class KeyImageSeriesHeader extends AbstractSeriesHeader implements DicomObjectProvider
    {
        private KeyImageSeriesHeader() {}

        public int getNumberOfImages()
        {
            return imageObjects.size();
        }

        public DisplayShutter getImageDisplayShutter(int imageNumber)
        {
            return DicomSeriesHeader.getImageDisplayShutter((DicomObject) imageObjects.get(imageNumber));
        }

        public int getImagePixelValueShift(int imageNumber)
        throws J2cMissingValueException
        {
            throw new J2cMissingValueException("not implemented");
        }

        public String getImageJ2cFileName(int imageNumber)
        {
            return "";
        }

        public int getImageFrameNumber(int imageNumber)
        throws J2cMissingValueException
        {
            return 0;  // not implemented
        }

        public boolean hasImagePercentile(int imageNumber, String key)
        {
            return false;
        }

        public double getImagePercentile(int imageNumber, String key)
        throws J2cMissingValueException
        {
            throw new J2cMissingValueException("not implemented");
        }

        public Object getElementValue(int imageNumber, int tagIndex)
        {
            if (imageNumber == -1)
            {
                imageNumber = 0;  // -1 means series level; read it from the first image
            }
            // After the -1 mapping, any other out-of-range imageNumber throws from List.get.
            return DicomSeriesHeader.getElementValue((DicomObject) imageObjects.get(imageNumber), tagIndex);
        }

        public DicomObject getDicomObjectByUid(String sopInstanceUid)
        {
            return DicomSeriesHeader.getDicomObjectByUid(imageObjects, sopInstanceUid);
        }

        /**
         * Adds an image to this series header unless an image with the same
         * SOP instance UID is already present.
         *
         * @return a list containing a single ImageId representing the image
         * that was added, or an empty list if the image was already present.
         */
        public synchronized List addSopInstance(DicomObject header)
        {
            try
            {
                // If reading this value throws DicomException, the catch below returns an empty
                // list and the header is not added.
                final String uid = header.getS(63);
                final Object imageId = findImageId(uid, -1);
                if (imageId != null)
                {
                    return Collections.EMPTY_LIST;
                }
            }
            catch (DicomException ex)
            {
                return Collections.EMPTY_LIST;
            }
            // The method is synchronized, so the duplicate check and the add happen as one step;
            // with three objects present, the new one gets index 3.
            imageObjects.add(header);
            return Collections.singletonList(getImageId((imageObjects.size() - 1)));
        }
    }

    private final ViewerSession viewerContext;
    private final TaskRunner readerFactory;

    private final List imageObjects;  // element: DicomObject
    /**
     * Null until the first readImage and again after resetSeries.
     */
    private KeyImageSeriesBuilder keyImageSeries;
    private ReferencedImageLocator referencedImageLocator;
}
