/*
 * Validates a DICOM presentation-state object and applies it to a displayed series. The
 * constructor reads the single referenced series and its image references, and throws if other
 * sequences reference images outside that list or if the displayed-area settings are not
 * supported. applyPresentationState first checks that the series UID matches. It then builds an
 * ImageViewState from displayed area, rotation and LUTs through createRenderer, copies it onto the
 * current image, and passes each graphic annotation to a PresentationApplier that attaches
 * measurements or renderable layers to the series metadata. Every reader queries the wrapped
 * DicomObject directly, so values are read again on each call.
 */
package MelvaVo;

import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.FileMetaInformation;
import com.syrobex.lib.imaging.WindowLevel;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Representation of a DICOM PR instance. The constructor validates the
 * data.
 */
public final class PresentationState {
    /**
     * Set once in the constructor; every reader and every error message goes through this object.
     */
    private final DicomObject dicomObject;
    /**
     * Filled by load with one AnnotationItem per image reference, in sequence order; callers only
     * ever get copies of the list.
     */
    private List referencedImages;
    /**
     * Set by load; applyPresentationState compares it with the target series UID before changing
     * any state.
     */
    public String referencedSeriesUid;
    
    // Value for a boolean field in a DICOM object
    private static final String YES_VALUE = "Y";

    /**
     * Only a subset of PR objects is supported:
     * <ul>
     * <li>the instance refers to a single series
     * <li>every DisplayedAreaSelectionSequence item uses SCALE TO FIT and a
     * 1:1 aspect ratio
     * <li>images referenced by graphic annotations, displayed areas and VOI
     * LUTs are among the referenced images of the series
     * <li>in key image mode there is at most one referenced image
     * </ul>
     * 
     * @throws DicomException
     *             if the object is not of supported type.
     */
    public PresentationState(DicomObject dicomObject, boolean isKeyImage) throws DicomException {
        this.dicomObject = dicomObject;
        // The constructor throws on the first failed rule, so any instance that exists has passed
        // both load and the presentation-size check.
        this.load(isKeyImage);
        this.validatePresentationSize();
    }

    /**
     * Never null on a constructed instance, because load throws when the UID is missing.
     */
    public final String getReferencedSeriesUid() {
        return referencedSeriesUid;
    }

    public final List getReferencedImages() {
        // A fresh ArrayList lets callers change the list without touching this state; the
        // AnnotationItem elements themselves are shared.
        return new ArrayList(this.referencedImages);
    }

    private void load(boolean isKeyImage) throws DicomException {
        int seriesRefNum = this.dicomObject.getSize(109);
        // Exactly one item is required: zero items throw as well as two or more, and every later
        // read uses item 0.
        if (seriesRefNum != 1) {
            throw new DicomException("We only support a single series in a PR object" + ", but found "
                    + seriesRefNum + " series" + " - uid " + this.getInstanceUid());
        }
        // Valid PR is referencing valid image
        Sequences rssSequences = new Sequences(this.dicomObject);
        int imageNum = rssSequences.getSize(109, 0, 113);
        // In key image mode, two or more references throw here, and zero references throw just
        // below, so key image mode accepts exactly one.
        if (isKeyImage && imageNum > 1) {
            throw new DicomException("We only support one referenced image in a "
                    + "key image PR object - uid " + this.getInstanceUid());
        }
        if (imageNum < 1) {
            throw new DicomException("DICOM presentation state missing image instance UID " + "for PR instance "
                    + this.getInstanceUid());
        }
        // we already know we have 1 and only 1!
        this.referencedSeriesUid = rssSequences.getS(109, 0, 426);
        if (this.referencedSeriesUid == null) {
            throw new DicomException("Missing referenced series instance UID from " + "DICOM PR object " + " - uid "
                    + this.getInstanceUid());
        }
        // List of the SOP class UID and instance UIDs
        this.referencedImages = new ArrayList(imageNum);
        // Holds only instance UIDs for the membership checks below; a duplicate UID collapses here
        // but still adds a second entry to referencedImages.
        Set referencedInstanceUids = new HashSet();
        for (int i = 0; i < imageNum; i++) {
            String sopInstanceUid = rssSequences.getS(109, 0, 113, i,
                    116);
            String sopClassUid = rssSequences.getS(109, 0, 113, i,
                    115);
            int referencedFrameNumber = rssSequences.getI(109, 0, 113,
                    i, 117);
            // Integer.MAX_VALUE is treated as an absent frame number and mapped to -1, meaning no
            // specific frame; any other value goes through FrameIndexResolver.
            int frameIndex = referencedFrameNumber == Integer.MAX_VALUE ? -1 : FrameIndexResolver.resolve(
                    this.dicomObject, referencedFrameNumber);
            // The frame lookup above runs before this null check, so it happens even for an item
            // that is then rejected.
            if (sopInstanceUid == null || sopClassUid == null) {
                throw new DicomException("Error obtaining referenced image UID from " + "DICOM PR object"
                        + " - uid " + this.getInstanceUid());
            }
            AnnotationItem dicomInstanceIdentifier = new AnnotationItem(sopInstanceUid, sopClassUid, frameIndex);
            this.referencedImages.add(dicomInstanceIdentifier);
            referencedInstanceUids.add(sopInstanceUid);
        }
        // check that referring images to annotations and LUTs are consistent
        this.checkReferencedImages(referencedInstanceUids, 1381);
        this.checkReferencedImages(referencedInstanceUids, 1413);
        this.checkReferencedImages(referencedInstanceUids, 1408);
    }

    /**
     * Checks every item and each nested reference under 113; a missing UID and a UID absent from
     * the set both throw, and a sequence with no items passes.
     */
    private void checkReferencedImages(Set referencedInstanceUids, int sequenceBase) throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        int sequenceNum = this.dicomObject.getSize(sequenceBase);
        for (int seqIndex = 0; seqIndex < sequenceNum; seqIndex++) {
            int referenceNum = std.getSize(sequenceBase, seqIndex, 113);
            for (int refIndex = 0; refIndex < referenceNum; refIndex++) {
                String referencedUid = std.getS(sequenceBase, seqIndex, 113, refIndex,
                        116);
                if (referencedUid == null) {
                    throw new DicomException("Missing referenced image UID in " + "DICOM PR object" + " - uid "
                            + this.getInstanceUid());
                } else if (!referencedInstanceUids.contains(referencedUid)) {
                    throw new DicomException("Referenced image UIDs in DICOM " + "PR object are inconsistent" + " - uid "
                            + this.getInstanceUid());
                }
            }
        }
    }

    private void validatePresentationSize() throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        int selectionNum = this.dicomObject.getSize(1413);
        for (int i = 0; i < selectionNum; i++) {
            String mode = std.getS(1413, i, 1415);
            // A null mode also fails this equality test, so the exception message then shows
            // "null" as the mode.
            if (!"SCALE TO FIT".equals(mode)) {
                throw new DicomException("Cannot handle presentation size mode " + mode + " in PR instance "
                        + this.getInstanceUid());
            }
            int widthRatio = std.getI(1413, i, 1417, 0);
            int heightRatio = std.getI(1413, i, 1417, 1);
            // Only equality is tested, so 2:2 passes as well as 1:1, while 4:3 throws.
            if (widthRatio != heightRatio) {
                throw new DicomException("Can only handle 1:1 aspect ratio, got " + widthRatio + ":" + heightRatio
                        + " in PR instance " + this.getInstanceUid());
            }
        }
    }

    /**
     * The modality check runs first, so a mismatched PR throws before any view state is built; the
     * three apply steps then fill in one fresh ImageViewState.
     */
    public final ImageViewState createRenderer(Dimension imageDimension, ImageData data) throws DicomException {
        checkModalityLut(data);
        ImageViewState result = new ImageViewState(new WindowLevelColourmap(65536, 0.0, 1.0));

        applyDisplayedArea(result, imageDimension);
        applyRotation(result);
        applyLut(result);
        return result;
    }

    private void checkModalityLut(ImageData data) throws DicomException {
        // verify modality LUT (rescale slope/intercept) is same as in image
        double slope = data.scale;
        double intercept = data.offset;
        // The tolerance scales with the image value: a slope of 2.0 accepts PR values from 1.99998
        // to 2.00002.
        if (!isApproximatelyEqual(slope, getFloatValue(this.dicomObject, 490))
                || !isApproximatelyEqual(intercept, getFloatValue(this.dicomObject, 489))) {
            throw new DicomException("Cannot handle PR object when modality LUT differs " + "from original" + " - PR instance "
                    + this.getInstanceUid());
        }
    }

    private boolean isApproximatelyEqual(double expected, double value) {
        // With a zero absolute term, an expected value of 0.0 gives a threshold of 0, so an
        // intercept of 0 must match exactly.
        return isWithinTolerance(expected, value, 0.00001, 0.0);
    }

    /**
     * @return a value if one is specified or null
     */
    public final DisplayShutter getDisplayShutter() {
        DisplayShutter displayShutter = DisplayShutter.createDisplayShutter(this.dicomObject);
        if (displayShutter != null) {
            // The 0 default is filled in only for a shutter that exists; a null shutter is
            // returned unchanged.
            if (displayShutter.getPresentationValue() == null) {
                // default presentation value is 0
                displayShutter.setPresentationValue(0);
            }
        }
        return displayShutter;
    }

    private void applyDisplayedArea(ImageViewState result, Dimension imageDimension) throws DicomException {
        int displayAreaSequenceNumber = this.dicomObject.getSize(1413);
        // Zero items leave scale, pan and cutoff at the ImageViewState defaults; more than one
        // throws because only item 0 is read.
        if (displayAreaSequenceNumber == 0) {
            return;
        } else if (displayAreaSequenceNumber > 1) {
            throw new DicomException("Multiple DisplayedAreaSelectionSequence items not supported" + " - uid "
                    + this.getInstanceUid());
        }
        // zoom and pan
        Sequences std = new Sequences(this.dicomObject);
        Point2D topLeft = this.readDisplayedAreaCorner(std, 1411, 0);
        Point2D bottomRight = this.readDisplayedAreaCorner(std, 1412, 0);
        // The corners are inclusive pixel centres, hence the +1: zero-based corners (0,0) and
        // (511,255) give a 512 by 256 area.
        final double displayedWidth = 1 + Math.abs(topLeft.getX() - bottomRight.getX());
        final double displayedHeight = 1 + Math.abs(topLeft.getY() - bottomRight.getY());
        // crop
        double cutoffRatio = displayedWidth / displayedHeight;
        double panelWidth = imageDimension.getWidth();
        double panelHeight = imageDimension.getHeight();
        int rotation = getRotation(this.dicomObject);
        // For a quarter turn the panel axes swap and the ratio inverts, so the example becomes
        // 0.5; 0 and 180 leave both unchanged.
        if (rotation == 90 || rotation == 270) {
            // a quarter turn swaps the panel axes
            double temp = panelWidth;
            panelWidth = panelHeight;
            panelHeight = temp;
            cutoffRatio = 1.0 / cutoffRatio;
        }

        double zoomForWidth = panelWidth / displayedWidth;
        double zoomForHeight = panelHeight / displayedHeight;
        // The larger zoom fills the panel on both axes and overflows on one: a 1024 by 1024 panel
        // with a 512 by 256 area gives 2.0 and 4.0, so 4.0 is used.
        double requestedZoom = Math.max(zoomForWidth, zoomForHeight);

        // The 1.0 are because displayed area is measured from top left pixel
        // center (0,0) to bottom right pixel center (width - 1, height - 1).
        final double xPixelPan = imageDimension.getWidth() - 1.0 - topLeft.getX() - bottomRight.getX();
        final double yPixelPan = imageDimension.getHeight() - 1.0 - topLeft.getY() - bottomRight.getY();
        // offset by the displayed area centre from the image centre
        final double horizontalPan = xPixelPan / 2.0;
        final double verticalPan = yPixelPan / 2.0;

        result.setScale(requestedZoom);
        result.setPan(horizontalPan, verticalPan);
        result.setCutoff(cutoffRatio);
    }

    /**
     * The topLeft parameter is only the corner tag, and bottomRight is read through it too. Item
     * 1-based values (1,1) become (0,0), and a coordinate reading Integer.MAX_VALUE is treated as
     * unspecified and throws.
     */
    private Point2D readDisplayedAreaCorner(Sequences std, int topLeft, int index) throws DicomException {
        // DICOM Displayed area corners is 1-based.
        // Displayed Area measured from 1 to N, rather than 0 to N-1.
        int x = std.getI(1413, index, topLeft, 0);
        int y = std.getI(1413, index, topLeft, 1);
        if (x == Integer.MAX_VALUE || y == Integer.MAX_VALUE) { // unspecified?
            throw new DicomException("Dicom PR object must contain displayed area corners - PR instance "
                    + this.getInstanceUid());
        }
        return new Point2D.Double(x - 1, y - 1);
    }

    private void applyRotation(ImageViewState result) throws DicomException {
        double rotateDegrees = getRotation(this.dicomObject);
        // Degrees become radians here, so 90 becomes PI/2.
        result.setRotation(rotateDegrees * (Math.PI / 180.0));
        // Only "Y" sets the flag; any other value or a missing value leaves the existing inverted
        // state as it is instead of clearing it.
        if (YES_VALUE.equals(this.dicomObject.getS(1398))) {
            result.setInverted(true);
        }
    }

    private static int getRotation(DicomObject dicomObject) throws DicomException {
        // A missing rotation, read as Integer.MAX_VALUE, counts as 0 degrees.
        int result = dicomObject.getI(1410);
        return result != Integer.MAX_VALUE ? result : 0;
    }

    private void applyLut(ImageViewState result) throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        double center = getSequenceFloatValue(std, 1408, 0, 487);
        double width = getSequenceFloatValue(std, 1408, 0, 488);
        // Double.MAX_VALUE is the absent marker from getSequenceFloatValue, so a missing centre or
        // width skips windowing entirely; only item 0 of 1408 is read.
        if (center == Double.MAX_VALUE || width == Double.MAX_VALUE) {
            // This PR object does not specify a VOI LUT, so the defaults from
            // the image are used. We do this by omitting the LUT.
            DebugLog.trace("PR object does not specify a VOI LUT" + ", assuming defaults" + " - PR instance "
                    + this.getInstanceUid());
        } else {
            // convert the DICOM windowing parameters to WindowLevel dimensions
            result.setWindowLevel(WindowLevel.createWindowLevelFromWidthCentre(
                    DicomUtilities.minusOne(width), DicomUtilities.minusHalf(center)));
        }
        // apply presentation lut
        String shape = this.dicomObject.getS(1240);
        if (shape == null) {
            // PR object did not specify a presentation LUT, so the
            // presentation LUT is skipped.
            DebugLog.trace("Did not find Presentation LUT shape" + "; ignoring possible Presentation LUT" + " - PR instance "
                    + this.getInstanceUid());
        } else {
            // Only exactly "INVERSE" inverts; any other shape string sets the flag to false
            // explicitly, unlike the rotation inversion above.
            result.setWindowInverted(shape.equals("INVERSE"));
        }
    }

    /**
     * For each annotation item, the code checks its layer name against the declared layers and
     * tries a measurement reader unless the override is set, falling back to a renderable layer.
     * It then applies the result globally once per tool id, or else per referenced image, and
     * finally applies opacity. Readers found during the call are cached in foundReaders for that
     * call only.
     */
    public final void applyGraphicLayers(PresentationApplier applier, boolean overridePresentationState) throws DicomException {
        // apply graphic layers
        Set allLayers = this.getGraphicLayerNames();
        Sequences std = new Sequences(this.dicomObject);
        int annotationNum = this.dicomObject.getSize(1381);
        Set appliedToolUids = new HashSet();
        Map foundReaders = new HashMap();
        for (int annotationIndex = 0; annotationIndex < annotationNum; annotationIndex++) {
            String graphicLayer = std.getS(1381, annotationIndex, 1382);
            // An unknown layer throws before this item is applied, but earlier items have already
            // reached the applier.
            if (!allLayers.contains(graphicLayer)) {
                throw new DicomException("Unknown graphic layer " + graphicLayer + " in PR object "
                        + this.getInstanceUid());
            }
            List images = this.readReferencedImages(annotationIndex);
            GraphicAnnotation graphicAnnotation = new GraphicAnnotation(
                    this.dicomObject, annotationIndex, FileMetaInformation.getTransferSyntax(this.dicomObject));

            // if we attempt to load the measurement, but some conditions fail,
            // it will fall back to create a renderable layer
            GraphicLayerFactory measurement = overridePresentationState ? null 
                    : this.readMeasurement(foundReaders, graphicAnnotation);
            
            // don't generate new annotations for measurements if we already
            // applied the annotation
            String appliedKey = null;
            // Only a measurement gets a key; a measurement whose getToolId returns null is still
            // applied per image, like a renderable layer.
            if (measurement != null) {
                appliedKey = graphicAnnotation.getToolId();
            } else {
                measurement = this.createRenderableLayer(annotationIndex);
            }
            
            if (appliedKey == null) {
                applier.applyToLayer(images, measurement);
            } else if (!appliedToolUids.contains(appliedKey)) {
                appliedToolUids.add(appliedKey);
                applier.applyToAll(measurement);
            }
            // apply graphic annotation display transformation: opacity
            double opacity = graphicAnnotation.getDistanceCalibration();
            // Only positive values reach the applier; zero or negative values leave the images
            // unchanged.
            if (opacity > 0) {
                applier.applyOpacity(images, opacity);
            }
        }
    }

    /**
     * Returns null when no reader exists for the markup type, or when the reader throws; in that
     * case the DicomException is logged and swallowed so the caller falls back to a renderable
     * layer.
     */
    private GraphicLayerFactory readMeasurement(Map readerCache, GraphicAnnotation ganno)
            throws DicomException {
        String type = ganno.getMarkupType();
        MeasurementReader reader = findMeasurementReader(readerCache, type);
        if (reader == null) {
            return null;
        }
        
        try {
            return reader.createFactory(ganno);
        } catch (DicomException deinit) {
            DebugManager.getDefault().printException("Error reading measurement tool (type " + type 
                    + ") for uid " + this.getInstanceUid() + ", falling back to RenderableLayer", deinit);
            return null;
        }
    }

    private static MeasurementReader findMeasurementReader(Map readerCache, String type) {
        MeasurementReader reader = (MeasurementReader)readerCache.get(type);
        // Only readers that are found get cached, so a type with no reader is looked up in the
        // registry again each time it appears.
        if (reader == null) {
            final MeasurementRegistry mreg = MeasurementRegistry.getInstance();
            reader = mreg.findReader(type);
            if (reader != null) {
                readerCache.put(type, reader);
            }
        }
        return reader;
    }

    private GraphicLayerFactory createRenderableLayer(int annotationIndex) throws DicomException {
        // Shapes from the 1387 items are added before those from the 1388 items, and a failure in
        // either step propagates before any factory is returned.
        final RenderableLayer layer = new RenderableLayer(Coordinate4D.ZERO);
        this.addLayerItems(layer, annotationIndex);
        this.addAnnotations(layer, annotationIndex);

        // wrap layer in a factory that completely ignores the current series
        return new GraphicLayerFactory() {
            // Returns the same layer instance for every series and image, so all images an
            // annotation references share one object.
            public final Annotation createAnnotation(DatasetSeries series, ImageId imageIdentifier) {
                return layer;
            }
        };
    }

    /**
     * @return  a set of unique layer names
     */
    private Set getGraphicLayerNames() throws DicomException {
        // no measurement markups allowed if getGraphicLayers returns nothing
        Set result = new LinkedHashSet();
        // LinkedHashSet keeps declaration order and drops duplicate layer names.
        Sequences std = new Sequences(this.dicomObject);
        int layerNum = this.dicomObject.getSize(1399);

        for (int i = 0; i < layerNum; i++) {
            result.add(std.getS(1399, i, 1382));
        }
        return result;
    }

    /**
     * UIDs are not null-checked here, because the constructor's check over 1381 has already
     * rejected any missing UID.
     */
    private List readReferencedImages(int annotationIndex) throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        int referenceNum = std.getSize(1381, annotationIndex, 113);
        List result = new ArrayList(referenceNum);
        for (int refIndex = 0; refIndex < referenceNum; refIndex++) {
            String sopInstanceUid = std.getS(1381, annotationIndex, 113,
                    refIndex, 116);
            String sopClassUid = std.getS(1381, annotationIndex, 113,
                    refIndex, 115);
            int referencedFrameNumber = std.getI(1381, annotationIndex, 113,
                    refIndex, 117);
            int frameIndex = referencedFrameNumber == Integer.MAX_VALUE 
                    ? -1 : FrameIndexResolver.resolve(this.dicomObject, referencedFrameNumber);
            // The frame index uses the same MAX_VALUE-to -1 rule as load.
            result.add(new AnnotationItem(sopInstanceUid, sopClassUid, frameIndex));
        }
        return result;
    }

    private void addLayerItems(RenderableLayer layer, int annotationIndex) throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        int graphicNum = std.getSize(1381, annotationIndex, 1387);

        for (int i = 0; i < graphicNum; i++) {
            layer.addShape(LineFactory.read(this.dicomObject, annotationIndex, i));
        }
    }

    private void addAnnotations(RenderableLayer layer, int annotationIndex) throws DicomException {
        Sequences std = new Sequences(this.dicomObject);
        int sequenceNum = std.getSize(1381, annotationIndex, 1388);
        for (int i = 0; i < sequenceNum; i++) {
            String unformattedText = std.getS(1381, annotationIndex, 1388, i, 1396);
            // The string at 1396 picks the shape type: only POLYLINE and ELLIPSE are accepted, and
            // anything else, including null, throws.
            if ("POLYLINE".equals(unformattedText)) {
                layer.addShape(Polyline.readFrom(this.dicomObject, annotationIndex, i));
            } else if ("ELLIPSE".equals(unformattedText)) {
                layer.addShape(EllipseGraphic.readDicom(this.dicomObject, annotationIndex, i));
            } else {
                throw new DicomException("Unsupported graphic annotation "
                        + unformattedText + " in PR object " + this.getInstanceUid());
            }
        }
    }
    
    private static boolean isWithinTolerance(double A, double B, double epsilon, double delta) {
        // The threshold is a relative part plus an absolute part: A=2.0, epsilon 0.00001 and delta
        // 0 give 0.00002.
        double threshold = Math.abs(epsilon * A) + Math.abs(delta);
        double difference = Math.abs(A - B);
        return difference <= threshold;
    }

    private static double getFloatValue(DicomObject object, int tag) {
        Float value = (Float) object.get(tag);
        // Double.MAX_VALUE marks a missing tag; a present value is expected to be a Float.
        return value == null ? Double.MAX_VALUE : value.doubleValue();
    }

    private static double getSequenceFloatValue(Sequences std, int sequence, int index, int tag) 
            throws DicomException {
        Float value = (Float) std.get(sequence, index, tag);
        return value == null ? Double.MAX_VALUE : value.doubleValue();
    }

    /**
     * Used in every error message in this class, so a failure here replaces the original error.
     */
    public final String getInstanceUid() throws DicomException {
        return DicomUtilities.getTagValue(this.dicomObject);
    }
    
    public static void applyPresentationState(SeriesViewState vstate, PresentationState presentationState)
            throws DicomException {
        final DatasetSeries series = vstate.series;
        final SeriesHeader header = series.getSeriesHeader();
        // The mismatch throws IllegalStateException rather than DicomException, and it does so
        // before any view or metadata change.
        if (!header.getSeriesInstanceUid().equals(presentationState.referencedSeriesUid)) {
            throw new IllegalStateException("Cannot apply presentation state for" + " series "
                    + presentationState.referencedSeriesUid + " to series " + header.getSeriesInstanceUid()
                    + " - DICOM PR instance " + presentationState.getInstanceUid());
        }
        // Only the current image is rendered, and its width and height serve as the panel size in
        // the displayed-area math.
        ImageSlice imageSlice = series.getImageState(series.getCurrentImageId());
        ImageData data = readModalityLut(series, series.getCurrentImageId());
        ImageViewState presState = presentationState.createRenderer(new Dimension(imageSlice.getWidth(),
                                                                                  imageSlice.getHeight()), data);
        // The current image's view state is overwritten with the rendered one.
        vstate.getImage(series.getCurrentImageId()).copyFrom(presState);
        
        // record whether a display shutter is in effect
        vstate.interactive = presentationState.getDisplayShutter() != null;
        
        // apply measurements and outlines
        PresentationApplier applier = createApplier(header, vstate);
        // Passing false means measurement readers are tried before any renderable layer.
        presentationState.applyGraphicLayers(applier, false);
    }

    private static PresentationApplier createApplier(final SeriesHeader header,
            final SeriesViewState vstate) throws DicomException {
        final AnnotationCollection target = vstate.metadata;
        final DatasetSeries series = vstate.series;
        return new PresentationApplier() {
            public final void applyToLayer(List images, GraphicLayerFactory measurement) {
                // Just take the first image in order to disambiguate. Multiple
                // images may be up for selection.
                Annotation annotation = measurement.createAnnotation(series, firstImageId(images));
                for (Iterator it = images.iterator(); it.hasNext(); ) {
                    AnnotationItem item = (AnnotationItem) it.next();
                    // Every lookup passes -1, so the frame index stored in AnnotationItem is not
                    // used here.
                    ImageId imageIdentifier = header.findImageId(item.sopInstanceUid, -1);
                    target.addForImage(imageIdentifier, annotation);
                }
            }

            private ImageId firstImageId(List images) {
                AnnotationItem image = (AnnotationItem) images.get(0);
                return header.findImageId(image.sopInstanceUid, -1);
            }

            public final void applyToAll(GraphicLayerFactory measurement) throws DicomException {
                // no specific series or image
                Annotation annotation = measurement.createAnnotation(null, null);
                target.addGlobal(annotation);
            }

            public final void applyOpacity(List images, double opacity) throws DicomException {
                if (opacity <= 0) {
                    return;
                }
                for (Iterator it = images.iterator(); it.hasNext(); ) {
                    AnnotationItem item = (AnnotationItem) it.next();
                    ImageId imageIdentifier = header.findImageId(item.sopInstanceUid, -1);
                    // The opacity value is passed to setScale on the wrapped source, once per
                    // referenced image.
                    series.wrappedSource.setScale(imageIdentifier, opacity);
                }
            }
        };
    }

    public static ImageData readModalityLut(DatasetSeries series, ImageId imageIdentifier) {
        SeriesHeader header = series.getSeriesHeader();
        // The defaults 1.0 and 0.0 apply when the header has no value for 490 or 489.
        double slope = header.getElementValueDouble(imageIdentifier, 490, 1.0);
        double intercept = header.getElementValueDouble(imageIdentifier, 489, 0.0);
        try {
            // If ImageData rejects these values with ImageLoadException, the identity modality LUT
            // is used instead.
            return new ImageData(slope, intercept);
        } catch (ImageLoadException e) {
            // fall back to the default modality LUT
            return ImageData.identity();
        }
    }

}
