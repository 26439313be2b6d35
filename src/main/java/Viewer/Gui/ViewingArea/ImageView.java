/*
 * A Swing panel that shows one image of a series in a viewing area. It surrounds a drawable
 * content component with mouse, key and focus handlers, border highlighting, optional north, south
 * and east panels, a cached HTML tooltip and single-page printing. Nearly all state is reached
 * through the SeriesSlot host: the viewport model, the annotation layer and the tool description
 * all come from it, so the host must be set (the constructor does this through setHost) before any
 * accessor runs. A static map of weak references lets an identity hash code be turned back into a
 * live view; each view is registered at the end of construction and removed in finalize.
 */
package Viewer.Gui.ViewingArea;

import GuiUtilities.Util.GuiUtilities;

import MelvaVo.ViewerOverlay;
import MelvaVo.AnnotationSet;
import MelvaVo.Annotation;
import MelvaVo.AbstractDropListener;
import MelvaVo.AbstractViewerLayout;
import MelvaVo.BaseViewerFrame;
import MelvaVo.ComponentEventObject;
import MelvaVo.DatasetSeries;
import MelvaVo.DicomSeries;
import MelvaVo.FunctionKeyHandler;
import MelvaVo.ViewPairOverlay;
import MelvaVo.ImageDragSourceBase;
import MelvaVo.ViewingArea;
import MelvaVo.ImageViewSelectedEvent;
import MelvaVo.ImageOverlay;
import MelvaVo.ImagePanel;
import MelvaVo.ImagePrefetcher;
import MelvaVo.ImageViewChangedEvent;
import MelvaVo.ImageViewMouseHandler;
import MelvaVo.ImageViewPairAction;
import MelvaVo.ImageViewState;
import MelvaVo.SeriesLayoutManager;
import MelvaVo.MarkupToolSelectionEvent;
import MelvaVo.PaintSurface;
import MelvaVo.PrintHelper;
import MelvaVo.SeriesSlot;
import MelvaVo.SeriesView;
import MelvaVo.SeriesViewDescription;
import MelvaVo.SeriesViewState;
import MelvaVo.SliceSliderPanel;
import MelvaVo.SouthPanel;
import MelvaVo.StackPosition;
import MelvaVo.StudyKey;
import MelvaVo.StudyRelation;
import MelvaVo.ToolChangeListener;
import MelvaVo.PointLocator;
import MelvaVo.ViewKind;
import MelvaVo.ViewerEvent;
import MelvaVo.ImageNavigator;
import MelvaVo.ViewerWindow;
import MelvaVo.ViewTool;
import MelvaVo.ViewportModel;
import MelvaVo.AnnotationLayer;
import MelvaVo.ViewingModel;
import MelvaVo.ViewOverlay;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.CodeInstrumenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ImageView extends JPanel implements Printable {

	/**
	 * Length of the temporary border that flashActiveBorder shows, in milliseconds.
	 */
	private static final int FLASH_DURATION_MS = 500;

	/**
	 * A 1-pixel dark gray line outside a 3-pixel black line, 4 pixels on each side. Its insets
	 * also size the preferred size, even for views that show no border at all.
	 */
	private static final Border DEFAULT_BORDER =
		new CompoundBorder(
			BorderFactory.createLineBorder(Color.DARK_GRAY, 1),
			BorderFactory.createLineBorder(Color.BLACK, 3));

	/**
	 * FOCUS_BORDER is 4 pixels, as thick as DEFAULT_BORDER, so selecting a view does not shift the
	 * image; the 10-pixel FLASH_BORDER does shrink the paint area while it is shown.
	 */
	private static final Border FOCUS_BORDER = BorderFactory.createLineBorder(Color.ORANGE, 4);
	private static final Border FLASH_BORDER = BorderFactory.createLineBorder(Color.ORANGE, 10);

	/**
	 * Shared by all views and used only to format the study date in the tooltip, year first, to
	 * the minute.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	/**
	 * Slot that owns this view's per-series state; replaced only through setHost, which rebuilds
	 * everything that hangs off it.
	 */
	private SeriesSlot host;
	/**
	 * Changed only by setSelected; setHost resets it to false.
	 */
	public boolean selected;
	public final SeriesView presentation;
	private final AbstractViewerLayout factory;
	private final PointLocator tooltipLocator;
	/**
	 * Set when refreshIfShowing asks for a full repaint and cleared at the start of paintContents
	 * and in setHost, so several refresh calls before one paint collapse into a single repaint.
	 */
	public boolean repaintPending;
	/**
	 * Starts as the no-op instrumenter, so paintContents can call enter and leave without a null
	 * check.
	 */
	public CodeInstrumenter instrumenter = CodeInstrumenter.NULL_INSTRUMENTER;

	/**
	 * Built by the factory for this view; setActivationEnabled switches its dragging on and off.
	 */
	private final ImageDragSourceBase activator;
	private AbstractDropListener display;
	/**
	 * First of the two key listeners that rebindKeyListeners installs; comes from getInputHandler
	 * in setHost or from setKeyListener.
	 */
	private KeyListener keyListener;

	/**
	 * The three side components are null while hidden; their current sizes are added to the paint
	 * insets when present.
	 */
	public SouthPanel southPanel;
	private SliceSliderPanel eastPanel;
	private JComponent northComponent;

	// Live views keyed by their identity hash code; weak so views can still be collected.
	private static HashMap<Integer, WeakReference<ImageView>> instances = new HashMap<>();
	/**
	 * Drawable surface built by the factory; its component, when there is one, fills the CENTER of
	 * the layout.
	 */
	private final PaintSurface contentHolder;
	/**
	 * Tooltip HTML and the dataset index it was built for; a null text forces a rebuild.
	 */
	private String cachedToolTip;
	private int cachedToolTipIndex;

	/**
	 * The timer from the previous flash is handed back to setTemporaryBorder on each flash and
	 * replaced by the one it returns.
	 */
	private Timer borderTimer;

	/**
	 * HashMap.put replaces any earlier entry under the same identity hash code, so a later view
	 * with an equal code takes over that key.
	 */
	public static synchronized void register(ImageView view) {
		instances.put(System.identityHashCode(view), new WeakReference<>(view));
	}

	/**
	 * Returns null both when the code was never registered and when the view has already been
	 * garbage collected.
	 */
	public static synchronized ImageView findView(int identityHashCode) {
		WeakReference<ImageView> ref = instances.get(identityHashCode);

		if (ref == null) {
			return null;
		}
		return ref.get();
	}

	/**
	 * Removes by hash code alone, so whichever view currently holds that key loses its entry.
	 */
	public static synchronized void unregister(ImageView view) {
		instances.remove(System.identityHashCode(view));
	}

	/**
	 * The factory methods are handed this view before its fields are all set, and setHost runs
	 * only after contentHolder exists. The mouse handler is added to both the panel and the
	 * content component because the content component covers the CENTER region and receives the
	 * events there.
	 */
	public ImageView(
		AbstractViewerLayout factory, SeriesView presentation, ViewingModel viewingModel, PointLocator tooltipLocator
	,	SeriesSlot host) {

		super(new BorderLayout());

		setBackground(Color.BLACK);
		this.factory = factory;
		this.presentation = presentation;
		this.tooltipLocator = tooltipLocator;
		activator = this.factory.createAnnotationLayer(this);
		this.factory.createPresentation(this);
		contentHolder = this.factory.createDrawable(this);

		Component component;
		// The content component is made unfocusable so keyboard focus stays on the panel, where
		// rebindKeyListeners puts the key listeners.
		if ((component = contentHolder.getComponent()) != null) {
			add(component, BorderLayout.CENTER);
			component.setFocusable(false);
		}
		setHost(host);

		// Without a viewing model no ImageViewMouseHandler is installed, and the view only reacts
		// to presses through the adapter below.
		if (viewingModel != null) {
			ImageViewMouseHandler mouseHandler = new ImageViewMouseHandler(this, viewingModel);
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);
			addMouseWheelListener(mouseHandler);

			if (component != null) {
				component.addMouseListener(mouseHandler);
				component.addMouseMotionListener(mouseHandler);
				component.addMouseWheelListener(mouseHandler);
			}
		}
		// When focus leaves, the annotation set redraws this view.
		addFocusListener(
			new FocusAdapter() {
				@Override public void focusLost(FocusEvent event) {
					getDisplayState().annotations.refreshView(ImageView.this);
				}
			});
		// Any press on the panel is forwarded to the frame as an event whose source is the pressed
		// component.
		addMouseListener(
			new MouseAdapter() {
				@Override public void mousePressed(MouseEvent event) {
					getCurrentState().fireEvent(new ComponentEventObject((Component) event.getSource()));
				}
			});
		register(this);
	}

	public final void setInstrumenter(CodeInstrumenter instrumenter) {
		this.instrumenter = instrumenter;
	}

	/**
	 * Resets the renderer of the outgoing host's series, then rebuilds the state that depends on
	 * the new host in order: annotation layer, reset viewport, preferred size, renderer, overlay,
	 * key listeners, border, drag state, tooltip cache and tool listener. The overlay and getTools
	 * both read from the new host, so the host must be assigned first.
	 */
	public final void setHost(SeriesSlot host) {
		if (this.host != null) {
			this.host.getSeries().resetRenderer();
		}
		this.host = host;
		selected = false;
		repaintPending = false;
		attachListener(new AnnotationLayer(this));
		ViewportModel state;
		(state = getDisplayState()).resetState();
		updatePreferredSize();
		state.renderer = AbstractViewerLayout.createSelector(state);
		// The overlay gets the orientation flag from the tool description, whether the series
		// belongs to a prior study, and the study relation from computeRenderMode.
		state.overlay =
			new ImageOverlay(
				state,
				factory.createTextOverlayProvider(),
				getTools().isShowOrientation(),
				isImageInRange(),
				computeRenderMode());
		// Reads the controller's pending request through getCurrentState, so the presentation must
		// already sit in a frame.
		keyListener = getInputHandler();
		attachDataSource();
		updateBorder();
		rebindKeyListeners();
		// Dragging is enabled exactly when the factory reports that it is synced.
		setActivationEnabled(factory.isSynced());
		clearToolTipText();
		getDisplayModel().toolListener = createEventHandler();
	}

	/**
	 * Markers of the annotation layer held by the host, as a raw List.
	 */
	public final List getDrawables() {
		return getListener().getMarkers();
	}

	/**
	 * Classifies this series' study against the frame's current layout key. It returns current
	 * when the frame is not a ViewerWindow, when there is no metadata, or when the order filter
	 * matches. Otherwise it returns differentPatient when patient IDs differ, newAccession when
	 * the patient matches but the accession differs, and other when both match.
	 */
	private StudyRelation computeRenderMode() {
		BaseViewerFrame frame;
		if (!((frame = presentation.parentPanel.context) instanceof ViewerWindow)
			|| presentation.getDatasetMetadata() == null) {
			return StudyRelation.current;
		}
		ViewerWindow viewer;
		StudyKey currentKey = (viewer = (ViewerWindow) frame).layoutManager.currentLayoutKey;
		StudyKey key = new StudyKey(presentation.getDatasetMetadata().header);
		if (ImageNavigator.matchesOrderFilter(viewer.layoutManager, key, currentKey)) {
			return StudyRelation.current;
		}
		if (!currentKey.samePatientId(key)) {
			return StudyRelation.differentPatient;
		}
		if (!currentKey.sameAccessionNumber(key)) {
			return StudyRelation.newAccession;
		} else {
			return StudyRelation.other;
		}
	}

	/**
	 * True only when this view's parent panel is, by reference, the frame's main image area; views
	 * placed elsewhere get false and print as ThumbnailImageView.
	 */
	public final boolean isActiveView() {
		if (getActiveState() == getPresentationState()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null-safe route to the frame's image area: null if the view has no parent panel or the panel
	 * has no frame.
	 */
	private ViewingArea getActiveState() {
		ViewingArea grid;
		if ((grid = getPresentationState()) == null) {
			return null;
		}
		BaseViewerFrame frame;
		if ((frame = grid.context) == null) {
			return null;
		} else {
			return frame.imageArea;
		}
	}

	private ViewingArea getPresentationState() {
		SeriesView seriesView;
		if ((seriesView = presentation) == null) {
			return null;
		} else {
			return seriesView.parentPanel;
		}
	}

	/**
	 * True only inside a ViewerWindow whose layout manager marks this series' study as a prior
	 * study; false when there is no series.
	 */
	private boolean isImageInRange() {
		BaseViewerFrame frame;
		if ((frame = presentation.parentPanel.context) == null
			|| !(frame instanceof ViewerWindow)) {
			return false;
		}
		SeriesLayoutManager layoutManager = ((ViewerWindow) frame).layoutManager;
		DicomSeries series;
		if ((series = getDataset().datasetSeries) == null) {
			return false;
		}
		return layoutManager.isPriorStudy(series.study);
	}

	/**
	 * Unlike getActiveState this is not null-checked; it assumes the presentation already sits in
	 * a frame.
	 */
	public final BaseViewerFrame getCurrentState() {
		return presentation.parentPanel.context;
	}

	public final SeriesView getPresentation() {
		return presentation;
	}

	public final AnnotationSet getDisplayModel() {
		return getDisplayState().annotations;
	}

	/**
	 * Width of the image state for the current image id of the host's series.
	 */
	public final double getImageWidth() {
		return getDisplayState().getSeries().getImageState(getDisplayState().getImageId()).getWidth();
	}

	/**
	 * Every display accessor below goes through host, so they all reflect whichever slot setHost
	 * installed last.
	 */
	public final ViewportModel getDisplayState() {
		return host.getSeries();
	}

	public final SeriesViewState getZoomState() {
		return getDisplayState().dataset;
	}

	public final ImageViewState getRenderContext() {
		return getDisplayState().getDisplayParameters();
	}

	public final DatasetSeries getDataset() {
		if (presentation == null) {
			return null;
		}
		return presentation.getSeriesData();
	}

	/** Named getLayout in the callers, which clashes with Container.getLayout. */
	public final StackPosition getStackPosition() {
		return getDisplayState().getStackPosition();
	}

	public final ImageId getCurrentImageId() {
		return getDisplayState().getImageId();
	}

	/**
	 * Returns null while the current image is unavailable; otherwise the dataset resolves the id.
	 */
	public final ImageId getImageIdIfLoaded() {
		if (getDisplayState().isImageAvailable()) {
			ImageId id = getDisplayState().getImageId();
			return getDataset().resolveImageId(id);
		}
		return null;
	}

	/**
	 * The frame index is stored in the host slot, not in this view.
	 */
	public final int getFrameIndex() {
		return host.getIndex();
	}

	public final void setFrameIndex(int val) {
		host.setIndex(val);
	}

	/**
	 * Image bounds plus DEFAULT_BORDER insets. For example, a 512 by 512 image gives 520 by 520,
	 * whether or not a border is currently set.
	 */
	private void updatePreferredSize() {
		Insets insets = DEFAULT_BORDER.getBorderInsets(this);
		int width = getDisplayState().getImageBounds().getWidth();
		int height = getDisplayState().getImageBounds().getHeight();
		setPreferredSize(
			new Dimension(
				width + insets.left + insets.right,
				height + insets.top + insets.bottom));
	}

	/**
	 * Does nothing while the view is off screen. A full repaint is requested at most once until
	 * the next paint; when no full render is needed, only the annotation layer's hit rectangles
	 * are repainted.
	 */
	public final void refreshIfShowing() {
		if (!isShowing()) {
			return;
		}
		updatePreferredSize();

		if (!repaintPending && isReadyToRender()) {
			if (getDisplayState().isRenderNeeded()) {
				repaintPending = true;
				repaint();
			} else {
				List<Rectangle> rects = getListener().getHitRectangles();

				for (Rectangle r : rects) {
					repaint(r);
				}
			}
		}
	}

	public final boolean isRepaintPending() {
		return repaintPending;
	}

	/**
	 * While the parent panel is ready, only the view whose frame index equals the presentation's
	 * imageIndex renders; while it is not ready, every view may render.
	 */
	public final boolean isReadyToRender() {
		if (presentation.parentPanel.ready) {
			return getFrameIndex() == presentation.imageIndex;
		} else {
			return true;
		}
	}

	public final ImageOverlay getOverlayPainter() {
		return getDisplayState().overlay;
	}

	public final void setPan(double x, double y) {
		getDisplayState().pan(x, y);
	}

	/**
	 * Ignored for views that are not in the active image area. Selecting always asks for focus,
	 * but the selection event and the border change happen only when the value actually changes;
	 * deselecting fires no event.
	 */
	public final void setSelected(boolean selected) {
		if (!isActiveView()) {
			return;
		}
		boolean stateChanged = this.selected != selected;
		this.selected = selected;
		if (this.selected) {
			requestFocusInWindow();

			if (stateChanged) {
				getCurrentState().fireEvent(new ImageViewSelectedEvent(this));
			}
		}
		if (stateChanged) {
			updateBorder();
		}
	}

	public final boolean isSelected() {
		return selected;
	}

	/**
	 * No-op when no image is available; otherwise it requests the current image id from the
	 * dataset again, flushes the renderer and repaints.
	 */
	public final void removeImage() {
		if (!getDisplayState().isImageAvailable()) {
			return;
		}
		getDataset().requestImage(getDisplayState().getImageId());
		getDisplayState().flushRenderer();
		repaint();
	}

	/**
	 * zoomIn passes its argument to setZoom and zoomOut to setZoomToScale; both then notify the
	 * frame with an ImageViewChangedEvent.
	 */
	public final void zoomIn(double factor) {
		getDisplayState().setZoom(factor);
		getCurrentState().fireEvent(new ImageViewChangedEvent(this));
	}

	public final void zoomOut(double scale) {
		getDisplayState().setZoomToScale(scale);
		getCurrentState().fireEvent(new ImageViewChangedEvent(this));
	}

	/**
	 * Smoothing is turned off while the tools are in fast-drag mode and on otherwise.
	 */
	public final void toggleInteractionMode() {
		if (getTools().isFastDrag()) getDisplayState().setSmoothing(false);
		else getDisplayState().setSmoothing(true);
	}

	public final void reset() {
		getDisplayState().resetState();
	}

	/**
	 * Returns null when the superclass has no graphics (the component is not displayable);
	 * otherwise the overlay font is applied using the current smoothing setting.
	 */
	@Override public Graphics getGraphics() {
		Graphics2D g;
		if ((g = (Graphics2D) super.getGraphics()) != null) {
			getOverlayPainter().applyFont(g, getDisplayState().smoothing);
		}
		return g;
	}

	/**
	 * Active views show FOCUS_BORDER when selected and DEFAULT_BORDER otherwise; other views get
	 * no border.
	 */
	private void updateBorder() {
		if (isActiveView()) {
			setBorder(selected ? FOCUS_BORDER : DEFAULT_BORDER);
		} else {
			setBorder(null);
		}
	}

	/**
	 * Delegates all painting to the content holder after a short yield; super.paintComponent is
	 * not called, so the background is not filled here.
	 */
	@Override public void paintComponent(Graphics g) {
		yieldThread();
		contentHolder.paint((Graphics2D) g);
	}

	/**
	 * Clears repaintPending first, so a refresh that arrives while painting can schedule another
	 * repaint. If the image is unavailable and the state is not empty, only a black fill is drawn;
	 * otherwise the viewport paints at the content component's size (or the panel's size without
	 * one) and the annotation layer draws on top.
	 */
	public final void paintContents(Graphics2D g) {
		instrumenter.enter();
		repaintPending = false;
		Rectangle rect = getPaintBounds();

		if (!getDisplayState().isImageAvailable() && !getDisplayState().isEmpty()) {
			g.setColor(Color.BLACK);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		} else {
			Component component;
			Dimension size =
				(component = contentHolder.getComponent()) == null
					? getSize()
					: component.getSize();

			getDisplayState().paint(
				g, size, rect, presentation.isPresentedIn(), presentation.parentPanel.isInteractive());

			getListener().draw(g);
		}
		instrumenter.leave();
	}

	/**
	 * Keeps the viewport size equal to the full panel bounds every time the panel is moved or
	 * resized.
	 */
	@Override public void reshape(int x, int y, int width, int height) {
		super.reshape(x, y, width, height);
		getDisplayState().setSize(new Dimension(width, height));
	}

	/**
	 * Adds the sizes of the visible side components to the border insets. For example, with
	 * DEFAULT_BORDER and a 30-pixel south panel the bottom inset becomes 34.
	 */
	public final Insets getPaintInsets() {
		Insets insets = getInsets();

		if (southPanel != null) {
			insets.bottom += southPanel.getHeight();
		}
		if (eastPanel != null) {
			insets.right += eastPanel.getWidth();
		}
		if (northComponent != null) {
			insets.top += northComponent.getHeight();
		}
		return insets;
	}

	/**
	 * The panel minus the paint insets. For example, a 520 by 520 panel with DEFAULT_BORDER and no
	 * side panels gives (4, 4, 512, 512); adding a 30-pixel south panel makes the height 482.
	 */
	private Rectangle getPaintBounds() {
		Insets insets = getPaintInsets();
		return new Rectangle(
			insets.left,
			insets.top,
			getWidth() - insets.right - insets.left,
			getHeight() - insets.bottom - insets.top);
	}

	/**
	 * Shows the given border for durationMs; the callback then restores the normal border for the
	 * current selection state.
	 */
	private void flashBorder(final Border border, int durationMs) {
		Runnable callback =
			new Runnable() {
				@Override public void run() {
					ImageView.updateBorderOf(ImageView.this);
				}
			};
		borderTimer = GuiUtilities.setTemporaryBorder(this, borderTimer, border, durationMs, callback);
	}

	// Briefly gives up the processor before painting.
	public static void yieldThread() {
		// Sleeps for zero milliseconds and one nanosecond; an interrupt during the sleep is
		// ignored.
		try {
			Thread.sleep(0, 1);
		} catch (InterruptedException ex) {
		}
	}

	public final void resetRenderState() {
		getDisplayState().resetRenderer();
	}

	/**
	 * Gives for example ImageView[2,0]: the selection hint (or unknown without a presentation),
	 * then the frame index (empty without a host).
	 */
	@Override public String toString() {
		String typeName = isActiveView() ? "ImageView" : "ThumbnailImageView";
		String frameIndex = presentation == null ? "unknown" : Integer.toString(presentation.selectedIndexHint);
		String imageIndex = (host == null) ? "" : Integer.toString(getFrameIndex());
		return new StringBuffer()
		.append(typeName)
		.append("[")
		.append(frameIndex)
		.append(",")
		.append(imageIndex)
		.append("]")
		.toString();
	}

	public final void enableActivation() {
		activator.enableDrag();
	}

	public final void disableActivation() {
		activator.disableDrag();
	}

	/**
	 * Passing true enables dragging on the activator; passing false disables it.
	 */
	public final void setActivationEnabled(boolean enabled) {
		if (enabled) {
			enableActivation();
		} else {
			disableActivation();
		}
	}

	/**
	 * Removes every key listener first, so repeated calls do not stack handlers. It then adds the
	 * current keyListener and a new function-key handler built for the dataset's modality.
	 */
	private void rebindKeyListeners() {
		Modality modality = getDataset().getModality();
		FunctionKeyHandler keyHandler = new FunctionKeyHandler(modality, this);

		KeyListener[] keyListeners = getKeyListeners();

		for (int i=0; i<keyListeners.length; i++) {
			removeKeyListener(keyListeners[i]);
		}

		addKeyListener(keyListener);
		addKeyListener(keyHandler);
	}

	/**
	 * The controller's pending request is what gets used as this view's key listener.
	 */
	public final ViewerEvent getInputHandler() {
		return getCurrentState().mainController.pendingRequest;
	}

	public final void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
		rebindKeyListeners();
	}

	/**
	 * With no locator, null lets Swing choose the tooltip position.
	 */
	@Override public Point getToolTipLocation(MouseEvent event) {
		if (tooltipLocator == null) {
			return null;
		} else {
			return tooltipLocator.locate(this);
		}
	}

	/**
	 * Asks the presentation's prefetcher for this view, if it has one, to update what it
	 * prefetches.
	 */
	public final void attachDataSource() {
		ImagePrefetcher prefetcher;

		if ((prefetcher = presentation.getHolderOf(this)) != null) {
			prefetcher.updatePrefetch();
		}
	}

	public final void flashActiveBorder() {
		flashBorder(FLASH_BORDER, FLASH_DURATION_MS);
	}

	/**
	 * Only page 0 exists; the whole component is painted into the graphics that PrintHelper
	 * prepares for the session and page format.
	 */
	@Override public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex != 0) {
			return Printable.NO_SUCH_PAGE;
		}
		paintAll(PrintHelper.printPage(getCurrentState().session, this, graphics, pageFormat));
		return Printable.PAGE_EXISTS;
	}

	/**
	 * The tooltip is built once and cached until clearToolTipText runs or the image changes; an
	 * empty dataset or a missing series gives no tooltip.
	 */
	@Override public String getToolTipText(MouseEvent event) {
		if (getDataset().isEmpty()) {
			return null;
		}
		DicomSeries series;
		if ((series = getDataset().datasetSeries) == null) {
			return null;
		}
		int index = getDataset().getCurrentIndex();
		// The cache is keyed by the dataset index: moving from index 3 to 4 rebuilds the text, and
		// hovering again at the same index reuses it.
		if (cachedToolTip == null || cachedToolTipIndex != index) {
			cachedToolTip = buildTooltipHtml(series);
			cachedToolTipIndex = index;
		}
		return cachedToolTip;
	}

	/**
	 * Builds a seven-row HTML table of label and value cells with padding. The series row reads
	 * like CT #3 - 5 when the series has more than one image, using the 1-based current index, and
	 * CT #3 otherwise. A null study date leaves its cell empty, while other null strings are
	 * appended as the text null.
	 */
	private String buildTooltipHtml(DicomSeries series) {
		SeriesHeader header;
		String patientName = (header = series.header).getPatientName();
		String patientId = header.getPatientId();
		String modality = header.getSeriesModality();
		Date studyDate = series.study.studyDate;
		String studyAccessionNumber = header.getStudyAccessionNumber();
		String studyDescription = header.getStudyDescription();
		String seriesDescription = header.getSeriesDescription();
		int seriesNumber = series.seriesNumber;
		String suffix = "";

		if (series.getImageCount() > 1) {
			int index = getDataset().getCurrentIndex() + 1;
			suffix = new StringBuffer().append(" - ").append(index).toString();
		}
		String seriesString = new StringBuffer().append(modality).append(" #").append(seriesNumber).append(suffix).toString();
		String leftControlSymbol = "&nbsp;&nbsp;<th align=\"left\">";
		String rightControlSymbol = "&nbsp;&nbsp;</th>";
		String leftControlSymbolforTd = "<td>&nbsp;&nbsp;";
		String rightControlSymbolforTd = "&nbsp;&nbsp;</td>";
		String leftControlSymbolFortr = "<tr>";
		String rightControlSymbolFortr = "</tr>";

		String studyDateStr = "";

		if (studyDate != null) {
			studyDateStr = DATE_FORMAT.format(studyDate);
		}
	    StringBuffer tooltipText = new StringBuffer()
	    .append("<html><body><table cellpadding=\"0\" cellspacing=\"0\" border =\"0\" style =\"text-align: left;width:100%\"><tbody>")
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Name")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(patientName)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("ID")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(patientId)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Accession")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(studyAccessionNumber)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Study Date")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(studyDateStr)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Study Description")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(studyDescription)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Series")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(seriesString)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append(leftControlSymbolFortr)
	    .append(leftControlSymbol)
	    .append("Series Description")
	    .append(rightControlSymbol)
	    .append(leftControlSymbolforTd)
	    .append(seriesDescription)
	    .append(rightControlSymbolforTd)
	    .append(rightControlSymbolFortr)
	    .append("</tbody>")
	    .append("</table>")
	    .append("</body>");

	    return tooltipText.toString();
	}

	/**
	 * Drops the cached text. A non-null tooltip text registers the component with Swing's tooltip
	 * manager, so getToolTipText(MouseEvent) is consulted, but only when a locator exists.
	 */
	private void clearToolTipText() {
		cachedToolTip = null;
		if (tooltipLocator != null) {
			setToolTipText("");
		}
	}

	/**
	 * The selected view of the selected series view in the same viewing area; null when the area
	 * or its selection is missing.
	 */
	private ImageView getParentView() {
		SeriesView view;
		ViewingArea grid;

		if ((grid = presentation.parentPanel) == null) {
			return null;
		}
		if ((view = grid.getSelectedSeriesView()) == null) {
			return null;
		}
		return view.getSelectedView();
	}

	/**
	 * Clears the annotation layer and rebuilds its items from the flags, pairing this view with
	 * the area's selected view, which may be null. The forward and backward pair actions are added
	 * only when left is also true.
	 */
	public final void updateOverlays(
		boolean left, boolean forwardDrag, boolean backwardDrag, boolean rightOverlay) {

		getListener().removeAll();
		ImageView from = getParentView();

		if (backwardDrag) {
			getListener().addItem(new ViewPairOverlay(this, from));
		}
		if (left) {
			getListener().addItem(new ViewerOverlay(this, from));

			if (forwardDrag) {
				getListener().addItem(ImageViewPairAction.createForward(this, from));
				getListener().addItem(ImageViewPairAction.createBackward(this, from));
			}
		}
		if (rightOverlay) {
			getListener().addItem(new ViewOverlay(this));
		}
		this.repaint();
	}

	/**
	 * Returns early, without touching other views, when south panels are not allowed here. An
	 * existing panel is kept as is, even if different arguments are passed. Sibling views in the
	 * same presentation then lose their south panels, so this view ends up as the only one showing
	 * one.
	 */
	public final void showDetailPanel(ViewKind displayMode, boolean asInstance) {
		if (!SouthPanel.isAllowedFor(this)) {
			return;
		}
		if (southPanel == null) {
			southPanel = new SouthPanel(this, displayMode, asInstance);
			add(southPanel, BorderLayout.SOUTH);
			revalidate();
			repaint();
		}
		ImageView[] views = presentation.getViews();
		for (int i=0; i<views.length; i++) {
			if (views[i] != this && views[i].southPanel != null) {
				views[i].hideSouthPanel();
			}
		}
	}

	/**
	 * Detaches, removes and disposes the panel before clearing the field, then re-lays out and
	 * repaints.
	 */
	public final void hideSouthPanel() {
		if (southPanel != null) {
			southPanel.detach();
			remove(southPanel);
			southPanel.dispose();
			southPanel = null;
			revalidate();
			repaint();
		}
	}

	public final SouthPanel getSouthPanel() {
		return southPanel;
	}

	/**
	 * Only an existing panel that reports itself active counts.
	 */
	public final boolean hasSouthPanel() {
		if (southPanel != null && southPanel.isActive()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Detached presentations never get the slice slider; a second call keeps the existing panel.
	 */
	public final void showEastPanel() {
		if (presentation.isDetached()) {
			return;
		}
		if (eastPanel == null) {
			eastPanel = new SliceSliderPanel(this);
			add(eastPanel, BorderLayout.EAST);
			revalidate();
			repaint();
		}
	}

	/**
	 * Unregisters the slider's listeners when it is removed, so the hidden panel no longer follows
	 * the view.
	 */
	public final void hideEastPanel() {
		if (eastPanel != null) {
			remove(eastPanel);
			eastPanel.unregisterListeners();
			eastPanel = null;
			revalidate();
			repaint();
		}
	}

	public final boolean hasEastPanel() {
		if (eastPanel != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The annotation layer, selection and tool description all live in the host slot and change
	 * when setHost swaps the host.
	 */
	private void attachListener(AnnotationLayer listener) {
		host.setSelection(listener);
	}

	private AnnotationLayer getListener() {
		return host.getSelection();
	}

	private SeriesViewDescription getTools() {
		return host.getDisplaySet();
	}

	/**
	 * Writes the view and its identity hash in hex, then dataset, reader, active images and
	 * overlay filter only when an image is available. It always writes the prefetcher and finally
	 * the display state, one level deeper.
	 */
	public final void dump(PrintStream ps, int indentLevel) {
		String pad = StringPad.getIndentSpaces(indentLevel);
		ps.println(
			new StringBuffer()
			.append(pad)
			.append(this)
			.append(" identity hash: ")
			.append(Integer.toHexString(System.identityHashCode(this)))
			.toString());

		if (getDisplayState().isImageAvailable()) {
			DatasetSeries series = getDisplayState().getSeriesOrEmpty();
			ps.println(
				new StringBuffer()
				.append(pad)
				.append("Underlying Dataset: ")
				.append(series)
				.toString());

			ViewTool datasetReader = series.source;
			ps.println(
				new StringBuffer()
				.append(pad)
				.append("Active Images List: ")
				.append(datasetReader.history.getActiveImages())
				.toString());
			ps.println(
				new StringBuffer()
				.append(pad)
				.append("Underlying DatasetReader: ")
				.append(datasetReader)
				.toString());
			ps.println(
				new StringBuffer()
				.append(pad)
				.append("Overlay StudyType: ")
				.append(getOverlayPainter().annotationFilter)
				.toString());
		}
		ps.println(
			new StringBuffer()
			.append(pad)
			.append("Datasource mediator: ")
			.append(presentation.getHolderOf(this))
			.toString());

		getDisplayState().dump(ps, indentLevel+1);
	}

	/**
	 * Clears the viewport's render state.
	 */
	public final void refreshLayout() {
		getDisplayState().clearRenderState();
	}

	/**
	 * The cast requires the content component to be an ImagePanel; without a content component
	 * nothing is written.
	 */
	public final void dumpComponent(PrintStream ps, int indentLevel) {
		Component component;

		if ((component = contentHolder.getComponent()) != null) {
			((ImagePanel) component).dump(ps, indentLevel);
		}
	}

	/**
	 * The registry holds only weak references, so the entry for a view is removed here when the
	 * view itself is finalized.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		unregister(this);
	}

	public final JComponent getNorthComponent() {
		return northComponent;
	}

	/**
	 * Replaces any previous north component; passing null just removes it. The height of the new
	 * component shrinks the paint area.
	 */
	public final void setNorthComponent(JComponent component) {
		if (northComponent != null) {
			remove(northComponent);
		}
		northComponent = component;

		if (northComponent != null) {
			add(northComponent, BorderLayout.NORTH);
		}
		revalidate();
		repaint();
	}
	/**
	 * Forwards each tool change from the annotation set to the frame as a MarkupToolSelectionEvent
	 * that carries this view, the tool and the toggle flag.
	 */
	private AnnotationSet.ToolListener createEventHandler () {
		AnnotationSet.ToolListener x = new AnnotationSet.ToolListener() {
			private final ImageView view = ImageView.this;

			public final void onToolChanged(Annotation tool, boolean toggle) {
				MarkupToolSelectionEvent e = new MarkupToolSelectionEvent(view, tool, toggle);
				view.getCurrentState().fireEvent(e);
			}
		};
		return x;
	}

	/**
	 * Static entry point that the flash callback uses to reapply the normal border once the flash
	 * timer expires.
	 */
	public static void updateBorderOf(ImageView view) {
		view.updateBorder();
	}
}
