/*
 * Reads a DICOM series from either a list of files or an existing series header and serves its
 * images as cached datasets. From a file list it reads each header, preferring copies stored in a
 * SeriesHeader.zip beside the files. It keys each DicomFile by its SOP instance UID and builds the
 * series header from the headers gathered. readImage first creates a dataset with its own cached
 * filter for every image index, then queues work on the shared ImageReaderSerializer: a
 * pixel-decoding prefetch task for file lists, otherwise a presenter from ImagePresenterFactory.
 * Read errors collect for getErrors, and missing files leave a message for takeIncompleteMessage.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.DicomSeriesHeader;
import SolneRix.ImageId;
import SolneRix.SolneRixException;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.imaging.SampleSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DicomSeriesReader extends SeriesProcessor
{
    public static final String ZIP_FILE_NAME = "SeriesHeader.zip";
    /**
     * Read buffer size in bytes, 256 KiB; processImage sets it on each pixel file.
     */
    private static final int MAX_BUFFER_SIZE = 262144;
    /**
     * Maps SOP instance UID strings to DicomFile objects; it is filled only by loadFileList and
     * read by the prefetch task through getDicomFile.
     */
    private final Map dicomFilesByUid;
    /**
     * Holds one ViewTool per image index, created lazily by getFilterForIndex so that a dataset
     * rebuilt for an index reuses the same filter.
     */
    private final Map filterCache;
    /**
     * Holds datasets by image index; ensureDataset fills it and getDataset throws for an index not
     * yet filled, which is why readImage runs ensureAllDatasets first.
     */
    private final Map datasetsByIndex;
    private final List errors;
    /**
     * Set when files were missing or had a blank UID; takeIncompleteMessage hands it out once and
     * clears it, so a second call returns null.
     */
    private String incompleteMessage;
    /**
     * True only for the file-list constructor; it selects the pixel-decoding prefetch task, the
     * timestamp copy in ensureDataset and the answer of requiresCopy.
     */
    private final boolean fromFileList;
    
    public DicomSeriesReader(final List list) throws IOException, DicomException, SolneRixException {
        this.dicomFilesByUid = new HashMap();
        this.filterCache = new HashMap();
        this.datasetsByIndex = new HashMap();
        this.errors = new ArrayList();
        this.incompleteMessage = null;
        this.fromFileList = true;
        this.loadFileList(list);
    }
    
    public DicomSeriesReader(final SeriesHeader seriesHeader) throws IOException, DicomException, SolneRixException {
        this.dicomFilesByUid = new HashMap();
        this.filterCache = new HashMap();
        this.datasetsByIndex = new HashMap();
        this.errors = new ArrayList();
        this.incompleteMessage = null;
        this.fromFileList = false;
        this.initializeWithFlag(seriesHeader, false);
    }
    
    /**
     * Returns a copy so a caller can iterate over it while addError may still be adding to the
     * list.
     */
    public final synchronized List getErrors() {
        return new ArrayList(this.errors);
    }
    
    private synchronized void addError(final Throwable t) {
        this.errors.add(t);
    }
    
    public final String takeIncompleteMessage() {
        final String incompleteMessage = this.incompleteMessage;
        this.incompleteMessage = null;
        return incompleteMessage;
    }
    
    private synchronized ViewTool getFilterForIndex(final int i) {
        final Integer value = new Integer(i);
        final ViewTool viewTool = (ViewTool)this.filterCache.get(value);
        if (viewTool != null) {
            return viewTool;
        }
        final ViewTool filter = this.createFilter(i);
        this.filterCache.put(value, filter);
        return filter;
    }
    
    private ViewTool createFilter(final int n) {
        // The filter's apply returns false when its history already shows this listener and set as
        // applied; otherwise it records the application, interrupts the ImageReaderSerializer
        // singleton and returns true.
        return new ViewTool(this, n) {
            public final boolean apply(final ImageLoadListener imageLoadListener, final Set set, final boolean b) {
                if (this.history.isApplied(imageLoadListener, set)) {
                    return false;
                }
                this.history.applyTo(imageLoadListener, set, b);
                ImageReaderSerializer.getInstance().interrupt();
                return true;
            }
        };
    }
    
    public final void loadFileList(final List list) throws IOException, DicomException {
        final ArrayList dicomObjects = new ArrayList<DicomObject>(list.size());
        // The zip is looked for only in the first file's directory, so an empty list fails at
        // get(0) and files in other folders can only use headers named in that one zip.
        final Map headerZip = readHeaderZip(new File(((File)list.get(0)).getParent(), "SeriesHeader.zip"));
        int n = 0;
        for (final File file2 : (List<File>)list) {
            // Each missing file, and below each file with a blank UID, adds one to n; for example
            // 2 skipped out of 10 gives "Incomplete fileset. Missing 2 files out of 10".
            if (!file2.exists()) {
                DebugLog.warn("Missing DICOM file: " + file2.getAbsolutePath());
                ++n;
            }
            else {
                final DicomFile dicomFile = new DicomFile(file2);
                DicomObject dicomObject;
                // Zip headers are keyed by bare file name, so a cached header spares opening the
                // file here; the DicomFile itself reads its header later in the prefetch task if
                // it is not yet initialized.
                if ((dicomObject = (DicomObject)headerZip.get(file2.getName())) == null) {
                    dicomObject = dicomFile.readHeader();
                }
                final String s = dicomObject.getS(63);
                if (StringCheck.isStringBlank(s)) {
                    DebugLog.warn("DICOM file has blank SOP instance UID: " + file2.getAbsolutePath());
                    ++n;
                }
                else {
                    this.putDicomFile(s, dicomFile);
                    dicomObjects.add(dicomObject);
                }
            }
        }
        if (n > 0) {
            this.incompleteMessage = "Incomplete fileset. Missing " + n + " files out of " + list.size();
        }
        // Skipped files contribute no header, so the series header covers only the usable files.
        this.initializeWithFlag(new DicomSeriesHeader(dicomObjects), false);
    }
    
    private synchronized void putDicomFile(final String s, final DicomFile dicomFile) {
        this.dicomFilesByUid.put(s, dicomFile);
    }
    
    private synchronized DicomFile getDicomFile(final String s) {
        return (DicomFile)this.dicomFilesByUid.get(s);
    }
    
    /**
     * Returns an empty map when the zip is absent, and otherwise whatever entries were read before
     * any I/O or DICOM error, so a damaged zip leaves the remaining files to have their headers
     * read directly.
     */
    private static Map readHeaderZip(final File file) {
        if (!file.exists()) {
            return Collections.EMPTY_MAP;
        }
        ZipInputStream zipInputStream = null;
        final HashMap<String, DicomObject> hashMap = new HashMap<String, DicomObject>();
        try {
            ZipEntry zipEntry;
            DicomObject dicomObject;
            // Each entry holds one header and is named after its file; closeEntry runs after each
            // read to move to the next entry.
            for (zipInputStream = new ZipInputStream(new FileInputStream(file)); (zipEntry = zipInputStream.getNextEntry()) != null; zipInputStream.closeEntry()) {
                (dicomObject = new DicomObject()).read(zipInputStream);
                hashMap.put(zipEntry.getName(), dicomObject);
            }
        }
        catch (IOException ex) {
            DebugLog.exception("Error reading zip header file " + file + ": " + ex, ex);
        }
        catch (DicomException ex) {
            DebugLog.exception("Error reading zip header file " + file + ": " + ex, ex);
        }
        finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                }
                catch (IOException ex4) {}
            }
        }
        return hashMap;
    }
    
    /**
     * Every index's dataset is ensured before the requested one is fetched, so getDataset cannot
     * miss; onDatasetLoaded is an empty hook for subclasses, and a new prefetch task is queued on
     * each call.
     */
    public final DatasetSeries readImage(final DirectoryLock directoryLock, final int n) {
        this.ensureAllDatasets(directoryLock);
        final DatasetSeries dataset = this.getDataset(n);
        this.onDatasetLoaded(directoryLock, dataset);
        ImageReaderSerializer.getInstance().addWork(this.fromFileList ? new ImagePrefetchTask(dataset) {
            // Throws when no DicomFile is registered under the image's SOP instance UID from the
            // series header.
            private DicomFile findDicomFile(final ImageId imageId) {
                final String imageSopInstanceUid = DicomSeriesReader.this.seriesHeader.getImageSopInstanceUid(imageId);
                DicomFile dicomFile;
                if ((dicomFile = DicomSeriesReader.this.getDicomFile(imageSopInstanceUid)) == null) {
                    throw new IllegalArgumentException("No DicomFile for image: " + imageId + ", SOP instance UID = " + imageSopInstanceUid);
                }
                return dicomFile;
            }
            
            // Reads one frame into the image's frame buffer: it loads the header on first use,
            // sizes a sample sink from the pixel file's sample count and decodes the frame with
            // the frame number and pixel shift taken from the series header. A failure is logged,
            // sent to the session's image listeners and stored for getErrors rather than thrown.
            public final void processImage(final ImageId imageId) {
                try {
                    final FrameBuffer imageStats = this.session.getImageStats(imageId);
                    final DicomFile dicomFile;
                    if (!(dicomFile = this.findDicomFile(imageId)).isInitialized()) {
                        dicomFile.readHeader();
                    }
                    final PixelFile pixelFile;
                    (pixelFile = dicomFile.getPixelFile()).setReadBufferSize(MAX_BUFFER_SIZE);
                    final SampleSink sink = imageStats.toSampleSink(pixelFile.getNumberOfSamples());
                    pixelFile.readImage(ImageDates.getFrameNumber(DicomSeriesReader.this.seriesHeader, imageId), sink, ImageDates.getPixelValueShift(DicomSeriesReader.this.seriesHeader, imageId));
                    resetDisplayState(imageStats);
                }
                catch (Throwable t) {
                    DicomSeriesReader.this.logError("Error reading DICOM file " + this.findDicomFile(imageId), t);
                    this.session.imageEvents.notifyError(t);
                    DicomSeriesReader.this.addError(t);
                }
            }
            
            // Puts the frame's position state at origin (1, 1), stores its current getTimestamp
            // value in the timestamp field and marks it dirty.
            private void resetDisplayState(final FrameBuffer frameBuffer) {
                final PositionState positionState = frameBuffer.accumulator;
                positionState.setOrigin(1.0, 1.0);
                positionState.timestamp = frameBuffer.accumulator.getTimestamp();
                positionState.dirty = true;
            }
        } : ImagePresenterFactory.create(dataset));
        return dataset;
    }
    
    /**
     * Each ensureDataset call takes the reader's lock on its own, so the loop itself is not one
     * atomic step.
     */
    private void ensureAllDatasets(final DirectoryLock directoryLock) {
        for (int i = 0; i < this.getImageCount(); ++i) {
            this.ensureDataset(directoryLock, i);
        }
    }
    
    public void onDatasetLoaded(final DirectoryLock directoryLock, final DatasetSeries datasetSeries) {
    }
    
    /**
     * Creates a dataset at most once per index; for file lists it also copies each frame's
     * accumulator timestamp into its scale.
     */
    private synchronized void ensureDataset(final DirectoryLock directoryLock, final int i) {
        final Integer value = new Integer(i);
        if (this.datasetsByIndex.get(value) != null) {
            return;
        }
        final DatasetSeries dataset = this.createDataset(directoryLock, this.getFilterForIndex(i));
        this.datasetsByIndex.put(value, dataset);
        final Iterator iterator = dataset.getImageIds().iterator();
        while (iterator.hasNext()) {
            final FrameBuffer imageStats = dataset.getImageStats((ImageId)iterator.next());
            if (this.fromFileList) {
                imageStats.accumulator.scale = imageStats.accumulator.getTimestamp();
            }
        }
    }
    
    /**
     * Overridable dataset factory; the default wraps the lock and the index's filter in a
     * SeriesImageCache.
     */
    public synchronized DatasetSeries createDataset(final DirectoryLock directoryLock, final ViewTool viewTool) {
        return new SeriesImageCache(directoryLock, viewTool);
    }
    
    private synchronized DatasetSeries getDataset(final int i) {
        DatasetSeries cachedDataset;
        if ((cachedDataset = (DatasetSeries)this.datasetsByIndex.get(new Integer(i))) == null) {
            throw new IllegalArgumentException("Cannot find dataset for index " + i);
        }
        return cachedDataset;
    }
    
    public final boolean requiresCopy() {
        return this.fromFileList;
    }
    
    public String toString() {
        final SeriesHeader seriesHeader = this.seriesHeader;
        return "DicomSeriesReader " + ((seriesHeader == null) ? "[unknown series]" : seriesHeader.getSeriesInstanceUid());
    }
}
