/*
 * Supplies one study's key images to the printable report's logo image provider. The constructor
 * scans the study's series once for a readable, non-local PR series whose header value equals
 * Uid.KeyImage.uid, and keeps the first match. Counts and images are served only for the accession
 * number of that series' study. Each image is rendered as a thumbnail from the series' first image
 * entry at the requested index and size.
 */
package MelvaVo;

import DrariNix.Export.PrintableLogoImageProvider;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Image;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * <code>ReportLogoProvider</code> uses a {@link StudyEntry} to
 * get the Key Images within a study.
 */
public final class ReportLogoProvider extends PrintableLogoImageProvider {

	private AbstractViewerLayout studies;

	private ViewingArea displayOptions;

	private DicomSeries keyImageObject;

	/**
	 * Creates a <code>ReportLogoProvider</code>.
	 */
	public ReportLogoProvider(URL clocation, StudyEntry objects,
			AbstractViewerLayout studies, ViewingArea displayOptions) {
		super(clocation);
		this.studies = studies;
		this.displayOptions = displayOptions;
		keyImageObject = findKeyImage(objects);
	}

	/**
	 * Returns the number of Key Images associated with the study specified by
	 * <code>studyAccessionNumber</code>.
	 */
	public final int getKeyImageCount(String studyAccessionNumber) {
		if (keyImageObject != null
				&& keyImageObject.header.getStudyAccessionNumber().equals(
					studyAccessionNumber)) {
			// The count is the image total of the series' first image entry; any other accession
			// number, or no key image series at all, gives 0.
			return keyImageObject.getImageAt(0).getImageTotal();
		}
		return 0;
	}

	public final Image getKeyImage(String studyId, int keyImageIndex, int width,
			int height) {
		// Asking about another study is an argument error here, unlike getKeyImageCount, which
		// answers 0.
		if (keyImageObject == null
				|| !keyImageObject.header.getStudyAccessionNumber().equals(studyId)) {
			throw new IllegalArgumentException(
					"No key images for accession number " + studyId);
		}
		if (keyImageIndex < 0 || keyImageIndex > getKeyImageCount(studyId)) {
			throw new IndexOutOfBoundsException("Index " + keyImageIndex
					+ " is out of valid range ( 0 to "
					+ getKeyImageCount(studyId) + " )");
		}
		return renderKeyImage(keyImageIndex, width, height);
	}

	private static DicomSeries findKeyImage(StudyEntry objects) {
		for (Iterator i = objects.getSeries().iterator(); i.hasNext();) {
			DicomSeries series = (DicomSeries) i.next();
			boolean isPresentation = series.getModality() == Modality.PR
					&& series.hasReader() && !series.isLocal();
			if (isPresentation) {
				String sopClass = series.header.getElementUiString(0, 1403);
				if (Uid.KeyImage.uid.equals(sopClass)) {
					return series;
				}
			}
		}
		return null;
	}

	private Image renderKeyImage(int index, int width, int height) {
		// Every index renders from the image entry at position 0; the index is passed on to
		// renderThumbnail together with the view options and layout.
		ImageSeries image = (ImageSeries) keyImageObject.getImageAt(0);
		return ScreenshotUtil.renderThumbnail(image, displayOptions, studies,
			index, width, height);
	}

}
