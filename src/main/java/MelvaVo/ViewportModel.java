/*
 * Holds what one viewport shows of a series dataset and how it shows it. The stack position is
 * kept as a fixed offset from the dataset loader's current position. Zoom, pan, inversion, flip
 * and shift values live in the display parameters of the current image. Most queries first check
 * isImageAvailable and fall back to shared default objects when no image can be shown. Drawing and
 * result queries call updateRenderer first, and paint renders through the renderer before drawing
 * rulers, tools and the overlay on top.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import SolneRix.ImageId;

import StringUtilities.StringPad;

import com.syrobex.lib.dcmtojpeg.ScaleRuler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.PrintStream;

public final class ViewportModel {

	private static final float LINE_WIDTH = 1.25f;
	private static final double VERTICAL_RULER_POSITION = 0.7;
	private static final double HORIZONTAL_RULER_OFFSET = 1.1;
	private static final double RULER_THICKNESS = 0.6;
	/**
	 * Equals 65536, the pixel count of a 256 by 256 image. getSubsampleFactor divides image area
	 * by it.
	 */
	private static final double PIXEL_AREA_DIVISOR = 256 * 256;

	public final SeriesViewState dataset;
	public ViewerController renderer;
	private ImageViewState settings;
	private LockHolder lockHolder;
	/**
	 * Fixed at construction. getStackPosition adds it to the loader's current position on every
	 * call, so the view moves with the loader while keeping its offset.
	 */
	public final int stackOffset;
	public final ImageViewTransform geometry;

	/**
	 * These view-level pan values are separate from the pan kept in the display parameters.
	 * resetState zeroes both.
	 */
	public double panX = 0;
	public double panY = 0;

	public boolean overlayVisible = false;
	public final AnnotationSet annotations;
	public ImageOverlay overlay = null;
	public boolean smoothing = true;
	public Rectangle viewport = new Rectangle();
	public int rotation = 0;

	public boolean autoFit = true;

	private ScaleRulerOverlay horizontalRuler;
	private ScaleRulerOverlay verticalRuler;
	public boolean fitToWindow = false;

	public ViewportModel( final SeriesViewState dataset, final StackPosition baseStackPosition ) {

		this.dataset = dataset;

		final StackPosition currentStackPosition = dataset.loader.getScale();
		stackOffset = baseStackPosition.distanceTo( currentStackPosition );

		geometry = new ImageViewTransform( this );
		renderer = new DefaultRenderer();

		annotations = new AnnotationSet( dataset.metadata, this );
	}

	public final void setRenderer( final ViewerController newRenderer ) {
		renderer = newRenderer;
	}

	public ViewportModel( final ViewportModel existingView ) {
		// The copy works on dataset.copy() at the same stack position. It then takes over the
		// overlay, rotation, autoFit, smoothing and the display parameters' cutoff value.
		this( existingView.dataset.copy(), existingView.getStackPosition() );
		
		copyOverlayFrom( existingView );
		rotation = existingView.rotation;

		autoFit = existingView.autoFit;
		smoothing = existingView.smoothing;

		// Writes the cutoff into this view's own display parameters, so it must follow the
		// delegating constructor that sets up the dataset.
		setZoomLevel( existingView.getScreenAspectRatio() );
	}

	private void copyOverlayFrom( final ViewportModel existingView ) {
		final ImageOverlay existingOverlay = existingView.overlay;
		if( existingOverlay != null ) {
			// The new overlay is bound to this view but gets the existing overlay's settings,
			// pending and filter objects. Annotation positions are copied afterwards. If the
			// source has no overlay, this view's overlay stays null.
			overlay = new ImageOverlay( this, existingOverlay.settings, existingOverlay.isOverlayEnabled(),
					existingOverlay.pending, existingOverlay.annotationFilter );
			overlay.annotationLayer.copyPositionsFrom( existingOverlay.annotationLayer );
		}
	}

	public final void refresh() {
		renderer.resetView();
	}

	// Refreshes when the display parameters were replaced or report a pending change.
	private void updateRenderer() {
		ImageViewState displayParameters = getDisplayParameters();
		if( displayParameters != settings ) {
			settings = displayParameters;
			// Because the display-parameter object was swapped, a new LockHolder follows its
			// change notifier. The refresh below then runs.
			lockHolder = new LockHolder( displayParameters.changeNotifier );
		}
		else if( lockHolder.isLocked() ) {
			lockHolder.acquire();
		}
		else {
			// Neither replaced nor locked, so no refresh is needed.
			return;
		}
		refresh();
	}

	private ViewerController getRenderer() {
		return renderer;
	}

	public final void setOverlay( final ImageOverlay overlay ) {
		this.overlay = overlay;
	}

	public final ImageOverlay getOverlay() {
		return overlay;
	}

	public final void setSmoothing( final boolean smoothing ) {
		this.smoothing = smoothing;
	}

	public final boolean isSmoothing() {
		return smoothing;
	}

	public final SeriesViewState getDataset() {
		return dataset;
	}

	public final ImageViewState getDisplayParameters() {
		// Returns the per-image state for the current image, or the shared ImageViewState.DEFAULT
		// when no image is available. Every zoom, pan, flip and shift accessor goes through this.
		return isImageAvailable() ? dataset.getImage( getImageId() ) : ImageViewState.DEFAULT;
	}

	public final DatasetSeries getSeries() {
		return dataset.series;
	}

	public final DatasetSeries getSeriesOrEmpty() {
		return isImageAvailable() ? getSeries().resolveSeries( getImageId() ) : DefaultSearchConfig.getInstance();
	}

	public final AnnotationSet getAnnotations() {
		return annotations;
	}

	public final void setSize( final Dimension size ) {
		// Refreshes only when geometry.fitsIn reports true for the new size.
		if( geometry.fitsIn( size ) ) {
			refresh();
		}
	}

	public final Dimension getPanelSize() {
		return geometry.getViewportSize();
	}

	public final double getScreenAspectRatio() {
		return getDisplayParameters().cutoff;
	}

	public final void setZoomLevel( final double aspectRatio ) {
		getDisplayParameters().setCutoff( aspectRatio );
	}

	public final ImageViewTransform getGeometry() {
		return geometry;
	}

	public final ImageSlice getImageBounds() {
		return isImageAvailable() ? getSeries().getImageState( getImageId() ) : NullFrame.getInstance();
	}

	private ImageScaleStore getScaleStore() {
		return isImageAvailable() ? getSeriesOrEmpty().wrappedSource : NullCalibrator.getInstance();
	}

	public final boolean hasModalityRescale() {
		return isImageAvailable() ? getScaleStore().hasScale( getCurrentImageId() ) : false;
	}

	public final double getRescaleSlope() {
		// Falls back to a slope of 1, which leaves values unscaled, when there is no image.
		return isImageAvailable() ? getScaleStore().getScale( getCurrentImageId() ) : 1;
	}

	public final void setRescaleSlope( final double scale ) {
		if( isImageAvailable() ) {
			getScaleStore().setScale( getCurrentImageId(), scale );
		}
	}

	public final FrameBuffer getViewState() {
		if( !isImageAvailable() ) {
			return FrameBuffer.DEFAULT;
		}
		final DatasetSeries series = getSeries();
		final ImageId imageId = getImageId();
		// The series and image id are both resolved before the stats are read. This ensures they
		// come from the series that holds the calibration for this image.
		final DatasetSeries seriesWithCalibration = series.resolveSeries( imageId );
		final ImageId currentImageId = series.resolveImageId( imageId );

		return seriesWithCalibration.getImageStats( currentImageId );
	}

	private ViewState computeViewportPosition() {
		final ImageSlice frame = getImageBounds();
		final Point2D.Double position = new Point2D.Double( frame.getWidth() / 2, frame.getHeight() / 2 );
		return new ViewState( frame.getFrame(), geometry.toImageSpace( position ) );
	}

	public final StackPosition getStackPosition() {
		// Recomputed on each call from the loader's current position plus stackOffset.
		return dataset.loader.getScale().offsetBy( stackOffset );
	}

	public final ImageId getImageId() {
		return dataset.getContext().getImage( getStackPosition() );
	}

	public final ImageId getCurrentImageId() {
		return getSeries().resolveImageId( getImageId() );
	}

	public final int getStackOffset() {
		return stackOffset;
	}

	public final int getSubsampleFactor() {
		// Without fit-to-window, no subsampling is done.
		if( !fitToWindow ) {
			return 1;
		}
		final ImageSlice rect = getImageBounds();
		final double imageDensity = rect.getWidth() * rect.getHeight() / PIXEL_AREA_DIVISOR;
		// Takes the square root of area over 65536. A 512x512 image gives 4, so the factor is 2,
		// and 1024x1024 gives 16, so 4. Anything under 256x256 rounds down to 0 and is raised to
		// 1.
		final int subsample = (int)Math.sqrt( imageDensity );
		return subsample < 1 ? 1 : subsample;
	}

	public final void setFitToWindow( final boolean fitToWindow ) {
		this.fitToWindow = fitToWindow;
	}

	public final BoundedPlane getRenderLayers() {
		return getImageBounds().getPixelSpacing();
	}

	public final boolean isRenderNeeded() {
		updateRenderer();
		return renderer.isDisplayingImage();
	}

	public final void flushRenderer() {
		renderer.previousImage();
	}

	public final double getPixelScale() {
		final Point2D offset = geometry.toScenePoint( new Point2D.Double( 0, 0 ) );
		final Point2D sidewaysOffset = geometry.toScenePoint( new Point2D.Double( 1, 0 ) );
		final Point2D lengthwaysOffset = geometry.toScenePoint( new Point2D.Double( 0, 1 ) );

		// Maps one image step along x and one along y into the scene and takes the geometric mean
		// of their lengths. For example, steps of 2 and 3 give sqrt(6), about 2.45.
		return Math.sqrt( sidewaysOffset.distance( offset ) * lengthwaysOffset.distance( offset ) );
	}

	public final void setZoomToScale( final double targetScale ) {
		// Rescales the current zoom by target over current pixel scale. With zoom 1, pixel scale 2
		// and target 4, this sets zoom 2. That lands on the target when pixel scale grows in
		// proportion to zoom.
		setZoom( targetScale * getZoom() / getPixelScale() );
	}

	public final double getFitZoom() {
		final ImageSlice frame = getImageBounds();
		// Divides the pixel scale by the geometric mean of the image's x and y spacing.
		return getPixelScale() / Math.sqrt( frame.getXSpacing() * frame.getYSpacing() );
	}

	public final void setZoomToFit( final double fitSize ) {
		// Uses the same ratio method as setZoomToScale, but measured against getFitZoom.
		setZoom( fitSize * getZoom() / getFitZoom() );
	}

	public final double getZoom() {
		return getDisplayParameters().scale;
	}

	public final void setZoom( final double scale ) {
		getDisplayParameters().setScale( scale );
	}

	public final void pan( final double dx, final double dy ) {
		getDisplayParameters().setPan( dx, dy );
	}

	public final double getWindowWidth() {
		// Reads panX from the display parameters, not the panX field of this view. getWindowCentre
		// does the same with panY.
		return getDisplayParameters().panX;
	}

	public final double getWindowCentre() {
		return getDisplayParameters().panY;
	}

	public final void zoomIn() {
		renderer.zoomIn();
	}

	public final void zoomOut() {
		renderer.zoomOut();
	}

	public final void nextImage() {
		renderer.nextImage();
	}

	public final void toggleInverted() {
		setInverted( !isInverted() );
	}

	public final void toggleFlipped() {
		setFlipped( !isFlipped() );
	}

	/** The display parameters keep a horizontal flip as inverted and a vertical one as flipped. */
	public final void flipVertical() {
		toggleFlipped();
	}

	public final boolean isInverted() {
		return getDisplayParameters().inverted;
	}

	public final boolean isFlipped() {
		return getDisplayParameters().flipped;
	}

	private void setInverted( final boolean inverted ) {
		getDisplayParameters().setInverted( inverted );
	}

	private void setFlipped( final boolean flipped ) {
		getDisplayParameters().setFlipped( flipped );
	}

	private void setWindowLevelShift( final double medianGreyIncrement ) {
		getDisplayParameters().setRotation( medianGreyIncrement );
	}

	public final void adjustWindowLevel( final double deltaRotation ) {
		// Adds the delta to the stored rotation value. For example, 10 plus 5 stores 15.
		final double newRotation = getWindowLevelShift() + deltaRotation;
		setWindowLevelShift( newRotation );
	}

	public final double getWindowLevelShift() {
		return getDisplayParameters().rotation;
	}

	public final double getPanX() {
		return panX;
	}

	public final void setPanX( final double x ) {
		panX = x;
	}

	public final double getPanY() {
		return panY;
	}

	public final void setPanY( final double y ) {
		panY = y;
	}

	public final boolean isOverlayVisible() {
		return overlayVisible;
	}

	public final void setOverlayVisible( final boolean somethingVisible ) {
		overlayVisible = somethingVisible;
	}

	public final void resetRenderer() {
		// The old renderer is told scrollUp before a fresh DefaultRenderer replaces it.
		// setRenderer swaps renderers without that call.
		renderer.scrollUp();
		renderer = new DefaultRenderer();
	}

	/** Puts the view back to its defaults: unzoomed, centred, unturned, not inverted or flipped. */
	public final void resetState() {
		final ImageViewState displayParameters = getDisplayParameters();
		displayParameters.setInverted( false );
		displayParameters.setFlipped( false );
		displayParameters.setRotation( 0 );
		displayParameters.setScale( 1 );
		displayParameters.setPan( 0, 0 );
		// The view-level pan, rotation and autoFit fields are reset as well, since they are not
		// part of the display parameters.
		panX = 0;
		panY = 0;
		rotation = 0;
		autoFit = true;
		refresh();
	}

	/** Fast drag: images are drawn without interpolation while they are dragged. */
	public final void enableFastDragMode() {
		setSmoothing( false );
	}

	public final void disableFastDragMode() {
		setSmoothing( true );
	}

	/** The scale rulers are only shown over an image. */
	public final boolean isScaleVisible() {
		return isImageAvailable();
	}

	/** Window and level can only be changed while an image is shown. */
	public final boolean isWindowLevelAllowed() {
		return isImageAvailable();
	}

	public final void setAutoFit( final boolean autoFit ) {
		this.autoFit = autoFit;
	}

	public final int getRotation() {
		return rotation;
	}

	public final void setRotation( final int rotation ) {
		this.rotation = rotation;
	}

	public final Rectangle getViewportRect() {
		return viewport;
	}

	public final void dump( final PrintStream output, final int indentation ) {

		final String indent = StringPad.getIndentSpaces( indentation );

		output.println( indent + this + " identity hash: " + Integer.toHexString( System.identityHashCode( this ) ) );

		output.println( indent + "DisplayedDataset: " + this.dataset );
		output.println( indent + "Stack position offset: " + this.stackOffset );
		output.println( indent + "Has valid image: " + isImageAvailable() );
		output.println( indent + "Colourmap: " + getDisplayParameters().windowState );
		output.println( indent + "Panel size: " + getPanelSize() );
		output.println( indent + "Screen aspect ratio: " + getScreenAspectRatio() );
		output.println( indent + "Relative zoom: " + getZoom() );

		// Nested state is printed one indentation level deeper.
		this.annotations.dumpState( output, indentation + 1 );

		renderer.dumpState( output, indentation + 1 );
	}

	public final void clearRenderState() {
		renderer.scrollDown();
	}

	public final ViewTransform getRenderResult() {
		updateRenderer();
		return renderer.getCurrentModel();
	}

	public final boolean isEmpty() {
		// True when the series reports isLoadable. isImageAvailable requires the opposite, so
		// paint's second branch covers a loadable series that has no image yet.
		return getSeries().isLoadable();
	}

	public final boolean isImageAvailable() {
		final DatasetSeries series = getSeries();
		// All four conditions must hold: the series is not empty, it is not loadable, the dataset
		// is visible, and the computed stack position lies inside the dataset context.
		return !series.isEmpty() && !series.isLoadable() && this.dataset.visible
				&& this.dataset.getContext().isValidPosition( getStackPosition() );
	}

	public final void paint( final Graphics2D renderer, final Dimension size, final Rectangle viewport, final boolean annotationsEnabled,
			final boolean rulersEnabled ) {

		// The viewport is stored before rendering because paintRulers reads it. render repeats
		// setSize and updateRenderer on its own.
		setSize( size );
		updateRenderer();
		this.viewport = viewport;

		try {
			render( renderer, size );
		}
		catch( final OutOfMemoryError mem ) {
			DebugLog.exception( "Out of memory trying to render " + this, mem );
		}
		// overlay is used here without a null check, so one must be set before paint is called.
		overlay.applyFont( renderer, this.smoothing );
		GuiUtilities.setAntialiasing( renderer, true );
		renderer.setStroke( new BasicStroke( LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER ) );

		// Rulers and tools appear only over an image. With no image and a loadable series, the
		// overlay alone is painted with annotations forced on.
		if( isImageAvailable() ) {
			
			if( rulersEnabled ) {
				paintRulers( renderer );
			}
			annotations.paintTools( renderer );
			
			this.overlay.paint( renderer, annotationsEnabled );
		}
		else if( isEmpty() ) {
			this.overlay.paint( renderer, true );
		}
	}

	private void paintRulers( final Graphics2D renderer ) {
		final Color c = overlay.settings.getForegroundColor();
		// The rulers are created once on first use. Their colour, margin and size are updated on
		// every paint.
		if( horizontalRuler == null ) {
			horizontalRuler = new ScaleRulerOverlay( ScaleRuler.Axis.HORIZONTAL, c, RULER_THICKNESS );
		}
		if( verticalRuler == null ) {
			verticalRuler = new ScaleRulerOverlay( ScaleRuler.Axis.VERTICAL, c, RULER_THICKNESS );
		}
		// The horizontal ruler sits that far above the bottom of the viewport, as placed by the
		// overlay at offset 1.1. The vertical ruler takes its margin from the overlay's left
		// position at 0.7.
		final double hRulerYPosition = viewport.getHeight() - overlay.getBottomY( HORIZONTAL_RULER_OFFSET );
		horizontalRuler.setMargin( (int)Math.round( hRulerYPosition ) );
		horizontalRuler.setColor( c );
		final Dimension dim = new Dimension( viewport.width, viewport.height );
		horizontalRuler.size = dim;
		horizontalRuler.paint( renderer, geometry );

		final double xPos = overlay.getLeftX( VERTICAL_RULER_POSITION );
		verticalRuler.setMargin( (int)Math.round( xPos ) );
		verticalRuler.setColor( c );
		verticalRuler.size = dim;
		verticalRuler.paint( renderer, geometry );
	}

	public final void render( final Graphics2D screen, final Dimension panelSize ) {

		setSize( panelSize );
		updateRenderer();

		// On a raster screen the renderer paints overlays. On any other device type, such as a
		// printer or image buffer, it paints annotations instead.
		final boolean reallyScreen = screen.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_RASTER_SCREEN;
		if( reallyScreen ) {
			this.renderer.paintOverlays( screen, panelSize );
		}
		else {
			this.renderer.paintAnnotations( screen, panelSize );
		}
		markRendered();
	}

	private void markRendered() {
		if( !isImageAvailable() ) {
			return;
		}
		final FrameBuffer state = getSeries().getImageStats( getImageId() );
		if( state == null ) {
			return;
		}
		// The DISPLAYED flag is set at most once, only when autoFit is on and the overlay is
		// visible. updateLoadedState then runs after it is set.
		if( state.getStatistics().getFlag( ImageFlag.DISPLAYED ) || !this.autoFit ) {
			return;
		}
		if( this.overlayVisible ) {
			state.getStatistics().setFlag( ImageFlag.DISPLAYED, true );
			getSeries().updateLoadedState();
		}
	}

	public final String toString() {
		return getClass().getName() + "@" + this.hashCode() + ": seriesUid [" + getSeries().getSeriesHeader().getSeriesInstanceUid()
				+ "]  volumeIndex [" + getSeries().getCurrentIndex() + "]  imageId [" + this.getImageId() + "]";
	}

}
