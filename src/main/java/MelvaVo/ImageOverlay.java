/*
 * Paints the text and marker overlay of one image viewport onto a Graphics2D, reading image,
 * series and geometry data from a ViewportModel and display options from a ViewSource. paint
 * drives each frame: it reloads settings when the change tracker reports a lock and resets four
 * corner cursors. It then draws the footer, corner annotation lists, orientation letters, a
 * progress arc or triangle, a square indicator, letter flags and finally the measurement layer's
 * results. Text placement rests on charWidth and charHeight, which only applyFont sets. Every
 * drawText call records the last text origin and bounds for callers.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import StringUtilities.StringCheck;

import com.archimed.dicom.DDict;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ImageOverlay {
    private static final Color ACCENT_COLOR = new Color(0, 156, 204);
    /**
     * Viewport edge length at which the scale factor from computeFontSize equals the configured
     * font size.
     */
    private static final double REFERENCE_SIZE = 2000.0;
    /**
     * Margins are 1.5% of the viewport width or height, before any per-line offsets are added.
     */
    private static final double MARGIN_RATIO = 0.015;
    private static final double BASELINE_FACTOR = 1.1;
    private static final int DEFAULT_OFFSET = 5;
    private static final int ANCHOR_CENTER = 2;
    private static final int ANCHOR_LEFT = 1;
    private static final int ANCHOR_MIDDLE = 2;
    private static final int ANCHOR_RIGHT = 3;
    private static final int ANCHOR_BOTTOM = 5;
    private static final int ANCHOR_TOP = 4;
    private static final int INDEX_NONE = 0;
    private static final int INDEX_SINGLE = 1;
    private static final int INDEX_DOUBLE = 2;
    private static final double MARKER_SCALE = 0.7;
    /**
     * Holds the values of the window level, zoom and image position fields, filled in the static
     * initializer; withoutExcluded removes them from a copy of a list.
     */
    private static final Collection EXCLUDED_ANNOTATIONS;
    public ViewportModel viewModel;
    public MeasurementOverlay annotationLayer;
    /**
     * Checked by updateFont; when it reports locked, settings are reloaded from the ViewSource.
     */
    private LockHolder changeTracker;
    private Font baseFont;
    private Font currentFont;
    /**
     * Scale factor currently applied to currentFont, starting at 1.0; applyFont compares against
     * it so the font is re-derived only when the scale changes.
     */
    private double scale;
    /**
     * Maximum character height and width of currentFont, set only by applyFont; they are zero
     * until it first runs, which reduces line spacing to nothing and margins to the 1.5% ratio
     * alone.
     */
    private double charHeight;
    private double charWidth;
    /**
     * Text cursors for the four corners: the top ones move down and the bottom ones move up by
     * charHeight per drawn line, and updateCursors resets them on each paint.
     */
    private double topLeftY;
    private double bottomLeftY;
    private double topRightY;
    private double bottomRightY;
    private int fontStyle;
    private Point2D lastTextOrigin;
    /**
     * Bounds of the most recent drawText output, rounded to whole pixels; null until text has been
     * drawn.
     */
    public Rectangle lastTextBounds;
    private Color foregroundColor;
    public boolean pending;
    public StudyRelation annotationFilter;
    private Color labelColor;
    private int fontSize;
    private boolean showProgressArc;
    private List topLeftAnnotations;
    private List topRightAnnotations;
    private List bottomRightAnnotations;
    /**
     * Multiple of the marker size by which the next flag letter is shifted left of the right
     * margin; drawFlags resets it to 5 and each flag raises it by 2.
     */
    private int flagSlot;
    public String footerText;
    public ViewSource settings;
    private OverlayMode mode;
    
    /**
     * Starts in OFF mode, or WITH_DICOM_HEADER when requested. settings must be assigned before
     * initialize, because initialize builds the change tracker from it and loads fonts and colours
     * from it; the measurement layer is created last, with this already set up.
     */
    public ImageOverlay(final ViewportModel viewModel, final ViewSource settings, final boolean withDicomHeader, final boolean pending, final StudyRelation annotationFilter) {
        this.footerText = null;
        this.mode = OverlayMode.OFF;
        if (withDicomHeader) {
            this.mode = OverlayMode.WITH_DICOM_HEADER;
        }
        this.pending = pending;
        this.annotationFilter = annotationFilter;
        this.settings = settings;
        this.initialize(viewModel);
        this.annotationLayer = new MeasurementOverlay(this);
    }
    
    public final void setFooterText(final String footerText) {
        this.footerText = footerText;
    }
    
    /**
     * viewModel is stored before loadSettings, since loadSettings asks for the modality through
     * the view model's series header. The base font is 12-point Arial in the configured style with
     * scale 1.0, so the first applyFont with any other scale derives a new font.
     */
    private void initialize(final ViewportModel viewModel) {
        this.changeTracker = new LockHolder(this.settings.getOwner());
        this.viewModel = viewModel;
        this.topLeftAnnotations = new ArrayList();
        this.topRightAnnotations = new ArrayList();
        this.bottomRightAnnotations = new ArrayList();
        this.loadSettings();
        this.scale = 1.0;
        this.baseFont = new Font("Arial", this.fontStyle, 12);
        this.currentFont = this.baseFont;
    }
    
    public final ViewSource getSettings() {
        return this.settings;
    }
    
    /**
     * Null when no image is available or the current series has no series info; getModality maps
     * that null to UNKNOWN.
     */
    public final SeriesHeader getSeriesHeader() {
        return (this.viewModel.isImageAvailable() && this.getSeriesInfo() != null) ? this.getSeriesInfo().header : null;
    }
    
    private DatasetSeries getSeries() {
        return this.viewModel.getSeries();
    }
    
    private ImageId getImageId() {
        return this.viewModel.getImageId();
    }
    
    public final ViewportModel getViewModel() {
        return this.viewModel;
    }
    
    private DatasetSeries getCurrentSeries() {
        return this.viewModel.getSeriesOrEmpty();
    }
    
    private ImageId getCurrentImageId() {
        return this.getSeries().resolveImageId(this.getImageId());
    }
    
    private DicomSeries getSeriesInfo() {
        return this.getCurrentSeries().datasetSeries;
    }
    
    public final boolean isOverlayEnabled() {
        return this.mode != OverlayMode.OFF;
    }
    
    public final void setAlwaysVisible() {
        this.mode = OverlayMode.ALWAYS;
    }

    public final void disable() {
        this.mode = OverlayMode.OFF;
    }
    
    public final boolean isPending() {
        return this.pending;
    }
    
    public final boolean isModalityVisible() {
        return this.settings.isVisibleFor(this.getModality());
    }
    
    public final StudyRelation getAnnotationFilter() {
        return this.annotationFilter;
    }
    
    /**
     * Uses the date and time styles from the settings; a new DateFormat is obtained on every call.
     */
    public final String formatDate(final Date date) {
        return DateFormat.getDateInstance(this.settings.getDateStyle()).format(date);
    }
    
    public final String formatTime(final Date date) {
        return DateFormat.getTimeInstance(this.settings.getTimeStyle()).format(date);
    }
    
    private Modality getModality() {
        return (this.getSeriesHeader() == null) ? Modality.UNKNOWN : Modality.getInstance(this.getSeriesHeader().getSeriesModality());
    }
    
    private void updateFont() {
        // Settings are reloaded and the base font rebuilt only when the tracker reports locked;
        // otherwise the cached values stay. currentFont is not replaced here, so applyFont has to
        // notice the style or size change to re-derive it.
        if (this.changeTracker.isLocked()) {
            this.changeTracker.acquire();
            this.loadSettings();
            this.baseFont = new Font("Arial", this.fontStyle, 12);
        }
    }
    
    private void loadSettings() {
        this.fontStyle = this.settings.getFontStyle();
        this.foregroundColor = this.settings.getForegroundColor();
        this.labelColor = this.settings.getLabelColor();
        this.fontSize = this.settings.getFontSize();
        this.showProgressArc = this.settings.isShowProgressArc();
        this.topLeftAnnotations = this.settings.getTopLeftAnnotations(this.getModality());
        this.topRightAnnotations = this.settings.getTopRightAnnotations(this.getModality());
        this.bottomRightAnnotations = this.settings.getBottomRightAnnotations(this.getModality());
        // The bottom-right list is reversed because its cursor moves upward: for a stored order a,
        // b, c, the entry c is drawn lowest, then b, then a, so the lines read a, b, c from top to
        // bottom.
        Collections.reverse(this.bottomRightAnnotations);
    }
    
    public final MeasurementOverlay getAnnotationLayer() {
        return this.annotationLayer;
    }
    
    public final void paint(final Graphics2D graphics2D, final boolean showHeader) {
        this.updateFont();
        GuiUtilities.setAntialiasing(graphics2D, false);
        // Corner cursors restart at the margins each frame; the footer is drawn before the empty
        // and no-image checks so it shows in every state.
        this.updateCursors();
        graphics2D.setPaint(this.foregroundColor);
        this.drawFooterText(graphics2D);
        // An empty model shows only its centre message, with annotation lists in some cases, and
        // skips all markers.
        if (this.viewModel.isEmpty()) {
            this.drawCenterMarker(graphics2D);
            return;
        }
        if (!this.viewModel.isImageAvailable()) {
            return;
        }
        if (showHeader) {
            this.drawAnnotationLists(graphics2D, true);
        }
        // Orientation letters show in ALWAYS mode regardless of showHeader, in WITH_DICOM_HEADER
        // mode only with showHeader, and never in OFF mode.
        if (this.mode == OverlayMode.ALWAYS || (this.mode == OverlayMode.WITH_DICOM_HEADER && showHeader)) {
            this.drawOrientationLabels(graphics2D);
        }
        // The triangle replaces the progress arc only when shouldShowAnnotations holds and panX
        // has reached 1.0; panX serves as the progress fraction here.
        if (this.shouldShowAnnotations() && this.viewModel.panX >= 1.0) {
            this.drawTriangle(graphics2D);
        }
        else {
            this.drawProgressArc(graphics2D);
        }
        // rotation selects the indicator position, where 0 draws nothing, and the series' loaded
        // state selects a filled or hollow square.
        this.drawIndicator(graphics2D, this.viewModel.rotation, this.getCurrentSeries().isLoaded());
        this.drawFlags(graphics2D);
        // Paint is reset to the foreground colour because the markers and flags above leave other
        // colours set.
        graphics2D.setPaint(this.foregroundColor);
        this.annotationLayer.paintResults(graphics2D);
    }
    
    /**
     * Returns true whenever the dataset context is empty; otherwise the result is
     * ImageDates.isLossyCompressed for the series header and the current image id.
     */
    public final boolean shouldShowAnnotations() {
        return (this.viewModel.dataset.getContext().size() > 0) ? ImageDates.isLossyCompressed(this.getSeriesHeader(), this.viewModel.getCurrentImageId()) : true;
    }
    
    /**
     * Draws the three corner lists in the order top left, top right, bottom right; drawAnnotations
     * uses list identity to pick the corner, so the stored list objects are the ones passed.
     */
    private void drawAnnotationLists(final Graphics2D graphics2D, final boolean includeAll) {
        List<AnnotationField> topLeft = this.topLeftAnnotations;
        List<AnnotationField> topRight = this.topRightAnnotations;
        List<AnnotationField> bottomRight = this.bottomRightAnnotations;
        if (!includeAll) {
            withoutExcluded(topLeft);
            withoutExcluded(topRight);
            withoutExcluded(bottomRight);
        }
        this.drawAnnotations(graphics2D, (List<AnnotationField>)this.topLeftAnnotations);
        this.drawAnnotations(graphics2D, (List<AnnotationField>)this.topRightAnnotations);
        this.drawAnnotations(graphics2D, (List<AnnotationField>)this.bottomRightAnnotations);
    }
    
    /**
     * Returns a copy of the list with every element equal to one of the excluded values removed;
     * the input list is left as it was.
     */
    private static List withoutExcluded(final List annotations) {
        final List list = new ArrayList<AnnotationField>(annotations);
        list.removeAll(ImageOverlay.EXCLUDED_ANNOTATIONS);
        return list;
    }
    
    /**
     * When no image is available, field text is looked up with image id 0 and the plain series in
     * place of the current series and image id.
     */
    private void drawAnnotations(final Graphics2D graphics2D, final List<AnnotationField> list) {
        final DatasetSeries series = this.getSeries();
        ImageId imageId = new ImageId(0);
        DatasetSeries currentSeries = series;
        ImageId currentImageId = imageId;
        if (this.viewModel.isImageAvailable()) {
            imageId = this.getImageId();
            currentSeries = this.getCurrentSeries();
            currentImageId = this.getCurrentImageId();
        }
        for (final AnnotationField field : list) {
            // Null entries and fields whose text is blank are skipped, so they take no line and
            // the cursor does not move.
            if (field == null) {
                continue;
            }
            final String text = field.getText(this, series, imageId, currentSeries, currentImageId);
            final boolean allowed = this.isAllowed(field);
            if (StringCheck.isStringBlank(text)) {
                continue;
            }
            // The identity of the list decides the corner the text is drawn in.
            if (list == this.topLeftAnnotations) {
                this.drawTopLeftText(graphics2D, text, allowed);
            }
            else if (list == this.topRightAnnotations) {
                this.drawTopRightText(graphics2D, text, allowed);
            }
            else {
                // A list that is none of the three stored lists draws nothing.
                if (list != this.bottomRightAnnotations) {
                    continue;
                }
                this.drawBottomRightText(graphics2D, text, allowed);
            }
        }
    }
    
    /**
     * Decides whether a field's text is drawn highlighted. With no filter or the current relation,
     * nothing is highlighted. Any other filter highlights patient name, id, birth date, accession
     * number, study date and study description. A differentPatient filter also highlights the
     * field for that dictionary description.
     */
    private boolean isAllowed(final AnnotationField field) {
        if (this.annotationFilter == null || this.annotationFilter == StudyRelation.current) {
            return false;
        }
        if (this.annotationFilter == StudyRelation.differentPatient && field == AnnotationField.forDescription(DDict.getDescription(147))) {
            return true;
        }
        if (this.annotationFilter == StudyRelation.newAccession && field == AnnotationField.ACCESSION_NUMBER) {
            return true;
        }
        if (field != AnnotationField.PATIENT_NAME && field != AnnotationField.PATIENT_ID && field != AnnotationField.PATIENT_BIRTH_DATE && field != AnnotationField.ACCESSION_NUMBER && field != AnnotationField.STUDY_DATE && field != AnnotationField.STUDY_DESCRIPTION) {
            return false;
        }
        return true;
    }
    
    /**
     * Requires the model's series to be an ErrorState when the view is empty; otherwise the cast
     * throws ClassCastException. The label is centred on both axes, and annotation lists follow
     * only when the state is ordered.
     */
    private void drawCenterMarker(final Graphics2D graphics2D) {
        final ErrorState errorState = (ErrorState)this.getSeries();
        this.drawText(graphics2D, errorState.label, false, this.getViewWidth() / 2.0, this.getViewHeight() / 2.0, ANCHOR_CENTER, ANCHOR_MIDDLE);
        if (errorState.ordered) {
            this.drawAnnotationLists(graphics2D, false);
        }
    }
    
    private void drawFooterText(final Graphics2D graphics2D) {
        if (this.footerText == null) {
            return;
        }
        // Centred horizontally; getTopY(1.1) places the anchor 1.1 lines below the top margin, and
        // top anchoring then hangs the text one more charHeight lower.
        this.drawText(graphics2D, this.footerText, false, this.getViewWidth() / 2.0, this.getTopY(1.1), ANCHOR_CENTER, ANCHOR_TOP);
    }
    
    private void drawOrientationLabels(final Graphics2D graphics2D) {
        final DatasetSeries currentSeries = this.getCurrentSeries();
        // Letters are drawn only when the current image's grid is inverted.
        if (!currentSeries.getImageState(this.getCurrentImageId()).grid.inverted) {
            return;
        }
        // Each direction is the image-space step for one view unit along x or y, found by mapping
        // the view origin and the unit point and subtracting.
        final Coordinate4D xDirection = this.getDirectionVector(new Point2D.Double(1.0, 0.0));
        final Coordinate4D yDirection = this.getDirectionVector(new Point2D.Double(0.0, 1.0));
        // Left and top use the negated direction, right and bottom the direction itself.
        final String leftLabel = getOrientationLabel(xDirection, false);
        final String rightLabel = getOrientationLabel(xDirection, true);
        final String topLabel = getOrientationLabel(yDirection, false);
        final String bottomLabel = getOrientationLabel(yDirection, true);
        graphics2D.setPaint(this.labelColor);
        this.drawText(graphics2D, leftLabel, false, this.getLeftX(0.0), this.getViewHeight() / 2.0, ANCHOR_LEFT, ANCHOR_MIDDLE);
        this.drawText(graphics2D, bottomLabel, false, this.getViewWidth() / 2.0, this.getBottomY(0.0), ANCHOR_CENTER, ANCHOR_BOTTOM);
        this.drawText(graphics2D, rightLabel, false, this.getRightX(0.0), this.getViewHeight() / 2.0, ANCHOR_RIGHT, ANCHOR_MIDDLE);
        this.drawText(graphics2D, topLabel, false, this.getViewWidth() / 2.0, this.getTopY(0.0), ANCHOR_CENTER, ANCHOR_TOP);
    }
    
    /**
     * Example: a 1000-pixel-wide viewport with charWidth 8 gives 15 + 2 * 8 = 31 pixels for two
     * lines.
     */
    private double marginX(final double lines) {
        return MARGIN_RATIO * this.viewModel.viewport.getWidth() + lines * this.charWidth;
    }
    
    private double marginY(final double lines) {
        return MARGIN_RATIO * this.viewModel.viewport.getHeight() + lines * this.charHeight;
    }
    
    public final double getLeftX(final double lines) {
        return this.viewModel.viewport.x + this.marginX(lines);
    }
    
    private double getRightX(final double lines) {
        return this.viewModel.viewport.x + this.viewModel.viewport.getWidth() - this.marginX(lines);
    }
    
    private double getTopY(final double lines) {
        return this.viewModel.viewport.y + this.marginY(lines);
    }
    
    public final double getBottomY(final double lines) {
        return this.viewModel.viewport.y + this.viewModel.viewport.getHeight() - this.marginY(lines);
    }
    
    private ImageViewTransform getViewTransform() {
        return this.viewModel.geometry;
    }
    
    private Coordinate4D getDirectionVector(final Point2D point2D) {
        final ImageViewTransform viewTransform = this.getViewTransform();
        final Coordinate4D imageCoordinate = viewTransform.toImageCoordinate(new Point2D.Double(0.0, 0.0));
        final Coordinate4D imageCoordinate2 = viewTransform.toImageCoordinate(point2D);
        imageCoordinate2.subtractInPlace(imageCoordinate);
        return imageCoordinate2;
    }
    
    /**
     * Picks the axis with the largest absolute component, keeping the earlier axis on ties because
     * the comparisons are strict. It negates the component for the negative side and maps its sign
     * to a letter pair. Example: vector (0.2, -0.9, 0.1) selects y, so positive gives -0.9 and A
     * while negative gives 0.9 and P. A zero vector yields L.
     */
    private static String getOrientationLabel(final Coordinate4D vector, final boolean positive) {
        int axis = 0;
        double component = vector.getX();
        final double y = vector.getY();
        if (Math.abs(y) > Math.abs(component)) {
            component = y;
            axis = 1;
        }
        final double z = vector.getZ();
        if (Math.abs(z) > Math.abs(component)) {
            component = z;
            axis = 2;
        }
        if (!positive) {
            component *= -1.0;
        }
        switch (axis) {
            case 0: {
                return (component < 0.0) ? "R" : "L";
            }
            case 1: {
                return (component < 0.0) ? "A" : "P";
            }
            case 2: {
                return (component < 0.0) ? "I" : "S";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Style is captured before updateFont so that a style change loaded there forces a new derived
     * font. The font is re-derived and the character metrics remeasured only when the scale or
     * style changed; otherwise the cached font is just set on the graphics.
     */
    public final void applyFont(final Graphics2D graphics2D, final boolean clampToMinimum) {
        final int fontStyle = this.fontStyle;
        this.updateFont();
        final double fontSize = this.computeFontSize(clampToMinimum);
        if (fontSize != this.scale || fontStyle != this.fontStyle) {
            // The 12-point base font is scaled by an affine transform, so a scale of 4.0 renders
            // it about 48 points high.
            this.currentFont = this.baseFont.deriveFont(AffineTransform.getScaleInstance(fontSize, fontSize));
            graphics2D.setFont(this.currentFont);
            this.scale = fontSize;
            this.charWidth = this.currentFont.getMaxCharBounds(graphics2D.getFontRenderContext()).getWidth();
            this.charHeight = this.currentFont.getMaxCharBounds(graphics2D.getFontRenderContext()).getHeight();
            return;
        }
        graphics2D.setFont(this.currentFont);
    }
    
    private void updateCursors() {
        this.topLeftY = this.getTopY(0.0);
        this.topRightY = this.getTopY(0.0);
        this.bottomLeftY = this.getBottomY(0.0);
        this.bottomRightY = this.getBottomY(0.0);
    }
    
    private double getViewWidth() {
        return this.viewModel.viewport.getWidth();
    }
    
    private double getViewHeight() {
        return this.viewModel.viewport.getHeight();
    }
    
    /**
     * Example: a 1000 by 800 viewport with font size 10 gives 800 / 2000 * 10 = 4.0; with
     * clamping, results below 0.7 are raised to 0.7.
     */
    private double computeFontSize(final boolean clampToMinimum) {
        final double fontSize = Math.min(this.getViewWidth(), this.getViewHeight()) / REFERENCE_SIZE * this.fontSize;
        return clampToMinimum ? Math.max(0.7, fontSize) : fontSize;
    }
    
    private Rectangle getLayerBounds() {
        return this.annotationLayer.getUnionBounds();
    }
    
    /**
     * Global annotations use the union of all layer bounds, others their own bounds.
     */
    public final Rectangle getBoundsFor(final Annotation annotation) {
        return annotation.isGlobal() ? this.annotationLayer.getUnionBounds() : this.annotationLayer.getBounds(annotation);
    }
    
    private void drawProgressArc(final Graphics2D graphics2D) {
        final double progress = this.viewModel.panX;
        // Nothing is drawn when the arc option is on and progress has reached 1.0; with the option
        // off, the arc is drawn at every progress value.
        if (this.showProgressArc && !(progress < 1.0)) {
            return;
        }
        GuiUtilities.setAntialiasing(graphics2D, true);
        // The wedge ends at 12 o'clock and reaches back sweep degrees, so it grows clockwise from
        // the top; progress 0.25 fills the quarter from 12 to 3 o'clock.
        final double sweep = progress * 360.0;
        final double diameter = MARKER_SCALE * this.charHeight;
        // The marker is a circle 0.7 character heights across, its right edge on the right margin
        // and its bottom 0.15 character heights above the bottom-right cursor.
        final double x = this.getRightX(0.0) - diameter;
        final double y = this.bottomRightY - diameter - 0.15 * this.charHeight;
        final Color progressColor = this.getProgressColor(progress);
        // A black disc goes under the coloured wedge, and a one-pixel outline in the progress
        // colour is drawn over both.
        graphics2D.setPaint(Color.BLACK);
        graphics2D.fill(new Arc2D.Double(x, y, diameter, diameter, 0.0, 360.0, Arc2D.OPEN));
        graphics2D.setPaint(progressColor);
        graphics2D.fill(new Arc2D.Double(x, y, diameter, diameter, 90.0 - sweep, sweep, Arc2D.PIE));
        graphics2D.setPaint(progressColor);
        graphics2D.setStroke(new BasicStroke(1.0f));
        graphics2D.draw(new Arc2D.Double(x, y, diameter, diameter, 0.0, 360.0, Arc2D.OPEN));
    }
    
    private void drawTriangle(final Graphics2D graphics2D) {
        GuiUtilities.setAntialiasing(graphics2D, true);
        final float size = (float)(MARKER_SCALE * this.charHeight);
        final float x = (float)(this.getRightX(0.0) - size / 2.0f);
        final float y = (float)(this.bottomRightY - size - 0.15 * this.charHeight);
        // The apex sits half a marker size left of the right margin; the two base corners lie one
        // marker size lower, shifted sideways by size times the tangent of the fixed angle, with
        // all coordinates rounded to whole pixels.
        final Polygon polygon = new Polygon(new int[] { Math.round(x), Math.round(x + size * (float)Math.tan(0.5235987755982988)), Math.round(x - size * (float)Math.tan(0.5235987755982988)) }, new int[] { Math.round(y), Math.round(y + size), Math.round(y + size) }, 3);
        final Color progressColor = this.getProgressColor(this.viewModel.panX);
        graphics2D.setPaint(progressColor);
        graphics2D.fill(polygon);
    }
    
    private void drawIndicator(final Graphics2D graphics2D, final int position, final boolean filled) {
        if (position == 0) {
            return;
        }
        graphics2D.setStroke(new BasicStroke(1.0f));
        GuiUtilities.setAntialiasing(graphics2D, true);
        final double size = MARKER_SCALE * this.charHeight;
        final double x;
        final double y;
        // Position 1 puts the square three marker sizes left of the right margin on the
        // bottom-right marker row; any other nonzero position puts it near the top left, using the
        // same value, at least 5, for both x and y.
        if (position == 1) {
            x = this.getRightX(0.0) - 3.0 * size;
            y = this.bottomRightY - size - 0.15 * this.charHeight;
        }
        else {
            y = (x = Math.max(this.getLeftX(0.0), 5.0));
        }
        final Rectangle2D.Double box = new Rectangle2D.Double(x, y, size, size);
        final Rectangle2D.Double outline = new Rectangle2D.Double(x, y, size - 1.0, size - 1.0);
        // The black border extends one pixel beyond the square on each side; the accent colour
        // then fills the square when filled, or outlines it one pixel smaller.
        final Rectangle2D.Double border = new Rectangle2D.Double(x - 1.0, y - 1.0, size + 2.0, size + 2.0);
        graphics2D.setColor(Color.BLACK);
        graphics2D.fill(border);
        graphics2D.setColor(ImageOverlay.ACCENT_COLOR);
        if (filled) {
            graphics2D.fill(box);
        }
        else {
            graphics2D.draw(outline);
        }
    }
    
    private void drawFlags(final Graphics2D graphics2D) {
        // Flags are laid out right to left: with charHeight 20 the marker size is 14, so P, K and
        // T land 70, 98 and 126 pixels left of the right margin when all three are shown.
        this.flagSlot = 5;
        if (this.pending) {
            this.drawFlag(graphics2D, "P");
        }
        final DatasetSeries currentSeries = this.getCurrentSeries();
        final FlagSet flags = currentSeries.getImageStats(this.getCurrentImageId()).getStatistics();
        if (flags.getFlag(ImageFlag.PRIMARY)) {
            this.drawFlag(graphics2D, "K");
        }
        if (flags.getFlag(ImageFlag.SECONDARY)) {
            this.drawFlag(graphics2D, "T");
        }
    }
    
    private void drawFlag(final Graphics2D graphics2D, final String label) {
        GuiUtilities.setAntialiasing(graphics2D, false);
        final double size = MARKER_SCALE * this.charHeight;
        final double x = this.getRightX(0.0) - this.flagSlot * size;
        // Because the marker size is 0.7 character heights, the baseline works out to 0.15
        // character heights above the bottom-right cursor, the bottom of the arc marker's box.
        final double y = this.bottomRightY - size - 0.15 * this.charHeight + this.charHeight * 0.7;
        graphics2D.setColor(Color.GREEN);
        graphics2D.drawString(label, (int)x, (int)y);
        this.flagSlot += 2;
    }
    
    /**
     * Light grey when the overlay is hidden; green only when progress is at least 1.0 and
     * shouldShowAnnotations is false; orange otherwise.
     */
    private Color getProgressColor(final double progress) {
        if (!this.viewModel.overlayVisible) {
            return Color.LIGHT_GRAY;
        }
        if (progress >= 1.0 && !this.shouldShowAnnotations()) {
            return Color.GREEN;
        }
        return Color.ORANGE;
    }
    
    /**
     * Null or empty text draws nothing and leaves the last origin and bounds unchanged. The
     * horizontal anchor shifts x left by none, half or all of the layout width. The vertical
     * anchor moves the baseline down by a full, half or no charHeight, so top-anchored text hangs
     * below y. Any other anchor throws IllegalArgumentException; ANCHOR_CENTER and ANCHOR_MIDDLE
     * share the value 2.
     */
    private void drawText(final Graphics2D graphics2D, final String text, final boolean highlighted, final double x, final double y, final int horizontalAnchor, final int verticalAnchor) {
        if (text == null || text.length() == 0) {
            return;
        }
        final TextLayout textLayout = new TextLayout(text, graphics2D.getFont(), graphics2D.getFontRenderContext());
        final Rectangle2D bounds = textLayout.getBounds();
        double offsetX = 0.0;
        switch (horizontalAnchor) {
            case ANCHOR_CENTER: {
                offsetX = bounds.getWidth() / 2.0;
                break;
            }
            case ANCHOR_RIGHT: {
                offsetX = bounds.getWidth();
                break;
            }
            case ANCHOR_LEFT: {
                offsetX = 0.0;
                break;
            }
            default: {
                throw new IllegalArgumentException("Illegal anchor value");
            }
        }
        double offsetY = 0.0;
        switch (verticalAnchor) {
            case ANCHOR_MIDDLE: {
                offsetY = this.charHeight / 2.0;
                break;
            }
            case ANCHOR_BOTTOM: {
                offsetY = 0.0;
                break;
            }
            case ANCHOR_TOP: {
                offsetY = this.charHeight;
                break;
            }
            default: {
                throw new IllegalArgumentException("Illegal anchor value");
            }
        }
        final float textX = (float)(x - offsetX);
        final float textY = (float)(y + offsetY);
        this.lastTextOrigin = new Point2D.Float(textX, textY);
        // Layout bounds are relative to the baseline origin, so adding them to the text position
        // gives the on-screen box.
        this.lastTextBounds = new Rectangle(Math.round(textX + (float)bounds.getX()), Math.round(textY + (float)bounds.getY()), Math.round((float)bounds.getWidth()), Math.round((float)bounds.getHeight()));
        final Composite composite = graphics2D.getComposite();
        final Color color = graphics2D.getColor();
        if (highlighted) {
            // The box starts 3 pixels left of and above the text bounds but is only 4 pixels wider
            // and taller, so it extends 3 pixels on the top and left and 1 on the right and
            // bottom; the text goes black over it.
            final Rectangle rectangle = new Rectangle((int)this.lastTextBounds.getX() - 3, (int)this.lastTextBounds.getY() - 3, (int)this.lastTextBounds.getWidth() + 4, (int)this.lastTextBounds.getHeight() + 4);
            final Color lightGray = Color.LIGHT_GRAY;
            // The grey box is 75% opaque, and the original composite and colour are restored
            // afterwards.
            graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            graphics2D.setColor(lightGray);
            graphics2D.fill(rectangle);
            graphics2D.setColor(Color.BLACK);
        }
        textLayout.draw(graphics2D, textX, textY);
        graphics2D.setComposite(composite);
        graphics2D.setColor(color);
    }
    
    /**
     * Each top-corner line is drawn first and the cursor then moves down one charHeight, so
     * successive fields stack downward.
     */
    private void drawTopLeftText(final Graphics2D graphics2D, final String text, final boolean highlighted) {
        this.drawText(graphics2D, text, highlighted, this.getLeftX(0.0), this.topLeftY, ANCHOR_LEFT, ANCHOR_TOP);
        this.topLeftY += this.charHeight;
    }
    
    private void drawTopRightText(final Graphics2D graphics2D, final String text, final boolean highlighted) {
        this.drawText(graphics2D, text, highlighted, this.getRightX(0.0), this.topRightY, ANCHOR_RIGHT, ANCHOR_TOP);
        this.topRightY += this.charHeight;
    }
    
    private void drawBottomLeftText(final Graphics2D graphics2D, final String text, final boolean highlighted) {
        this.drawBottomText(graphics2D, 0.0, text, true, highlighted);
    }
    
    /**
     * indent is in character widths from the left margin; with advance false the cursor stays put,
     * so the next call lands on the same line.
     */
    public final void drawBottomText(final Graphics2D graphics2D, final double indent, final String text, final boolean advance, final boolean highlighted) {
        this.drawText(graphics2D, text, highlighted, this.getLeftX(indent), this.bottomLeftY, ANCHOR_LEFT, ANCHOR_BOTTOM);
        if (advance) {
            this.bottomLeftY -= this.charHeight;
        }
    }
    
    private void drawBottomRightText(final Graphics2D graphics2D, final String text, final boolean highlighted) {
        this.drawText(graphics2D, text, highlighted, this.getRightX(0.0), this.bottomRightY, ANCHOR_RIGHT, ANCHOR_BOTTOM);
        this.bottomRightY -= this.charHeight;
    }
    
    private Point2D getLastTextOrigin() {
        return this.lastTextOrigin;
    }
    
    /**
     * Gives the last text origin as fractions of the viewport: an origin of (300, 200) in a
     * viewport at x 100, y 0 sized 800 by 400 gives (0.25, 0.5). Throws NullPointerException until
     * drawText has drawn something.
     */
    public final Point2D getNormalizedTextOrigin() {
        return new Point2D.Double((this.lastTextOrigin.getX() - this.viewModel.viewport.x) / this.getViewWidth(), (this.lastTextOrigin.getY() - this.viewModel.viewport.y) / this.getViewHeight());
    }
    
    public final Rectangle getLastTextBounds() {
        return this.lastTextBounds;
    }
    
    public final double getZoom() {
        return this.viewModel.panY;
    }
    
    public final List getSeriesImages() {
        return this.viewModel.annotations.getCompletedTools();
    }
    
    public final WindowLevel getWindowLevel() {
        return this.viewModel.getDisplayParameters().windowState.windowLevel;
    }
    
    public final double getDisplayScale() {
        return this.viewModel.getPixelScale();
    }
    
    static {
        (EXCLUDED_ANNOTATIONS = new ArrayList()).add(AnnotationField.WINDOW_LEVEL.value);
        ImageOverlay.EXCLUDED_ANNOTATIONS.add(AnnotationField.ZOOM.value);
        ImageOverlay.EXCLUDED_ANNOTATIONS.add(AnnotationField.IMAGE_POSITION.value);
    }
}
