/*
 * Draws a "+" marker at its anchor, with a separate text tool placed at an offset so that moving
 * the marker carries the text along. The label shows only when the anchor is in view and the view
 * normal is not axial. paint stores this as visible and stores whether the normal is sagittal as
 * selected. Those two flags then gate hit tests, marker drags, the mover and the recorder. Handles
 * are the inherited ones plus one OUTLINE_STYLE handle for the text. Copies get no-op mover and
 * recorder instances.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Iterator;

public final class SpineLabel extends MultiLineTextTool {

   public static final MessageListener NO_OP_RECORDER = new NullSpineLabelRecorder();

   public static final ImagePointHandler NO_OP_MOVER = new NullSpineLabelMover();

   private static final String PLUS_TEXT = "+";

   private static final HandleType OUTLINE_STYLE = new HandleType("spine-label-outline", HandleType.DEFAULT);

   private static final int HANDLE_RADIUS = 4;

   private final MultiLineTextTool textLayer;

   /**
    * Text outline point minus anchor, in image coordinates. Only setOffset recomputes it.
    */
   private Coordinate4D offset;

   private final ImagePointHandler mover;

   private MessageListener recorder = NO_OP_RECORDER;

   /**
    * Set by each paint and true until the first paint. When false, hit tests and isNear report
    * nothing.
    */
   private boolean visible = true;

   /**
    * Not the user's selection: paint sets it to whether the view normal is sagittal. It decides
    * whether the marker can be hit or dragged and whether mover and recorder are used.
    */
   private boolean selected = true;

   public SpineLabel(Coordinate4D handle, String initialText, Coordinate4D labelHandle, ImagePointHandler listener, MessageListener recorder) {
      // The marker itself is the "+" text. The caller's text goes into a separate text layer at
      // labelHandle.
      super(handle, new String[] { PLUS_TEXT });
      this.mover = listener;
      this.recorder = recorder;
      this.textLayer = new MultiLineTextTool(labelHandle, new String[] { initialText });
      // setOffset needs textLayer to exist, because it moves the text and reads the text's outline
      // point.
      setOffset(labelHandle);
      setEditable(true);
   }

   /**
    * The text layer and offset are copied, the mover is the no-op one, and the recorder keeps its
    * field default, the no-op recorder.
    */
   private SpineLabel(SpineLabel copy) {
      super(copy);
      this.textLayer = (MultiLineTextTool) copy.textLayer.copy();
      this.offset = new Coordinate4D(copy.offset);
      mover = NO_OP_MOVER;
   }

   private void resetRecorder() {
      recorder = NO_OP_RECORDER;
   }

   public final void recordText() {
      recorder.showMessage(getText());
   }

   public final Annotation copy() {
      return new SpineLabel(this);
   }

   public final boolean isInteractive() {
      return true;
   }

   public final boolean isShown() {
      return selected && visible;
   }

   /**
    * Moving the anchor alone would leave the text behind, so updateOffset moves the text to keep
    * the same offset.
    */
   public final void moveTo(Coordinate4D newImagePt) {
      setAnchor(newImagePt);
      updateOffset();
   }

   public final String getText() {
      // Only the first text line is returned.
      return textLayer.copyTexts()[0];
   }

   public final void setText(String text) {
      // Replaces all text lines with a single line.
      textLayer.setTexts(new String[] { text });
   }

   public final RenderableLayer createGraphic(ImageViewTransform mapper) {
      ViewportModel series = mapper.viewer;
      RenderableLayer rc = new RenderableLayer(anchor);

      // A hidden label returns an empty layer that holds only its anchor.
      if (!isVisibleIn(series))
         return rc;

      addHandles(rc, mapper);
      RenderableLayer textRc = textLayer.createGraphic(mapper);

      // The text shapes are appended after the two cross lines, and the whole layer takes this
      // tool's style.
      for (Iterator it = textRc.shapes.iterator(); it.hasNext();)
         rc.addShape((GraphicShape) it.next());

      rc.style = style;

      return rc;
   }

   private void addHandles(RenderableLayer objects, ImageViewTransform mapper) {
      // Each arm spans HANDLE_RADIUS (4) on either side of the mapped anchor. A center of (100,50)
      // gives (96,50) to (104,50) and (100,46) to (100,54), each endpoint then passed through
      // toViewPoint.
      Point2D viewCenter = mapper.fromImageCoordinate(anchor);

      Polyline horizontalLine = createHandleLine(new Point2D.Double(viewCenter.getX() - HANDLE_RADIUS, viewCenter.getY()), new Point2D.Double(viewCenter.getX() + HANDLE_RADIUS, viewCenter.getY()), mapper);
      Polyline verticalLine = createHandleLine(new Point2D.Double(viewCenter.getX(), viewCenter.getY() - HANDLE_RADIUS), new Point2D.Double(viewCenter.getX(), viewCenter.getY() + HANDLE_RADIUS), mapper);

      objects.addShape(horizontalLine);
      objects.addShape(verticalLine);
   }

   private static Polyline createHandleLine(Point2D start, Point2D end, ImageViewTransform mapper) {
      Polyline pl = new Polyline(2);
      pl.addPoint(mapper.toViewPoint(start));
      pl.addPoint(mapper.toViewPoint(end));
      return pl;
   }

   public final void paint(Graphics2D g2, ImageViewTransform mapper) {
      ViewportModel series = mapper.viewer;

      if (isVisibleIn(series)) {
         // Hit testing and dragging rely on the flags stored here, so they reflect the most recent
         // paint.
         selected = isTopHandle(series.getImageBounds().getNormal());
         super.paint(g2, mapper);
         textLayer.paint(g2, mapper);
         visible = true;
      } else {
         visible = false;
      }
   }

   public final void attach(ImageView view, boolean isTemporary) {
      // A temporary attach does nothing. Otherwise the text anchor, mapped through the view
      // geometry, goes to the mover, or to the no-op mover when not selected.
      if (!isTemporary) {
         ImageViewTransform mapper = view.getDisplayState().geometry;
         Point2D viewCenter = mapper.fromImageCoordinate(textLayer.anchor);
         getPaddedBounds().handlePoint(this, view, viewCenter);
      }
   }

   public final void detach() {
   }

   public final void setState(boolean isSelected, boolean isHighlighted) {
      // The marker's and the text layer's selection change together. The highlight is set
      // directly.
      super.setSelected(isSelected); highlighted = isHighlighted;
      textLayer.setSelected(isSelected);
   }

   public final void moveActivePoint(Coordinate4D imagePoint) {
      final HandleType handleType = activeHandle;

      // No handle means no change. The text handle moves only the text and recomputes the offset.
      // Other handles move the marker only when selected, then the text follows and the recorder
      // gets the text and the new anchor.
      if (handleType == NO_HANDLE) {
         // Do nothing
      } else if (OUTLINE_STYLE == handleType) {
         setOffset(imagePoint);
      } else if (selected) {
         super.moveActivePoint(imagePoint);
         updateOffset();
         getRecorder().showDetailedMessage(getText(), anchor);
      }
   }

   private void updateOffset() {
      // The target is the new anchor plus the stored offset. Anchor (10,10) with offset (5,-3)
      // gives (15,7).
      Coordinate4D newTextPosition = new Coordinate4D(anchor);
      newTextPosition.addInPlace(offset);
      textLayer.dragHandle(TEXT_OUTLINE_TYPE, textLayer.anchor);
      setOffset(newTextPosition);
   }

   /**
    * The text moves through its active-point handling, then the offset is re-derived. An outline
    * at (15,7) and an anchor at (10,10) give an offset of (5,-3).
    */
   private void setOffset(Coordinate4D newTextPosition) {
      textLayer.moveActivePoint(newTextPosition);
      offset = new Coordinate4D(textLayer.getPoint(TEXT_OUTLINE_TYPE));
      offset.subtractInPlace(anchor);
   }

   public final Rectangle computeBounds(Graphics2D g, ImageViewTransform mapper) {
      Point2D viewCenter = mapper.fromImageCoordinate(anchor);
      float lineThickness = getLineWidth();

      // The cross extends HANDLE_RADIUS plus the line width on each side. A center of (100.5,50)
      // with width 1 gives minX floor(95.5) = 95 and maxX ceil(105.5) = 106, a width of 12. The
      // result is then joined with the text bounds.
      float scaledRadius = lineThickness + HANDLE_RADIUS;
      int minX = (int) Math.floor(viewCenter.getX() - scaledRadius);
      int minY = (int) Math.floor(viewCenter.getY() - scaledRadius);
      int maxX = (int) Math.ceil(viewCenter.getX() + HANDLE_RADIUS + lineThickness);
      int maxY = (int) Math.ceil(viewCenter.getY() + HANDLE_RADIUS + lineThickness);

      Rectangle bounds = new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
      bounds = bounds.union(textLayer.getBounds(g, mapper));
      return bounds;
   }

   public final boolean isNear(Coordinate4D handle, double pixelWidth) {
      if (!visible)
         return false;

      // The marker counts only when selected, while the text counts whenever the label is visible.
      boolean handleHit = selected && super.isNear(handle, pixelWidth);
      if (handleHit)
         return true;

      boolean textHit = textLayer.isNear(handle, pixelWidth);
      if (textHit)
         return true;

      return false;
   }

   public final int getHandleCount() {
      // One extra handle for the text outline follows the inherited ones. If the base has one
      // handle, index 0 is that handle and index 1 is OUTLINE_STYLE. Any index at or past the base
      // count maps to OUTLINE_STYLE.
      return super.getHandleCount() + 1;
   }

   public final HandleType getHandle(int index) {
      if (index < super.getHandleCount())
         return super.getHandle(index);
      return OUTLINE_STYLE;
   }

   public final Coordinate4D getPoint(HandleType m) {
      if (OUTLINE_STYLE == m)
         return textLayer.getPoint(TEXT_OUTLINE_TYPE);
      return super.getPoint(m);
   }

   public final void dragHandle(HandleType m, Coordinate4D pt) {
      if (OUTLINE_STYLE == m) {
         // The text outline is dragged first, and the handle is then still passed to the base
         // dragHandle.
         textLayer.dragHandle(TEXT_OUTLINE_TYPE, pt);
      }
      super.dragHandle(m, pt);
   }

   public final HandleType hitTest(Coordinate4D anImagePoint, double pixelWidth) {
      if (!visible)
         return NO_HANDLE;

      // Text is tested before the marker, so where they overlap the text handle wins.
      boolean textHit = textLayer.isNear(anImagePoint, pixelWidth);

      if (textHit)
         return OUTLINE_STYLE;

      if (selected)
         return super.hitTest(anImagePoint, pixelWidth);

      return NO_HANDLE;
   }

   private boolean isVisibleIn(ViewportModel tdc) {
      // An axial view normal hides the label wherever its anchor lies.
      if (isBottomHandle(tdc.getImageBounds().getNormal())) {
         return false;
      }
      return ViewerContext.isInView(anchor, tdc, 20.0);
   }

   private static boolean isTopHandle(Coordinate4D imagePoint) {
      ViewOrientation model = ViewOrientation.fromSpatialIndex(imagePoint);
      return (model == ViewOrientation.SAGITTAL);
   }

   private static boolean isBottomHandle(Coordinate4D imagePoint) {
      ViewOrientation model = ViewOrientation.fromSpatialIndex(imagePoint);
      return (model == ViewOrientation.AXIAL);
   }

   /**
    * The real mover is used only while selected.
    */
   private ImagePointHandler getPaddedBounds() {
      if (selected)
         return mover;
      return NO_OP_MOVER;
   }

   /**
    * The real recorder is used only while selected.
    */
   private MessageListener getRecorder() {
      if (selected)
         return recorder;
      return NO_OP_RECORDER;
   }
}
