/*
 * Holds an editable array of text lines anchored at one image point, with a line and column caret
 * that the editing methods move through the text. paint records the coordinate mapper and measures
 * every line in the current font into textBounds and bounds. While editing, it also draws a dark
 * padded box and the caret, and it draws the lines themselves through createGraphic. Hit testing
 * and the padded box reuse the measurement from the last paint, so they only work after one.
 * attach hooks an ImageViewHandler to a view; reset, deselection and detach unhook it.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An annotation that displays multiple lines of text.
 */
public class MultiLineTextTool extends Annotation {
  private static final Color CARET_COLOR = Color.red;
  /**
   * Margin in view pixels added on each side of textBounds; the result is both the dark editing
   * box and the area that isNear accepts.
   */
  private static final int PADDING = 5;
  /**
   * One entry per displayed line; the editing methods index it with lineIndex, so it is expected
   * to hold at least one entry.
   */
  private String[] lines;
  /**
   * Union of all line boxes from the last measureText, in view coordinates; null until paint or
   * getBounds(g2, mapper) runs.
   */
  private Rectangle2D textBounds = null;
  public Rectangle bounds = null;
  /**
   * Set only by paint; isNear treats null as "never painted", which also means textBounds has not
   * been measured yet.
   */
  private ImageViewTransform coordinateMapper = null;
  private ImageViewHandler viewListener = null;
  /**
   * Caret row in lines; the movement methods keep it between 0 and lines.length - 1.
   */
  private int lineIndex = 0;
  /**
   * Caret column in the current line, from 0 up to and including the line length, so the caret can
   * sit after the last character.
   */
  private int caretIndex = 0;
  /**
   * Read by isReady, together with the content and completion checks; detach sets it back to true.
   */
  private boolean isNew = true;

  public MultiLineTextTool(final Coordinate4D coord) {
    this(coord, new String[] { "" });
    this.isNew = false;
  }

  /**
   * Copies texts so later edits never write into the caller's array; a null array fails in
   * copyArray. MOVE_HANDLE is made active here so that the first addPoint can place the anchor.
   */
  public MultiLineTextTool(final Coordinate4D coord, final String[] texts) {
    setAnchor(coord);
    this.lines = copyArray(texts);
    setActiveHandle(MOVE_HANDLE);
    setModified(true);
  }

  /**
   * Copies the text and caret position; the mapper, view handler and bounds keep their defaults,
   * so the copy needs its own paint before hit testing.
   */
  public MultiLineTextTool(final MultiLineTextTool that) {
    super(that);
    this.lines = copyArray(that.lines);
    this.textBounds = that.textBounds == null ? null
        : (Rectangle2D) that.textBounds.clone();
    this.lineIndex = that.lineIndex;
    this.caretIndex = that.caretIndex;
  }

  @Override
  public Annotation copy() {
    return new MultiLineTextTool(this);
  }

  /**
   * {@inheritDoc}
   */
  public final Rectangle getBounds() {
    return this.bounds;
  }

  private Point2D getAnchorPoint(final ImageViewTransform mapper) {
    return mapper.fromImageCoordinate(this.anchor);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RenderableLayer createGraphic(final ImageViewTransform mapper) {
    final RenderableLayer graphic = new RenderableLayer(this.anchor);

    final String[] texts = getTexts();
    // Blank text (no lines, or only whitespace) yields a layer with an anchor and no shapes.
    if (!containsText(texts)) {
      return graphic;
    }

    final Point2D p = mapper.toImageViewPoint(this.anchor);

    graphic.addShape(new LineFactory(p, true, texts));
    graphic.setAnchor(this.anchor);

    return graphic;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paint(final Graphics2D g2, final ImageViewTransform mapper) {
    // The order matters: the mapper and measurements are refreshed before anything reads
    // textBounds, and the background is filled before the text so that the text sits on top.
    this.coordinateMapper = mapper;
    // The text is measured in the font it is drawn in.
    applyStyle(g2);
    this.textBounds = measureText(g2, mapper);
    this.bounds = getBounds(g2, mapper);
    if (isEditing()) {
      drawBackground(g2);
    }
    applyStyle(g2);

    createGraphic(mapper).paintShapes(g2, mapper);

    if (isEditing()) {
      drawCaret(g2, mapper);
    }
  }

  /**
   * Draws the strong caret of the current line at the caret column, shifted down by lineIndex line
   * heights from the anchor, then restores the caller's transform.
   */
  private void drawCaret(final Graphics2D g2, final ImageViewTransform mapper) {
    final Font font = g2.getFont();
    final FontRenderContext frc = g2.getFontRenderContext();

    String currentLine = getTexts()[this.lineIndex];
    // TextLayout rejects an empty string, so an empty line is measured as a single space; caret
    // index 0 is still valid for it.
    if (currentLine.length() == 0) {
      currentLine = " ";
    }

    final TextLayout layout = new TextLayout(currentLine, font, frc);

    // getCaretShapes returns the strong caret first, and that is the one drawn.
    final Shape[] caret = layout.getCaretShapes(this.caretIndex);

    final Point2D p = getAnchorPoint(mapper);

    final double lineHeight = font.getMaxCharBounds(frc).getHeight();

    final AffineTransform tx = g2.getTransform();
    g2.translate(p.getX(), p.getY() + (this.lineIndex * lineHeight));
    g2.setColor(CARET_COLOR);
    g2.draw(caret[0]);
    g2.setTransform(tx);

  }

  private void drawBackground(final Graphics2D g2) {
    g2.setColor(Color.DARK_GRAY);
    g2.fill(getPaddedBounds());
    applyStyle(g2);
    g2.draw(getPaddedBounds());
  }

  /**
   * Built fresh from textBounds on each call, so it reflects the latest measurement; a null
   * textBounds fails here.
   */
  private Rectangle2D getPaddedBounds() {
    return new Rectangle2D.Double(this.textBounds.getX() - PADDING,
        this.textBounds.getY() - PADDING,
        this.textBounds.getWidth() + PADDING * 2,
        this.textBounds.getHeight() + PADDING * 2);
  }

  /**
   * Converts layout-relative bounds to absolute ones at (x, y). The ink bounds omit trailing
   * spaces, so the width gets back advance minus visible advance: for an advance of 20 and a
   * visible advance of 12 the box grows by 8.
   */
  private static Rectangle2D offsetBounds(final double x, final double y,
      final TextLayout layout) {
    final Rectangle2D result = layout.getBounds();
    final double advance = layout.getAdvance();
    final double visibleAdvance = layout.getVisibleAdvance();
    final double newWidth = result.getWidth() + (advance - visibleAdvance);
    result.setRect(result.getX() + x, result.getY() + y, newWidth,
        result.getHeight());
    return result;
  }

  /**
   * Measure the current text.
   * 
   * @param g2
   *          the graphics context to use measure text in
   * @param mapper
   *          the coordinate mapping to use
   * @return bounding rectangle of all text
   */
  public final Rectangle2D measureText(final Graphics2D g2,
      final ImageViewTransform mapper) {
    final Font font = g2.getFont();
    final FontRenderContext frc = g2.getFontRenderContext();

    // The maximum character height is used as the fixed vertical step between lines, the same step
    // used by drawCaret.
    final double lineHeight = font.getMaxCharBounds(frc).getHeight();

    final Point2D p = getAnchorPoint(mapper);

    // Seeds the union with a "(" on the first line, so the result is a real box even when every
    // line is empty.
    Rectangle2D result = layoutLine(font, frc, 0, p, "(");

    final String[] texts = getTexts();
    for (int i = 0; i < texts.length; i++) {
      String text = texts[i];
      // Empty lines are measured as one space for the same TextLayout reason as in drawCaret, so
      // they still add their height.
      if (text.length() == 0) {
        text = " ";
      }

      result.add(layoutLine(font, frc, i * lineHeight, p, text));
    }

    return result;
  }

  private static Rectangle2D layoutLine(final Font font,
      final FontRenderContext frc, final double yAdjust, final Point2D p,
      final String text) {
    final TextLayout layout = new TextLayout(text, font, frc);
    return offsetBounds(p.getX(), p.getY() + yAdjust, layout);
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#getTypeCode()
   */
  public int getHandleCount() {
    // Reports no handles; getHandle still answers MOVE_HANDLE for any index.
    return 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#getPoint(int)
   */
  @Override
  public HandleType getHandle(final int index) {
    return MOVE_HANDLE;
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#addPoint(MelvaVo.Coordinate4D)
   */
  @Override
  public void addPoint(final Coordinate4D coord) {
    // One point completes the tool: the first call moves the anchor and marks it complete, and a
    // second call throws.
    if (isComplete()) {
      throw new IllegalStateException(
          "Cannot add new points once the tool is complete");
    }
    moveActivePoint(coord);
    // The text is placed by its one point; its lines are typed afterwards.
    setComplete(true);
    setModified(true);
  }

  /**
   * Editing ends on Escape (a reset) and when the text loses the selection: the view's keys go
   * back to the viewer.
   */
  @Override
  public void reset() {
    super.reset();
    detach();
  }

  @Override
  public void setSelected(final boolean selected, final boolean repaint) {
    super.setSelected(selected, repaint);
    // Losing the selection ends editing just like a reset.
    if (!selected) {
      detach();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * MelvaVo.Annotation#hitTest(MelvaVo.Coordinate4D, double)
   */
  @Override
  public boolean isNear(final Coordinate4D coord, final double tolerance) {
    // The tolerance is ignored: a hit is any point inside the padded text box, tested in view
    // coordinates.
    if (this.coordinateMapper == null){
    	return false;
    }
    // Blank text is never hit, even though its box has a size.
    if( !hasContent()){
    	return false;
    }

    final Point2D p = this.coordinateMapper.fromImageCoordinate(coord);
    final Rectangle2D bounds = getPaddedBounds();
    return bounds.contains(p.getX(), p.getY());
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * MelvaVo.Annotation#updatePoint(MelvaVo.Coordinate4D)
   */
  @Override
  public void moveActivePoint(final Coordinate4D coord) {
    // Only the move handle relocates the text; any other active handle leaves the anchor where it
    // is.
    if (this.activeHandle != MOVE_HANDLE) {
      return;
    }
    moveTo(coord);
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#onStart()
   */
  public final void onStart() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#onReset()
   */
  public final void onReset() {
  }

  /**
   * Always returns the anchor.
   * 
   * {@inheritDoc}
   */
  @Override
  public Coordinate4D getPoint(final HandleType handle) {
    return this.anchor;
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#snap(MelvaVo.Coordinate4D)
   */
  public final Coordinate4D snap(final Coordinate4D point) {
    return point;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * MelvaVo.Annotation#computeBounds(java.awt.Graphics2D,
   * MelvaVo.ImageViewTransform)
   */
  @Override
  public Rectangle getBounds(final Graphics2D g2,
      final ImageViewTransform mapper) {
    // Re-measures before padding, so the result always matches the current text and font. The box
    // then grows 10 left and up and 30 right and down: a padded box (100, 50, 60, 20) becomes (90,
    // 40, 100, 60), with the casts truncating.
    this.textBounds = measureText(g2, mapper);
    final Rectangle2D boundsPlusBorder = getPaddedBounds();
    return new Rectangle((int) boundsPlusBorder.getX() - 10,
        (int) boundsPlusBorder.getY() - 10,
        (int) boundsPlusBorder.getWidth() + 40,
        (int) boundsPlusBorder.getHeight() + 40);
  }

  public final int getSelectionStart() {
    return 0;
  }

  public final String getLineText(final int index) {
    return "";
  }

  public final double getLineOffset(final int index) {
    return 0.0;
  }

  @Override
  public final boolean isSelectable() {
    // Selectable only while in editing mode.
    if (isEditing()) {
      return true;
    }
    return false;
  }

  public final String getLabel(final int index) {
    return "";
  }

  public void attach(final ImageView view, final boolean active) {
    this.attached = true;

    // A single handler is created lazily and reused across attach and detach cycles.
    if (this.viewListener == null) {
      this.viewListener = new ImageViewHandler(this);
    }

    this.viewListener.attach(view);
  }

  /*
   * (non-Javadoc)
   * 
   * @see MelvaVo.Annotation#detach()
   */
  @Override
  public void detach() {
    this.attached = false;
    if (this.viewListener != null) {
      this.viewListener.detach();
    }
    // Marks the tool as new again, which isReady reads.
    this.isNew = true;
  }

  /**
   * At column 0 the caret wraps to the end of the previous line; at the start of the first line it
   * stays put.
   */
  public final void moveLeft() {
    if (this.caretIndex > 0) {
      this.caretIndex--;
    } else if (this.lineIndex > 0) {
      this.lineIndex--;
      this.caretIndex = this.lines[this.lineIndex].length();
    }
  }

  /**
   * At the end of a line the caret wraps to column 0 of the next line; at the end of the last line
   * it stays put.
   */
  public final void moveRight() {
    if (this.caretIndex >= this.lines[this.lineIndex].length()) {
      if (this.lineIndex < this.lines.length-1){
        this.lineIndex++;
        this.caretIndex = 0;
      }
    } else {
      this.caretIndex++;
    }
  }

  public final void moveUp() {
    if (this.lineIndex <= 0) {
      return;
    }
    this.lineIndex--;
    clampCaret();
  }

  public final void moveDown() {
    if (this.lineIndex >= this.lines.length - 1) {
      return;
    }
    this.lineIndex++;
    clampCaret();
  }

  public final void moveToLineStart() {
    this.caretIndex = 0;
  }

  public final void moveToLineEnd() {
    this.caretIndex = this.lines[this.lineIndex].length();
  }

  /**
   * Keeps the column valid after a row change: moving from "hello" at column 5 to "hi" leaves the
   * caret at column 2.
   */
  private void clampCaret() {
    if (this.caretIndex > this.lines[this.lineIndex].length()) {
      this.caretIndex = this.lines[this.lineIndex].length();
    }
  }

  /**
   * Splices c in at the caret; the following moveRight always takes its plain increment, since the
   * line just grew by one. Inserting 'x' into "ab" at column 1 gives "axb" with the caret at 2.
   */
  public final void insertChar(final char c) {
    final String oldLine = this.lines[this.lineIndex];
    this.lines[this.lineIndex] = new StringBuffer(
        oldLine.substring(0, this.caretIndex)).append(c).append(
        oldLine.substring(this.caretIndex)).toString();
    moveRight();
  }

  public final void newLine() {
    final String[] oldLines = this.lines;
    this.lines = new String[oldLines.length + 1];
    System.arraycopy(oldLines, 0, this.lines, 0, this.lineIndex + 1);
    final int remainingLines = oldLines.length - this.lineIndex - 1;
    // The tail shifts down by one, leaving slot lineIndex + 1 for the split-off text.
    System.arraycopy(oldLines, this.lineIndex + 1, this.lines,
        this.lineIndex + 2, remainingLines);

    final String oldCurrentLine = this.lines[this.lineIndex];
    if (this.caretIndex < oldCurrentLine.length()) {
      this.lines[this.lineIndex] = oldCurrentLine.substring(0, this.caretIndex);
      this.lines[this.lineIndex + 1] = oldCurrentLine
          .substring(this.caretIndex);
    } else {
      // With the caret at or past the end, the new line starts empty and the current line is kept
      // whole.
      this.lines[this.lineIndex + 1] = "";
    }
    this.lineIndex++;
    moveToLineStart();
  }

  /**
   * Returns a new array one shorter, with entries after i moved up by one; i must index an
   * existing line.
   */
  private void removeLine(final int i) {
    final String[] temp = new String[this.lines.length - 1];
    System.arraycopy(this.lines, 0, temp, 0, i);
    if (i < this.lines.length - 1) {
      System.arraycopy(this.lines, i + 1, temp, i, this.lines.length - i - 1);
    }
    this.lines = temp;
  }

  public final void backspace() {
    if (this.caretIndex == 0) {
      if (this.lineIndex == 0) {
        return;
      }
      final int caretLocation = this.lines[this.lineIndex - 1].length();
      this.lines[this.lineIndex - 1] = new StringBuffer(
          this.lines[this.lineIndex - 1]).append(this.lines[this.lineIndex])
          .toString();
      removeLine(this.lineIndex);
      this.lineIndex--;
      this.caretIndex = caretLocation;
    } else {
      // caretIndex is above 0 here, so moveLeft only decrements it and stays on the same line,
      // which makes lineIndex safe to reuse below.
      final int caretLocation = this.caretIndex;
      moveLeft();
      final String oldLine = this.lines[this.lineIndex];
      this.lines[this.lineIndex] = new StringBuffer(oldLine.substring(0,
          caretLocation - 1)).append(oldLine.substring(caretLocation))
          .toString();
    }
  }

  public final void deleteChar() {
    // At the end of a line the next line is pulled up onto it; at the end of the last line nothing
    // happens. The caret never moves.
    if (this.caretIndex >= this.lines[this.lineIndex].length()) {
      if (this.lineIndex == this.lines.length - 1) {
        return;
      }
      this.lines[this.lineIndex] = new StringBuffer(this.lines[this.lineIndex])
          .append(this.lines[this.lineIndex + 1]).toString();
      removeLine(this.lineIndex + 1);
    } else {
      final String oldLine = this.lines[this.lineIndex];
      this.lines[this.lineIndex] = new StringBuffer(oldLine.substring(0,
          this.caretIndex)).append(oldLine.substring(this.caretIndex + 1))
          .toString();
    }
  }

  public final boolean hasText() {
    return containsText(this.lines);
  }

  /**
   * A null array, null entries and whitespace-only lines all count as no text.
   */
  public static boolean containsText(final String[] lines) {
    if (lines == null) {
      return false;
    }
    for (int i = 0; i < lines.length; i++) {
      if (lines[i] != null && lines[i].trim().length() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false. Multi Line text is never considered complete.
   * 
   * @see Annotation#isFinished()
   */
  public final boolean isFinished() {
    return false;
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  public boolean isReady() {
    // False only when the text is blank, the tool is complete and isNew is set; any other
    // combination is ready.
    if (!hasContent() && isComplete() && this.isNew) {
      return false;
    }
    return true;
  }

  /**
   * Each character goes through insertChar, a line feed included, so the input is not split into
   * lines here.
   */
  public final void insertText(final String text) {
    for (int i = 0; i < text.length(); i++) {
      insertChar(text.charAt(i));
    }
  }

  /**
   * Returns a copy, so a caller's changes never reach lines.
   */
  public String[] getTexts() {
    return copyTexts();
  }

  /** The outline drawn around the text is a closed box. */
  public final boolean isClosed() {
    return true;
  }

  public final boolean hasContent() {
    return containsText(getTexts());
  }

  public final String[] copyTexts() {
    return copyArray(this.lines);
  }

  /**
   * A shallow copy; because strings are immutable, the two arrays behave independently. A null
   * source throws.
   */
  public static String[] copyArray(final String[] source) {
    final String[] result = new String[source.length];
    System.arraycopy(source, 0, result, 0, source.length);
    return result;
  }

  public void setTexts(final String[] texts) {
    this.lines = copyArray(texts);
  }
}
