package MelvaVo;

import DateUtilities.DateUtilities;

import SolneRix.DisplayShutter;
import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.IllegalValueException;
import com.archimed.dicom.Person;
import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.Modality;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the viewer's current presentation state into a DICOM Presentation
 * State object.
 */
public final class PresentationStateWriter
{

  /** The DICOM object in construction. */
  public DicomObject prDataset;

  /** Top-level sequences within the PR DICOM object. */
  private Sequences sequences;

  /** Series/study information. */
  private final PresentationRequestInfo requestInfo;
  
	  /** Date the instance was created. */
	  private Date date;
  /** The current presentation state of the viewer. */
  private final ViewportModel context;

  /** Header of the series referenced in this document. */
  private SeriesHeader seriesHeader;

  /** The series shown in the context, or an empty one. */
  private DatasetSeries series;

  /** Instance UID of the referenced series. */
  private String seriesUid;

  /** References to the annotated images. */
  private List annotations;

  public static final String SCALE_TO_FIT = "SCALE TO FIT";

  private static final int ANNOTATION_TAG = 8193;

  /**
   * Creates a new Presentation State SOP instance. The given date is used for
   * creation date and time.
   * 
   * @param requestInfo
   *                series/study description
   * @param date
   *                date and time of creation
   * @param context
   *                this is where we get the geometric display information
   * @param safeArea
   *                the visible area of the viewport, or null to use the whole
   *                panel
   * @param preferAnnotations
   *                if true, only the current image is referenced; otherwise
   *                every image of the context is referenced
   * @param instanceNumber
   *                number to assign to this PR document
   * @throws DicomException
   *                 if a DICOM element cannot be set
   */
  public PresentationStateWriter(PresentationRequestInfo requestInfo,
      Date date, ViewportModel context, Rectangle safeArea,
      boolean preferAnnotations, int instanceNumber) throws DicomException
  {

    // Fields are assigned first because every add* method below reads them; requestInfo, date and
    // context must be set before any module is written.
    this.requestInfo = requestInfo;
	this.date = date;
    this.context = context;

    this.prDataset = new DicomObject();

    this.sequences = new Sequences(prDataset);

    // Taken once so the series, its header and its UID all come from the same series object even
    // if the context changes later.
    this.series = context.getSeriesOrEmpty();

    this.seriesHeader = series.getSeriesHeader();

    this.seriesUid = series.getSeriesHeader().getSeriesInstanceUid();

    // The same list is reused as the referenced-image items of the display area, softcopy VOI and
    // graphic annotation sequences, so all of them always cite the same images.
    this.annotations = preferAnnotations
        // only stores the current image
        ? Collections.singletonList(
            AnnotationItem.fromImageId(series, currentImageId()))
        // stores one annotation for each image
        : AnnotationItem.fromImageIds(context.getSeries(),
            context.dataset.getContext().getImages());

    // With no safe area, the whole panel from (0,0) to its width and height is treated as visible.
    if (safeArea == null) {
      Dimension preferredSize = this.context.getPanelSize();
      safeArea = new Rectangle(0, 0, (int) preferredSize.getWidth(),
          (int) preferredSize.getHeight());
    }

    // Order matters: addReferenceInfo creates item 0 of the referenced series sequence before
    // anything else, and addInstanceIdentifiers runs last so its IllegalValueException wrapping
    // covers only the identifying elements.
    addPatientModule();
    addStudyModule();
    addSeriesModule();
    addEquipmentModule();
    addReferenceInfo(instanceNumber);
    addDisplayShutter();
    addDisplayArea(safeArea);
    addGraphicLayers();
    addRotation();
    addVoiLut();
    addCalibration();
    addFlipInfo();
    addInstanceIdentifiers(instanceNumber);
  }

  private static void noOp()
  {
  }

  public final DicomObject getPrDataset()
  {
    return prDataset;
  }

  private ImageId currentImageId()
  {
    return context.getCurrentImageId();
  }

  /**
   * Writes the patient information into the PR instance
   */
  private void addPatientModule() throws DicomException
  {

    this.prDataset.set(147, this.seriesHeader
        .getPatientName());

    this.prDataset.set(148, this.seriesHeader
        .getPatientId());

    this.prDataset.set(150, this.seriesHeader
        .getPatientBirthDate());

    this.prDataset.set(152, this.seriesHeader
        .getPatientSex());

  }

  /**
   * Writes the Study Identifying information and General Study information
   * into the PR instance
   */
  private void addStudyModule() throws DicomException
  {

    // A PR must stay in the study of the images it references; a mismatch aborts construction
    // before any study element is written.
    if (!requestInfo.studyInstanceUid().equals(
        this.seriesHeader.getStudyInstanceUid()))
      throw new DicomException("Attempt to add instance from study "
          + this.seriesHeader.getStudyInstanceUid()
          + " to PR series in study " + requestInfo.studyInstanceUid());

    this.prDataset.set(425, this.seriesHeader
        .getStudyInstanceUid());

    this.prDataset.set(64, this.seriesHeader
        .getStudyDate());

    this.prDataset.set(70, this.seriesHeader
        .getStudyTime());

    this.prDataset.set(88,
        this.seriesHeader.getStudyReferringPhysiciansName());

    this.prDataset.set(427, this.seriesHeader.getStudyId());

    this.prDataset.set(77, this.seriesHeader
        .getStudyAccessionNumber());

    this.prDataset.set(95, this.seriesHeader
        .getStudyDescription());
  }

  /**
   * Creates and Writes the Series information into the PR instance
   */
  private void addSeriesModule() throws DicomException
  {

    this.prDataset.set(81, Modality.PR
        .getModalityString());

    this.prDataset.set(426, requestInfo.seriesInstanceUid());

    this.prDataset.set(428, requestInfo.seriesNumber());

    this.prDataset.set(65,
        new DDate(DateUtilities.getDicomDateString(this.date)));

    this.prDataset.set(71, DateUtilities
        .getDicomTimeString(this.date));

    this.prDataset.set(97, requestInfo.seriesDescription());
  }

  private static void idle()
  {
  }

  /**
   * Details the Equipment information and Institution Identifying information
   * into the PR instance
   */
  private void addEquipmentModule() throws DicomException
  {

    this.prDataset.set(84, "SYROBEX MEDICAL SYSTEMS");

    this.prDataset.set(105,
        ProductInfo.getAppName());

    this.prDataset.set(236, ProductInfo
        .getVersion());

    this.prDataset.set(85, this.seriesHeader
        .getSeriesInstitutionName());
  }

  /**
   * Writes the SOP class, the SOP instance UID (series UID plus instance
   * number) and the acquisition date and time.
   */
  private void addInstanceIdentifiers(int instanceNumber) throws DicomException
  {

    String seriesUid = requestInfo.seriesInstanceUid();

    try {
      UIDEntry uidEntry = UID.getUIDEntry(4165);
      this.prDataset.set(62, uidEntry.getValue());

      this.prDataset.set(63, seriesUid + "."
          + instanceNumber);

      this.prDataset.set(59, DateUtilities
          .getDicomDateString(this.date));

      this.prDataset.set(60, DateUtilities
          .getDicomTimeString(this.date));

    } catch (IllegalValueException e) {
      // Rethrown as DicomException with the original stack trace so callers need to handle only
      // one exception type.
      DicomException exception = new DicomException(e.getMessage());
      exception.setStackTrace(e.getStackTrace());
      throw exception;
    }
  }

  /** Writes a reference to the images being annotated into the PR instance */
  private void addReferenceInfo(int instanceNumber) throws DicomException
  {

    this.prDataset.set(430, new Integer(instanceNumber));

    this.prDataset.set(1403, requestInfo.contentLabel());
    this.prDataset.set(1404, requestInfo.contentDescription());

    this.prDataset.set(1405, DateUtilities
        .getDicomDateString(this.date));
    this.prDataset.set(1406, DateUtilities
        .getDicomTimeString(this.date));

    this.prDataset.set(1407, requestInfo.contentCreator());

    // Only item 0 exists: a PR written here references a single series.
    this.sequences.set(109, 0, // only one
        426, this.seriesUid);

    addAnnotationItems(109, 0, this.annotations);
  }

  private void addAnnotationItems(
      int series,
      int seriesItem,
      List /* <AnnotationItem> */annotations) throws DicomException
  {

    // Annotation i becomes item i of the nested sequence; frameIndex is zero-based while the
    // written frame number is one-based, so index 0 is written as 1, and a negative index writes
    // no frame number.
    for (int i = 0; i < annotations.size(); i++) {
      AnnotationItem key = (AnnotationItem) annotations.get(i);
      this.sequences.set(series, seriesItem, 113,
          i, 115, key.sopClassUid);
      this.sequences.set(series, seriesItem, 113,
          i, 116, key.sopInstanceUid);
      if (key.frameNumber >= 0)
        this.sequences.set(series, seriesItem,
            113, i,
            117, new Integer(key.frameNumber + 1));
    }
  }

  /**
   * Writes the display shutter related attributes(when a Display Shutter is set
   * on an image) into the PR instance
   */
  private void addDisplayShutter() throws DicomException
  {

    // Shutters are written only for interactive datasets, and only when the current image has one.
    if (!context.dataset.interactive)
      return;
    DisplayShutter shutter = this.series.getSeriesHeader().getImageDisplayShutter(
        currentImageId());
    if (shutter == null)
      return;
    shutter.writeToDicom(this.prDataset);
  }

  /**
   * Writes Displayed Area Selection Info into the PR instance
   */
  private void addDisplayArea(Rectangle safeArea) throws DicomException
  {

    addAnnotationItems(1413, 0,
        this.annotations);
    ImageViewTransform geometry = this.context.geometry;
    // The safe area is in panel pixels with an exclusive max edge, so 1 is taken off to reach the
    // last visible pixel before mapping it to image coordinates.
    Point2D lower = geometry.toViewPoint(new Point2D.Double(safeArea.getMinX(),
        safeArea.getMinY()));
    Point2D upper = geometry.toViewPoint(new Point2D.Double(
        safeArea.getMaxX() - 1.0, safeArea.getMaxY()
            - 1.0));

    // Each corner is shifted to 1-based DICOM coordinates, so view point (0.4, 9.6) is written as
    // (1, 11).
    addScalePoint(lower, 1411);
    addScalePoint(upper, 1412);

    this.sequences.set(1413, 0,
        1415, SCALE_TO_FIT);

    // A presentation pixel aspect ratio of 1:1, written as two values.
    this.sequences.set(1413, 0,
        1417, new Integer(1), 0);
    this.sequences.set(1413, 0,
        1417, new Integer(1), 1);
  }

  private void addScalePoint(Point2D point, int cornerTag)
      throws DicomException
  {
    /* DICOM displayed area coordinates start at 1 ; 1. */
    this.sequences.set(1413, 0,
        cornerTag, new Integer(1 + (int) Math.round(point.getX())), 0);
    this.sequences.set(1413, 0,
        cornerTag, new Integer(1 + (int) Math.round(point.getY())), 1);
  }

  /**
   * Creates and Writes Annotations into the PR instance
   */
  private void addGraphicLayers() throws DicomException
  {
    // A copy of the viewport with a fresh rendering chain is moved from image to image, so the
    // user's own viewport is never repositioned while annotations are gathered.
    ViewportModel neutralContext = new ViewportModel(this.context);
    neutralContext.renderer = new StandardRenderingChain(neutralContext);
    neutralContext.setSize(this.context.getPanelSize());

    ImageStack imageStack = neutralContext.dataset.getContext();
    AxisTransform axisTransform = neutralContext.dataset.loader;
    Map markupClasses = buildLabelMap(neutralContext.dataset.metadata);
    Map markupWriters = new HashMap(); // cache
    // annotationV numbers the graphic layers and annotation items across all images together, so
    // layer names and item indexes never repeat within one PR.
    int annotationV = 0;
    for (Iterator i = getSortedImageIds().iterator(); i.hasNext();) {
      ImageId image = (ImageId) i.next();
      // Images no longer in the stack are skipped without using up an annotation index.
      if (!imageStack.contains(image))
        continue;
      axisTransform.applyTo(
          imageStack.getPosition(image).offsetBy(
              neutralContext.getStackOffset()));
      AnnotationSet annotations = neutralContext.annotations;
      annotations.reloadTools();
      ImageViewTransform geometry = neutralContext.geometry;
      MeasurementOverlay overlay = neutralContext.overlay.annotationLayer;
      List singleFrame = AnnotationItem.fromImageIds(neutralContext.getSeries(),
          Collections.singletonList(image));
      // -1 means no calibration; addGraphicAnnotation writes it only when it is positive.
      double calibration = needsTransform(neutralContext) ? neutralContext.getRescaleSlope()
          : -1.0;
      for (Iterator j = annotations.getCompletedTools().iterator(); j.hasNext();) {
        Annotation annotation = (Annotation) j.next();
        RenderableLayer layer = annotation.createGraphic(geometry);
        overlay.exportResult(layer, annotation);
        addLayer(layer, annotationV, singleFrame);
        addGraphicAnnotation(markupWriters, annotation, annotationV,
            (String) markupClasses.get(annotation), calibration);
        annotationV++;
      }
    }
  }

  /**
   * Decides whether a distance calibration is written for the annotations of
   * the given viewport.
   */
  private static boolean needsTransform(ViewportModel viewport) {
    // Calibration is needed only with a modality rescale and either a non-fixed aspect grid or a
    // slope other than 1.
    if (!viewport.hasModalityRescale())
      return false;
    if (!viewport.getImageBounds().grid.locked)
      return true;
    if (viewport.getRescaleSlope() != 1.0)
      return true;
    return false;
  }

  /**
   * Labels annotations "1", "2", ... in the metadata's iteration order; annotations not in this
   * map get a null label and no tool id.
   */
  private static Map buildLabelMap(AnnotationCollection ms) {
    Map tracker = new HashMap();
    int i = 1;
    for (Iterator j = ms.getGlobalItems().iterator(); j.hasNext();)
      tracker.put(j.next(), String.valueOf(i++));
    return tracker;
  }

  private List /* <ImageId> */getSortedImageIds() {
    SeriesViewState controller = context.dataset;
    AnnotationCollection ms = controller.metadata;
    // With one referenced image or none, only the viewport's current image is processed.
    if (this.annotations.size() <= 1)
      return Collections.singletonList(this.context.getImageId());
    List sorted;
    // The list that is returned is sorted in place.
    Collections
        .sort(
            sorted = ms.getGlobalItems().isEmpty() ? ms.getImageIds()
                : context.dataset.getContext().getImages(),
            new ImageComparator(controller.series.getSeriesHeader()));
    return sorted;
  }

  private void addLayer(RenderableLayer layer, int annotationV,
      List /* <AnnotationItem> */annotations) throws DicomException {
    // Layer item annotationV and its graphic layer entry share this name, which ties the
    // annotation to its layer.
    String layerName = "LAYER_" + annotationV;

    addAnnotationItems(1381, annotationV,
        annotations);
    this.sequences.set(1381, annotationV,
        1382, layerName);

    for (Iterator j = layer.shapes.iterator(); j.hasNext();) {
      GraphicShape shape = (GraphicShape) j.next();
      shape.writeSequenceAttributes(this.prDataset, annotationV);
    }

    this.sequences.set(1399, annotationV,
        1382, layerName);
    this.sequences.set(1399, annotationV,
        1400, new Integer(annotationV));
  }

  private void addGraphicAnnotation(Map markupWriters, Annotation annotation,
      int annotationV, String label, double distanceCalibration)
      throws DicomException {

    DicomObject sql = (DicomObject) this.prDataset.get(
        1381, annotationV);

    // addLayer must have created this item first; reaching here without it means the two steps ran
    // out of order.
    if (sql == null)
      throw new IllegalStateException("Missing item " + annotationV
          + " from GraphicAnnotationSequence");

    GraphicAnnotation writer = new GraphicAnnotation(this.prDataset,
        annotationV, ANNOTATION_TAG);

    ToolPersistence mw = lookupMarkupWriter(markupWriters,
        annotation.getClass());
    // With no registered writer the annotation keeps its layer and references but gets no graphic
    // content, and only a trace is printed.
    if (mw == null) {
	DebugManager.getDefault().printTrace("No DicomMarkupWriter for " + annotation);
      return;
    }
    mw.writeAnnotation(writer, annotation);

    if (label != null)
      writer.setToolId(label);

    if (distanceCalibration > 0.0)
      writer.setDistanceCalibration(distanceCalibration);
  }

  private static ToolPersistence lookupMarkupWriter(
      Map markupWriters,
      Class annotationClass) {
    // Writers are cached per annotation class for one addGraphicLayers run; a class with no writer
    // is looked up again each time.
    ToolPersistence mw = (ToolPersistence) markupWriters.get(annotationClass);
    if (mw == null && (mw = MeasurementRegistry.getInstance().findWriter(annotationClass)) != null)
      markupWriters.put(annotationClass, mw);
    return mw;
  }

  /**
   * Writes the image rotation, in quarter turns, and the horizontal flip into
   * the PR instance.
   */
  private void addRotation() throws DicomException {
    ImageViewState displayState = this.context.getDisplayParameters();
    double degrees = Math.toDegrees(displayState.rotation);
    boolean flipped = displayState.inverted;
    // A flip is folded into an inversion plus a 180-degree turn, so only a horizontal flip flag
    // and a rotation are written.
    if (displayState.flipped) {
      flipped = !flipped;
      degrees += 180.0;
    }
    // Normalised to [0, 360), e.g. -90 becomes 270 and gives three quarter turns; 360 rounds to 4,
    // which the modulo maps to 0.
    degrees = Math.IEEEremainder(degrees, 360.0);
    if (degrees < 0.0)
      degrees += 360.0;
    int quadRotations = ((int) Math.round(degrees / 90.0)) % 4;
    double offQuadAngle = Math.abs(degrees - (90 * Math.round(degrees / 90.0)));
    // The tolerance is single-precision rounding at 360 degrees, so only multiples of 90 degrees
    // are accepted; any other angle aborts the whole PR.
    if (offQuadAngle > Math.ulp(360.0f))
      throw new DicomException(
          "DICOM PR objects cannot store a rotation of " + degrees + " degrees");

    this.prDataset.set(1410, new Integer(
        quadRotations * 90));

    String flip = flipped ? "Y" : "N";
    this.prDataset.set(1398, flip);
  }

  private void addVoiLut() throws DicomException {

    // Defaults when the image has no such element: width 1.0 and centre 0.0.
    double window = this.seriesHeader.getElementValueDouble(currentImageId(),
        490, 1.0);
    double level = this.seriesHeader.getElementValueDouble(currentImageId(),
        489, 0.0);

    this.prDataset.set(489, new Double(level));
    this.prDataset.set(490, new Double(window));

    this.prDataset.set(491, new String("US"));
  }

  /**
   * Writes calibration related attributes
   */
  private void addCalibration() throws DicomException {

    WindowLevelColourmap windowState = this.context.getDisplayParameters().windowState;
    // The viewer's window values are adjusted by the plusOne and plusHalf helpers before they are
    // stored as the DICOM window width and centre.
    double width = DicomUtilities.plusOne(windowState.getWidth());
    double level = DicomUtilities.plusHalf(windowState.getCentre());

    addAnnotationItems(1408, 0,
        this.annotations);
    this.sequences.set(1408, 0,
        487, new Double(level));
    this.sequences.set(1408, 0,
        488, new Double(width));
  }

  /**
   * Writes the presentation LUT shape (identity or inverse) in the PR instance
   */
  private void addFlipInfo() throws DicomException {

    WindowLevelColourmap windowState = this.context.getDisplayParameters().windowState;
    String flip = "IDENTITY";
    // Display inversion is written as an INVERSE presentation LUT shape, separately from the flip
    // flag that addRotation writes.
    if (windowState.inverted)
      flip = "INVERSE";

    this.prDataset.set(1240, flip);
  }

  /**
   * Returns a PresentationRequestInfo that delegates all of its properties to
   * the given series header.
   */
  public static PresentationRequestInfo forSeries(final SeriesHeader header) {
    // Each property is read from the header on every call, not copied, and the casts fail if the
    // header holds another type.
    return new PresentationRequestInfo() {
      public final String studyInstanceUid() {
        return header.getStudyInstanceUid();
      }
      public final String seriesInstanceUid() {
        return header.getSeriesInstanceUid();
      }
      public final Integer seriesNumber() {
        return (Integer) header.getElementValue(428);
      }
      public final String seriesDescription() {
        return header.getSeriesDescription();
      }
      public final String contentLabel() {
        return (String) header.getElementValue(1403);
      }
      public final String contentDescription() {
        return (String) header.getElementValue(1404);
      }
      public final Person contentCreator() {
        return (Person) header.getElementValue(1407);
      }
    };
  }
}
