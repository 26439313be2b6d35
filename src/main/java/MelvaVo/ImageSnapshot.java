/*
 * Captures the state of one displayed image: view settings, annotations, display shutter and
 * output size, plus the dataset series it refers to. A snapshot is built from live view values,
 * from another snapshot, or from a DICOM presentation state object. In the last case the
 * referenced image is found in a series set and the graphic layers are replayed into annotations.
 * Any constructor that finds a dataset adds a view reference on its series through
 * setReferencedDataset, and release drops that reference once. Annotations are duplicated, and
 * view settings and shutter are rebuilt through their copy constructors, both on the way in and in
 * the setters.
 */
package MelvaVo;

import SolneRix.DisplayShutter;
import SolneRix.ImageId;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates the state of a displayed image set.
 */
public final class ImageSnapshot {

	/**
	 * List of Annotation objects, each duplicated by copyList; the getter returns this live list.
	 */
	public List references;
	public ImageViewState viewSettings;
	private DatasetSeries referencedDataset;
	private ImageId imageId;
	private Dimension size;
	/**
	 * Either null or a copy whose presentation value is never left null (see setShutter).
	 */
	public DisplayShutter shutter;
	private boolean disposed = false;

	private ImageSnapshot(ViewportModel session, Dimension outputSize) {
		this(outputSize, session.getSeries(), session.getDisplayParameters(),
							session.annotations.getCompletedTools(), session.getImageId());
	}

	public ImageSnapshot(Dimension outputSize, DatasetSeries sourceDataset,
						ImageViewState currentView, List annotations, ImageId imageId) {
		// Settings are copied first because the cutoff may be filled in from the output size at
		// the end.
		this.viewSettings = new ImageViewState(currentView);
		this.references = copyList(annotations);
		// resolveSeries may give null, which setReferencedDataset ignores; getDataset then falls
		// back to the default instance, and the shutter below is read from that.
		this.setReferencedDataset(sourceDataset.resolveSeries(imageId));
		this.imageId = sourceDataset.resolveImageId(imageId);
		this.size = new Dimension(outputSize);
		this.setShutter(this.getDataset().getSeriesHeader().getImageDisplayShutter(
							this.getImageId()));
		// Only an unset cutoff is derived: for an 800 x 600 output it becomes 800 / 600 = 1.333,
		// which getScale later returns; a zero height skips this and avoids a division by zero.
		if (this.viewSettings.cutoff <= 0.0D && outputSize.getWidth() > 0.0D
							&& outputSize.getHeight() > 0.0D) {
			this.viewSettings.setCutoff(outputSize.getWidth() / outputSize.getHeight());
		}

	}

	/**
	 * Copies another snapshot and takes its own view reference on the same series; the image id is
	 * shared as the same reference, and a null size stays null.
	 */
	public ImageSnapshot(ImageSnapshot source) {
		this.viewSettings = new ImageViewState(source.viewSettings);
		this.references = copyList(source.references);
		this.setReferencedDataset(source.getDataset());
		this.imageId = source.imageId;
		if (source.size != null) {
			this.size = new Dimension(source.size);
		}

		this.setShutter(source.shutter);
	}

	public ImageSnapshot(SeriesSet seriesSet, DicomObject object) throws DicomException {
		// Defaults used when the referenced image cannot be found: a 65536-entry colour map and no
		// annotations, with no dataset, so getDataset falls back.
		this.viewSettings = new ImageViewState(new WindowLevelColourmap(65536, 0.0D, 1.0D));
		this.references = new ArrayList();
		PresentationState state = new PresentationState(object, true);
		if (this.loadReferencedImage(seriesSet, state)) {
			ImageSlice calibration = this.getCalibration();
			ImageData modalityLut = PresentationState.readModalityLut(this.getDataset(),
								this.getImageId());
			// The renderer is sized to the referenced image's own pixel width and height, not to
			// any output size; size stays null on this path.
			this.viewSettings = state.createRenderer(new Dimension(calibration.getWidth(),
								calibration.getHeight()), modalityLut);
			this.references = this.loadReferences(state);
			this.setShutter(state.getDisplayShutter());
		}
	}

	/**
	 * Collects the annotations created by each graphic layer that the visitor accepts, in the
	 * order the presentation state applies them.
	 */
	private List loadReferences(PresentationState state) throws DicomException {
		final AnnotationItem item = AnnotationItem.fromImageId(this.referencedDataset,
							this.imageId);
		final ArrayList results = new ArrayList();
		PresentationApplier applier = this.createReferenceVisitor(item, results, state);
		state.applyGraphicLayers(applier, true);
		return results;
	}

	/**
	 * The visitor accepts only a layer that references exactly one image whose SOP instance UID
	 * matches this snapshot's image. Anything else throws IllegalArgumentException, which aborts
	 * the constructor. Layer-wide and opacity callbacks are ignored.
	 */
	private PresentationApplier createReferenceVisitor(final AnnotationItem annotationItem,
						final List results, final PresentationState presentation) {
		final String sopInstanceUid = annotationItem.sopInstanceUid;
		return new PresentationApplier() {
			public final void applyToLayer(List items, GraphicLayerFactory layerFactory)
								throws DicomException {
				if (items.size() != 1) {
					throw new IllegalArgumentException(
										"Cannot handle more than one referenced image - sop instance "
															+ presentation.getInstanceUid());
				} else {
					String uid = ((AnnotationItem) items.get(0)).sopInstanceUid;
					if (!sopInstanceUid.equals(uid)) {
						throw new IllegalArgumentException(
											"Mismatched referenced SOP instanced UID: expected "
																+ annotationItem + ", but found "
																+ items.get(0));
					} else {
						results.add(layerFactory.createAnnotation(getDataset(), getImageId()));
					}
				}
			}

			public final void applyToAll(GraphicLayerFactory layerFactory) throws DicomException {
			}

			public final void applyOpacity(List items, double value)
								throws DicomException {
			}
		};
	}

	/**
	 * Idempotent: the disposed flag makes sure the view reference added in setReferencedDataset is
	 * released at most once.
	 */
	public final void release() {
		if (!disposed) {
			disposed = true;
			if (referencedDataset != null) {
				referencedDataset.datasetSeries.releaseViewReference();
			}

		}
	}

	/**
	 * May succeed at most once with a non-null value; null is ignored and leaves a later call
	 * allowed, while a second non-null call throws. Each success adds a view reference that
	 * release balances.
	 */
	private void setReferencedDataset(DatasetSeries dataSet) {
		if (referencedDataset != null) {
			throw new IllegalStateException("ImageSnapshot.setReferencedDataset() called twice");
		} else if (dataSet == null) {
		} else {
			referencedDataset = dataSet;
			referencedDataset.datasetSeries.addViewReference();
		}
	}

	/**
	 * Every element must be an Annotation, or the cast throws ClassCastException.
	 */
	private static List copyList(List list) {
		List copy = new ArrayList(list.size());
		Iterator iter = list.iterator();

		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			copy.add(annotation.duplicate());
		}

		return copy;
	}

	private ImageSlice getCalibration() {
		DatasetSeries source = this.getDataset();
		return source.getImageState(this.getImageId());
	}

	/**
	 * Uses only the first referenced image and its frame number. The finally block releases a view
	 * reference on the looked-up series on every path, including early returns and exceptions. If
	 * toImageId gives null, the dataset is already set but false is returned, so the presentation
	 * values are not applied.
	 */
	private boolean loadReferencedImage(SeriesSet seriesSet,
						PresentationState state) throws DicomException {
		String referencedSeriesInstanceUid = state.referencedSeriesUid;
		AnnotationItem referencedImage = (AnnotationItem) state.getReferencedImages().get(0);
		String referencedSopInstanceUid = referencedImage.sopInstanceUid;
		int frameNumber = referencedImage.frameNumber;
		DicomSeries referencedSeries = seriesSet.getSeries(referencedSeriesInstanceUid);

		try {
			if (referencedSeries == null || !referencedSeries.hasReader()) {
				return false;
			} else if (!referencedSeries.hasImage(referencedSopInstanceUid)) {
				return false;
			} else {
				this.setReferencedDataset(referencedSeries.getImage(referencedSopInstanceUid));
				this.imageId = referencedSeries.toImageId(referencedSopInstanceUid, frameNumber);
				return this.imageId != null;
			}
		} finally {
			if (referencedSeries != null) {
				referencedSeries.releaseViewReference();
			}
		}
	}

	private static String readStringValue(DicomObject object) throws DicomException {
		return object.getS(63);
	}

	public final ImageViewState getViewSettings() {
		return this.viewSettings;
	}

	public final double getScale() {
		return this.viewSettings.cutoff;
	}

	/**
	 * Builds a fresh viewport on this image with the stored annotations; zoom is the
	 * width-to-height ratio when a size is kept, otherwise the stored cutoff.
	 */
	private ViewportModel createSession() {
		SeriesViewState imageFactory = SeriesViewState.create(this.getDataset(),
							new SeriesViewDescription());
		imageFactory.metadata.addAllForImage(this.getImageId(), this.references);
		ViewportModel session = new ViewportModel(imageFactory,
							imageFactory.getContext().getPosition(this.getImageId()));
		session.renderer = new StandardRenderingChain(session);
		if (this.size != null) {
			session.setSize(this.size);
		}
		session.setZoomLevel(this.size != null ? this.size.getWidth() / this.size.getHeight()
							: this.getScale());

		return session;
	}

	public final DicomSeries getImageSource() {
		return this.referencedDataset == null ? null : this.referencedDataset.datasetSeries;
	}

	/**
	 * Never returns null: without a referenced dataset the default instance stands in.
	 */
	public final DatasetSeries getDataset() {
		return this.referencedDataset == null ? DefaultSearchConfig.getInstance()
							: this.referencedDataset;
	}

	/**
	 * Falls back to the dataset's current image when no id was resolved.
	 */
	public final ImageId getImageId() {
		return this.imageId == null ? this.getDataset().getCurrentImageId() : this.imageId;
	}

	public final List getReferences() {
		return this.references;
	}

	public final void setReferences(List references) {
		this.references = copyList(references);
	}

	public final void setViewSettings(ImageViewState viewSettings) {
		this.viewSettings = new ImageViewState(viewSettings);
	}

	public final DisplayShutter getShutter() {
		return this.shutter;
	}

	/**
	 * Null clears the shutter; otherwise a copy is stored and a missing presentation value is set
	 * to 0.
	 */
	public final void setShutter(DisplayShutter displayShutter) {
		if (displayShutter == null) {
			this.shutter = null;
		} else {
			this.shutter = new DisplayShutter(displayShutter);
			if (this.shutter.getPresentationValue() == null) {
				this.shutter.setPresentationValue(0);
			}
		}

	}

}
