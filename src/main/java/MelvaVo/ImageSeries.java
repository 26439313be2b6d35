/*
 * Holds a composed series, such as a key image series, as a map from this series' ImageId to an
 * ImageSnapshot that points back to the dataset series and image it came from. Most queries look
 * up the snapshot and forward to that backing series with the snapshot's own image id, through
 * resolveSeries and resolveImageId. Adding, replacing and removing images keep the source
 * container and the navigation context in step with the map. The map and the window level override
 * are shared state guarded by synchronizing on the series, and the loader does nothing, so images
 * arrive only through the add methods.
 */
package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import UserXml.XmlUser;

import com.archimed.dicom.DicomException;
import com.syrobex.lib.imaging.WindowLevel;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageSeries extends DatasetSeries
{
	/**
	 * Set only by the factory constructor; it then creates new image ids and receives description
	 * and series number changes.
	 */
	private final KeyImageEditorSeriesHeader sourceHeader;
	/**
	 * Keys are this series' ids; each value's getImageId names the image in its backing series.
	 */
	private final Map imagesById = new HashMap();
	/**
	 * Null until applyThreshold; afterwards getLoadFactor returns it instead of a value derived
	 * from the images.
	 */
	private Double windowLevelOverride = null;

    /**
     * True when assertions are off for this class; set once in the static block and checked by
     * removeAllImages.
     */
    public static final boolean ASSERTIONS_DISABLED;

	public ImageSeries(SeriesProcessor n)
	{
		super(ImageSeries.createNullLoader(n), NullCalibrator.getInstance());
		this.sourceHeader = null;
	}

	public ImageSeries(ArchiveStorageFactory factory)
	{
		super(ImageSeries.createNullLoader(factory), NullCalibrator.getInstance());
		this.sourceHeader = factory.getArchive();
	}

	/**
	 * Loader whose apply always returns false, since images are stored directly rather than
	 * loaded.
	 */
	private static ViewTool createNullLoader(SeriesProcessor n)
	{
		return new ViewTool(n, 0)
		{
			public final boolean apply(ImageLoadListener listener, Set imageIds, boolean allFrames)
			{
				return false;
			}
		};
	}

	public final synchronized void addImage(ImageSnapshot snapshot)
	{
		// The current count is the new image's position: with three images stored, the header is
		// asked for getImageId(3). That path is taken only without a key image header; otherwise
		// the header derives the id from the snapshot.
		int imageIndex = getImageTotal();
		ImageId imageId = (this.sourceHeader != null) ? this.sourceHeader.createImageId(snapshot) : getSeriesHeader().getImageId(imageIndex);
		storeImage(imageId, snapshot);
	}

	private synchronized void storeImage(ImageId imageId, ImageSnapshot snapshot)
	{
		imagesById.put(imageId, snapshot);
		source.container.addImage(imageId);
		ImageGeometry node = createNodeFor(snapshot, imageId);
		if (node != null)
		{
			getContext().applyState(node);
		}
		// Once an override exists, a newly stored image gets the same threshold as the others,
		// because getLoadFactor returns the override.
		if (windowLevelOverride != null)
		{
			snapshot.getDataset().applyThreshold(this.getLoadFactor());
		}
	}

	/** Whether this is a composed key image series (made from a key image editor header). */
	public final boolean isKeyImages()
	{
		return sourceHeader != null;
	}

	public final synchronized ImageSnapshot getImage(ImageId imageId)
	{
		return (ImageSnapshot)imagesById.get(imageId);
	}

	/**
	 * The id must already be present: for a missing id getImage returns null and release fails.
	 * The old snapshot is released before the new one replaces it, and listeners are notified
	 * after the context is updated.
	 */
	public final synchronized void replaceImage(ImageId imageId, ImageSnapshot snapshot)
	{
		ImageSnapshot oldSnapshot = getImage(imageId);
		oldSnapshot.release();
		imagesById.put(imageId, snapshot);
		ImageGeometry node = createNodeFor(snapshot, imageId);
		if (node != null)
		{
			getContext().applyState(node);
		}
		imageEvents.notifyImage(imageId);
	}

	/**
	 * Same precondition as replaceImage. The id leaves the source container and, if present, the
	 * context's image stack before its map entry is removed.
	 */
	public final synchronized void removeImage(ImageId imageId)
	{
		ImageSnapshot oldSnapshot = getImage(imageId);
		oldSnapshot.release();
		source.container.removeImage(imageId);
		ImageNavigator navigator = this.getContext();
		ImageStack owner = navigator.owner;
		if (owner.contains(imageId))
		{
			owner.remove(imageId);
		}
		imagesById.remove(imageId);
	}

	public final synchronized void removeAllImages()
	{
		// Iterates over a copy because removeImage deletes from imagesById, which would break an
		// iterator over the live key set.
		List copyOfIds = new ArrayList(imagesById.keySet());
		Iterator imageIds = copyOfIds.iterator();
		while (imageIds.hasNext())
		{
			ImageId imageId = (ImageId)imageIds.next();
			removeImage(imageId);
		}

		if (!ASSERTIONS_DISABLED && !imagesById.isEmpty())
		{
			throw new AssertionError();
		}
	}

	public final synchronized ImageNavigator buildContext()
	{
		return new SeriesIndexing(new ImageGridSorter(getSeriesHeader()));
	}

	public final void refreshView()
	{
		this.getContext().reset();
	}

	/**
	 * Returns null for a snapshot with no source series, and callers then skip the context update.
	 * Otherwise the geometry comes from the source header for the snapshot's original image and is
	 * relabelled with this series' id.
	 */
	private static ImageGeometry createNodeFor(ImageSnapshot snapshot, ImageId imageId)
	{
		DicomSeries source = snapshot.getImageSource();
		if (source == null)
		{
			return null;
		}
		ImageGeometry seriesNode = ImageIdFactory.createSeriesGeometry(source.header, snapshot.getImageId());
		return ImageIdFactory.withImageId(seriesNode, imageId);
	}

	/*
	 * (non-Javadoc)
	 * @see MelvaVo.DatasetSeries#cancel()
	 */
	public final void cancel()
	{
		this.removeAllImages();
		super.cancel();
	}

	public final int getSeriesNumber()
	{
		final SeriesHeader seriesHeader = this.getSeriesHeader();
		return seriesHeader.getElementValueInt(428, 1);
	}

	public static ImageSeries create(XmlUser user)
	{
		// Same as the four-argument create with DEFAULT registration, the string "Key Images" and
		// 1.
		KeyImageEditorSeriesHeader ksefh = new KeyImageEditorSeriesHeader(user, KeyImageEditorSeriesHeader.Registered.DEFAULT, "Key Images", 1);
		ArchiveStorageFactory af = new ArchiveStorageFactory(ksefh);
		return (ImageSeries)af.createSeries(null, 0);
	}

	public static ImageSeries create(XmlUser user, KeyImageEditorSeriesHeader.Registered registered, String patientId, int value)
	{
		KeyImageEditorSeriesHeader ksefh = new KeyImageEditorSeriesHeader(user, registered, patientId, value);
		ArchiveStorageFactory af = new ArchiveStorageFactory(ksefh);
		return (ImageSeries)af.createSeries(null, 0);
	}

	/**
	 * The copy takes the existing series number and a header element value as its patient id, then
	 * receives a copy of every snapshot.
	 */
	public static ImageSeries copyOf(ViewerSession user, KeyImageEditorSeriesHeader.Registered type, ImageSeries existingSeries)
	{
		SeriesHeader existingHeader = existingSeries.getSeriesHeader();
		int seriesNumber = existingSeries.getSeriesNumber();
		String patientId = (String)existingHeader.getElementValue(1404);
		ImageSeries copy = ImageSeries.create(user.user, type, patientId, seriesNumber);
		copy.addAllImagesFrom(existingSeries);
		return copy;
	}

	public final synchronized void addAllImagesFrom(ImageSeries source)
	{
		Iterator names = source.getImageIds().iterator();
		while (names.hasNext())
		{
			ImageId key = (ImageId)names.next();
			ImageSnapshot existingSnapshot = source.getImage(key);
			// Each copy gets a fresh id from addImage rather than the source id.
			ImageSnapshot copyOfImage = new ImageSnapshot(existingSnapshot);
			this.addImage(copyOfImage);
		}
	}

	public final int getCurrentIndex()
	{
		return 0;
	}

	public final synchronized int getImageTotal()
	{
		return imagesById.size();
	}

	public final synchronized void requestImage(ImageId id)
	{
		DatasetSeries series = this.resolveSeries(id);
		ImageId resolvedImageId = this.resolveImageId(id);
		series.requestImage(resolvedImageId);
	}

	/**
	 * Records the override first, then applies the value to the backing series of each image; a
	 * series shared by several images receives it once per image.
	 */
	public final synchronized void applyThreshold(double threshold)
	{
		windowLevelOverride = new Double(threshold);
		List imageIds = this.getImageIds();
		DatasetSeries snapshot = null;
		Iterator iterator = imageIds.iterator();
		while (iterator.hasNext())
		{
			ImageId imageId = (ImageId)iterator.next();
			snapshot = this.resolveSeries(imageId);
			snapshot.applyThreshold(threshold);
		}
	}

	public final synchronized double getLoadFactor()
	{
		if (windowLevelOverride != null)
		{
			return windowLevelOverride.doubleValue();
		}
		// Without an override, takes the largest per-image value below 1.0 and ignores values of
		// 1.0 or more. For example, backing values 0.4, 0.7 and 1.5 give 0.7. If no image is below
		// 1.0, or the series is empty, the result is 1.0.
		double wl = Double.NEGATIVE_INFINITY;
		Iterator iterator = getImageIds().iterator();
		while (iterator.hasNext())
		{
			ImageId imageId = (ImageId)iterator.next();
			DatasetSeries series = resolveSeries(imageId);
			double imageWL = series.getLoadFactor();
			if (imageWL < 1.0D)
			{
				wl = Math.max(wl, imageWL);
			}
		}
		if (wl == Double.NEGATIVE_INFINITY)
		{
			wl = 1.0D;
		}
		return wl;
	}

	public final synchronized String getStudyInstanceUid()
	{
		// An empty series has no current image to read study data from, so null is returned; the
		// accession number and patient id follow the same rule.
		if (isEmpty())
		{
			return null;
		}
		DatasetSeries backingSeries = resolveSeries(getCurrentImageId());
		SeriesHeader header = backingSeries.getSeriesHeader();
		return header.getStudyInstanceUid();
	}

	public final synchronized String getStudyAccessionNumber()
	{
		if (isEmpty())
		{
			return null;
		}
		DatasetSeries backingSeries = resolveSeries(getCurrentImageId());
		SeriesHeader seriesHeader = backingSeries.getSeriesHeader();
		return seriesHeader.getStudyAccessionNumber();
	}

	public final synchronized String getPatientId()
	{
		if (isEmpty())
		{
			return null;
		}
		DatasetSeries backingSeries = resolveSeries(getCurrentImageId());
		SeriesHeader header = backingSeries.getSeriesHeader();
		return header.getPatientId();
	}

	public final synchronized DatasetSeries resolveSeries(ImageId imageId)
	{
		// Once the cancelled flag is set, the shared DefaultSearchConfig instance is returned
		// instead of a map lookup.
		if (cancelled)
		{
			return DefaultSearchConfig.getInstance();
		}
		// For an unknown id getImage returns null and this dereference throws.
		ImageSnapshot snapshot = getImage(imageId);
		return snapshot.getDataset();
	}

	public final synchronized ImageId resolveImageId(ImageId imageId)
	{
		if (cancelled)
		{
			return DefaultSearchConfig.getInstance().getCurrentImageId();
		}
		ImageSnapshot snapshot = getImage(imageId);
		return snapshot.getImageId();
	}

	public final void setPresentationDescription(String description)
	{
		// Only a key image series has a header to update; otherwise the call is logged and
		// ignored, as for the series number.
		if (sourceHeader != null)
		{
			sourceHeader.description = description;
		}
		else
		{
			DebugLog.error("Attempt to set presentation description without KeyImageEditorSeriesHeader");
		}
	}

	public final void setPresentationSeriesNumber(int seriesNumber)
	{
		if (sourceHeader != null)
		{
			sourceHeader.seriesNumber = seriesNumber;
		}
		else
		{
			DebugLog.error("Attempt to set presentation series number without KeyImageEditorSeriesHeader");
		}
	}

	public final boolean isLoaded()
	{
		return true;
	}

	public final boolean isLoadable()
	{
		return false;
	}

	public final ImageSlice getImageState(ImageId imageId)
	{
		ImageSlice snapshot = resolveSeries(imageId).getImageState(resolveImageId(imageId));
		// Wrapped so the returned state reports this series' id rather than the backing one.
		return new ImageWrapper(imageId, snapshot);
	}
	
	public final FrameBuffer getImageStats(ImageId imageId)
	{
		return resolveSeries(imageId).getImageStats(resolveImageId(imageId));
	}


	public final void dump(PrintStream out, int indent)
	{
		String indentString = StringPad.getIndentSpaces(indent);
		out.println(indentString + this);
	}

	public final WindowLevel getWindowLevel(ImageId imageId)
	{
        // Unlike the preset and default lookups, reads the snapshot's own view settings rather
        // than the backing series.
        ImageSnapshot image = getImage(imageId);
        return image.viewSettings.getWindowLevel();
	}

	public final WindowLevelPreset[] getWindowLevelPresets(ImageId imageId)
	{
		DatasetSeries series = this.resolveSeries(imageId);
		ImageId resolvedImageId = this.resolveImageId(imageId);
		return series.getWindowLevelPresets(resolvedImageId);
	}

	public final WindowLevel getDefaultWindowLevel(ImageId imageId)
	{
		DatasetSeries series = this.resolveSeries(imageId);
		ImageId resolvedImageId = this.resolveImageId(imageId);
		return series.getDefaultWindowLevel(resolvedImageId);
	}

	/**
	 * Reads each new id's snapshot from the source container, which must be a
	 * KeyImageSeriesReader. Ids already stored are logged and skipped, a DicomException is logged
	 * and the loop continues, and the context is reset once after all ids.
	 */
	public final void addImages(SeriesHeader header, Collection imageIds)
	{
		Iterator ids = imageIds.iterator();
		while (ids.hasNext())
		{
			ImageId imageId = (ImageId)ids.next();
			try
			{
				if (!imagesById.containsKey(imageId))
				{
					KeyImageSeriesReader reader = (KeyImageSeriesReader)source.container;
					ImageSnapshot snapshot = reader.getImageDataset(imageId);
					storeImage(imageId, snapshot);
				}
				else
				{
					DebugLog.error("This should not happen: trying to add existing imageId " + imageId);
				}
			}
			catch (DicomException e)
			{
				DebugLog.exception("Cannot add image snapshot for ImageId" + imageId, e);
			}
		}
		this.getContext().reset();
	}

	static
	{
		// Resolves this class once through the cached reference and records whether assertions are
		// disabled for it.
		ASSERTIONS_DISABLED = !(ImageSeries.imageSeriesClass == null ? (imageSeriesClass = loadClass("MelvaVo.ImageSeries")) : ImageSeries.imageSeriesClass).desiredAssertionStatus();
	}

	/**
	 * Wraps Class.forName, turning ClassNotFoundException into NoClassDefFoundError with the
	 * original as its cause.
	 */
	public static Class loadClass(String s)
	{

		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	public static Class imageSeriesClass;
}
