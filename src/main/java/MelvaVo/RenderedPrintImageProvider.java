package MelvaVo;

import ZentaLia.Print.DicomPrintImage;
import ZentaLia.Print.DicomPrintImageProvider;

import SolneRix.ImageId;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.image.DicomImage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of {@link DicomPrintImageProvider} that renders images from
 * the supplied {@link ViewportModel}. One image will be produced for each frame.
 * <p>
 * <code>RenderedPrintImageProvider</code> implements the
 * {@link #dispose} method, which must be called to free the offscreen
 * buffer used to render images during printing.
 */
public final class RenderedPrintImageProvider implements DicomPrintImageProvider {
	/**
	 * The renderer that supplies the images returned from {@link #getImage}.
	 */
	private final ViewportModel renderer;

	/**
	 * Passed through unchanged to ViewportModel.paint for every rendered image.
	 */
	private final boolean flipImage;

	private final boolean fitToView;

	// offscreen buffer the images are rendered into
	private BufferedImage buffer = null;

	/**
	 * Nominal print resolution in dots per inch. PIXELS_PER_MM is 200 / 25.4, so a 100 mm film
	 * width gives round(787.40) = 787 pixels.
	 */
	private static final double DPI = 200.0;

	// DPI expressed as pixels per millimetre
	private static final double PIXELS_PER_MM = 7.874015748031496;

	/**
	 * The film width (in mm) that the rendered images are sized from.
	 * <p>
	 * If {@link #autoScale} is true, the zoom of the renderer is adjusted for
	 * each image so that its scale matches this value.
	 */
	private final double scaleFactor;

	/**
	 * When true, each image's zoom is multiplied by its measured scale over scaleFactor before it
	 * is painted.
	 */
	private boolean autoScale;

	/**
	 * Create a new RenderedPrintImageProvider with the specified parameters.
	 * A duplicate of the supplied viewport is created for rendering images;
	 * its size is derived from <code>scaleFactor</code> and <code>scale</code>.
	 *
	 * @param renderer
	 *        the viewport from which to acquire images to print
	 * @param scale
	 *        the width-to-height ratio of the rendered images
	 * @param flipImage
	 *        passed on to the renderer when painting each image
	 * @param fitToView
	 *        passed on to the renderer when painting each image
	 * @param scaleFactor
	 *        the film width (in mm) of the images produced by this provider
	 * @param autoScale
	 *        true iff the zoom should be adjusted for each image based on
	 *        the rescale slope of the image
	 */
	public RenderedPrintImageProvider(final ViewportModel renderer,
			final double scale, final boolean flipImage,
			final boolean fitToView, final double scaleFactor,
			final boolean autoScale) {
		this.flipImage = flipImage;
		this.fitToView = fitToView;
		this.scaleFactor = scaleFactor;
		this.autoScale = autoScale;
		// Must come after scaleFactor is assigned, because createScaledRenderer reads it to size
		// the panel.
		this.renderer = createScaledRenderer(renderer, scale);
	}

	private ViewportModel createScaledRenderer(final ViewportModel displayModel, final double scale) {
		final ViewportModel newModel = new ViewportModel(displayModel);
		// Don't render any overlays on the scaled model.
		newModel.setRenderer(new StandardRenderingChain(newModel));

		// Width in pixels is the film width in mm times pixels per mm. Height is width divided by
		// the aspect ratio, e.g. 787 / 1.25 = 630 (629.6 rounded).
		final int px = (int) Math.round(PIXELS_PER_MM * scaleFactor);
		final int py = (int) Math.round(px / scale);
		newModel.setSize(new Dimension(px, py));
		newModel.smoothing = true;

		return newModel;
	}

	/**
	 * Return the i'th <code>DicomPrintImage</code> - an image and metadata wrapper
	 * suitable for printing. Each time this method is invoked, the
	 * {@link ViewportModel} is rendered again to produce a new image.
	 * <p>
	 * Before rendering, the thread that calls this method sleeps until the
	 * image has been loaded to its target quality (or the thread is interrupted).
	 *
	 * @param index
	 *        the zero-based index of the image to retrieve
	 * @return a <code>DicomPrintImage</code> wrapping a freshly-rendered
	 *         <code>DicomImage</code>
	 * @throws DicomException
	 *         if an error occurs building the image
	 */
	public DicomPrintImage getImage(final int index) throws DicomException {
		// Only the wait below can return early. An interrupt stops the wait, and the image is then
		// rendered at whatever quality has loaded.
		final StackPosition pos = new StackPosition(index);
		// wait until the image has been loaded to its target quality
		final ImageId imageId = this.renderer.dataset.getContext().getImage(pos);
		final DatasetSeries series = this.renderer.getSeries();
		while (! series.hasDisplayableImage(imageId)) {
			DebugLog.trace("DicomPrintImageRendered: Downloaded to image quality " +
					series.getLoadedFraction(imageId) +
					" target quality is " +
					series.getLoadFactor());
			try {
				// Polls every 200 ms with no upper bound, so this call blocks until the image can
				// be displayed or the thread is interrupted.
				Thread.sleep(200);
			} catch (final InterruptedException e) {
				break;
			}
		}

		// render the image; it will be buffered
		renderToBuffer(pos);

		// grab the pixel data from the offscreen buffer
		final Dimension d = this.renderer.getPanelSize();
		// These are the same panel dimensions renderToBuffer used, so the buffer holds at least
		// w*h samples.
		final int w = (int)d.getWidth(), h = (int)d.getHeight();
		final Raster imageRaster = this.buffer.getData();
		// TYPE_BYTE_GRAY has one band, so one int per pixel is enough.
		final int[] rgbData = new int[w * h];
		// grab image data from the raster
		imageRaster.getPixels(0, 0, w, h, rgbData);

		// build an 8-bit Dicom image from the pixel data
		final DicomImage di = new DicomImage();
		// The 8-bit grey samples from the buffer are passed as the pixel data of the DICOM image.
		di.imagePixelData(h, w, 8, 8, 7, rgbData);
		// data needed to interpret the image for printing
		di.set(473, new Integer(1), 0);
		di.set(473, new Integer(1), 1);

    	// The scale is measured after rendering, so it includes any zoom change made by autoScale.
    	return new DicomPrintImage(di, RenderedPrintImageProvider.getScale(this.renderer));
	}

	private void renderToBuffer(final StackPosition pos) {
		// Moves the shared renderer to the requested image. Every call therefore changes the
		// navigator position of the duplicated model.
		this.renderer.dataset.loader.applyTo(pos);

		final Dimension d = this.renderer.getPanelSize();
		final int w = (int)d.getWidth(), h = (int)d.getHeight();

		// scale image based upon the rescale slope of the image.
		if (this.autoScale && this.renderer.hasModalityRescale()) {
			// Zoom is multiplied, not reset, so adjustments build on the zoom left by the previous
			// image.
			final double thisScale = getScale(this.renderer);
			final double factor = thisScale / this.scaleFactor;
			this.renderer.setZoom(this.renderer.getZoom() * factor);
		}

		// Lazy-initialize the offscreen buffer to hold the image as it is
		//	rendered.
		// For details on type setting, see java.awt.image.BufferedImage
		if (this.buffer == null ||
				this.buffer.getWidth() != w ||
				this.buffer.getHeight() != h) {
			// The buffer is reused while the size stays the same and is replaced only when the
			// panel size changes.
			this.buffer = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		}
		final Graphics2D g2d = this.buffer.createGraphics();
		// The Graphics2D is not disposed here, and each call paints over the contents of the
		// previous image.
		this.renderer.paint(g2d, d, new Rectangle(d), this.flipImage, this.fitToView);
	}

	/**
	 * Applies a scale to the supplied Viewport model by resetting its zoom
	 * and then adjusting it.
	 * @param displayModel the model on which the scale is to be applied
	 * @param scale the scale to apply
	 */
	public static void applyScale(final ViewportModel displayModel, final double scale) {
		// Resetting to 1.0 first makes the result independent of the earlier zoom, unlike the
		// cumulative change in renderToBuffer.
		displayModel.setZoom(1.0); // normalize

		final double thisScale = getScale(displayModel);
		final double factor = thisScale / scale;
		displayModel.setZoom(displayModel.getZoom() * factor);
	}

	private static double getScale(final ViewportModel displayModel) {
		final Point2D.Double pt = new Point2D.Double(displayModel.getPanelSize().getWidth(), 0.0);
		// Maps the panel's full width through the view geometry and multiplies by the rescale
		// slope, giving the physical width the panel shows.
		final double thisScale = displayModel.geometry.toImageOffset(pt).length() * displayModel.getRescaleSlope();
		return thisScale;
	}

	@SuppressWarnings("unused")
	private void writeImageToFile(final String fname, final int seriesIndex) {
		OutputStream out = null;

        try {
        	DebugLog.trace("Writing image to file " + fname);
        	final DicomPrintImage pi = this.getImage(seriesIndex);
        	final DicomObject dobj = pi.getDicomObject();
    		// Before the object is written to file, the print image width is stored as a Float in
    		// the DICOM object.
    		dobj.set(451, new Float(pi.getWidth()));
            out = new FileOutputStream(fname);
            dobj.write(out, false);
        } catch (DicomException e) {
            DebugLog.exception("Error writing to DICOM file " + fname + ": " + e, e);
        } catch (IOException e) {
            DebugLog.exception("Error writing to DICOM file " + fname + ": " + e, e);
        } finally {
            try {
                // Close failures are ignored so they cannot replace a write error that was already
                // logged.
                if (out != null) out.close();
            } catch (IOException e) { }
        }
	}

	/**
	 * Return the number of images that will be returned by
	 * {@link #getImage(int)}, taken from the image count of the
	 * rendering model.
	 *
	 * @return the number of frames that should eventually be returned
	 *         by {@link #getImage(int)}
	 */
	public int getNumberOfImages() {
		return this.renderer.dataset.getContext().size();
	}

	/**
	 * Frees resources associated with this print provider: the renderer is
	 * reset and the offscreen buffer is released. Should only be called after
	 * all images have been printed.
	 */
	public void dispose() {
		this.renderer.resetRenderer();
		// A later getImage call allocates a new buffer on demand.
		this.buffer = null;
	}
}
