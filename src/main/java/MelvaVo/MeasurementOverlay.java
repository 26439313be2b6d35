/*
 * Collects the measurement annotations of an ImageOverlay as GraphicState entries, paints each
 * entry's label and result texts through that overlay, and records where they were drawn.
 * paintResults rebuilds the list from the overlay on every call, then stores the text origins as
 * the entry's center and handles and accumulates their bounds. getBounds, getUnionBounds and
 * exportResult read those stored values, so they reflect the last paint. copyPositionsFrom pairs
 * the entries of two overlays by index.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controller to keep track of the measurement tools and their results.
 */

public final class MeasurementOverlay {
    private static final double MIN_SCALE = 1.0D;
    private static final double ENLARGED_SCALE = 1.5D;

    private ImageOverlay measurementPainter;
    /**
     * One GraphicState per measurement annotation, in the overlay's list order; rebuildResults
     * clears and refills it.
     */
    private List results;

    public MeasurementOverlay(ImageOverlay viewerPanel) {
        measurementPainter = viewerPanel;
        results = new ArrayList();
        rebuildResults();
    }

    /**
     * Copies the center and handle positions of another overlay's results.
     */
    public final void copyPositionsFrom(MeasurementOverlay results) {
        // Entries are paired by position, so both overlays must hold the same number of
        // measurements.
        if (this.results.size() != results.results.size())
            throw new IllegalArgumentException("Cannot copy MeasurementOverlay tool result positions - sizes differ");

        for (int i = 0; i < this.results.size(); i++) {
            GraphicState state = (GraphicState)this.results.get(i);
            GraphicState sourceState = (GraphicState)results.results.get(i);
            // The center is copied before the handle counts are compared, so on a mismatch the
            // entries already processed keep their copied positions when the exception is thrown.
            state.setCenter(sourceState.getCenter());

            if (state.getHandleCount() != sourceState.getHandleCount())
                throw new IllegalArgumentException("Cannot copy MeasurementOverlay tool result positions - number of results differ");

            for (int j = 0; j < state.getHandleCount(); j++)
                state.setHandle(j, sourceState.getHandle(j));

        }

    }

    /**
     * Create the label for this tool's label.
     */
    private static String formatResultLabel(GraphicState state) {
        // Example: a graphic named "A" gives the label "A)".
        return state.getGraphicName() + ")";
    }

    /** Paint the labels in a painter. */
    public final synchronized void paintResults(Graphics2D graphics2d) {
        // The list is rebuilt first so that annotations added or removed since the last paint are
        // picked up.
        rebuildResults();

        // OK figure out what factor we need to apply to get the fonts right.
        double additionalScale = MIN_SCALE;

        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            GraphicState state = (GraphicState)iterator.next();
            // A label is the name plus ")", so any name of two or more characters makes all result
            // texts draw at 1.5 instead of 1.0; for example, "AB" gives "AB)", of length 3.
            if (formatResultLabel(state).length() > 2) {
                additionalScale = ENLARGED_SCALE;
                break;
            }
        }

        // Paint the results in reverse order.
        for (int i = results.size() - 1; i >= 0; i--) {
            GraphicState state = (GraphicState)results.get(i);

            // The current paint is saved and restored after each entry so that a highlight paint
            // does not carry over to the next entry.
            Paint paint = graphics2d.getPaint();

            if (state.graphic.highlighted)
                graphics2d.setPaint(state.graphic.getHighlightPaint());

            List resultTexts = state.handles;
            // Handles are drawn from last to first, and the label is drawn at scale 0.0 only when
            // handle 0 is reached, so an entry with no handle texts draws nothing and records no
            // center.
            for (int handle = resultTexts.size() - 1; handle >= 0; handle--) {
                if (handle == 0) {
                    measurementPainter.drawBottomText(graphics2d, 0.0D, formatResultLabel(state), false, false);
                    state.setCenter(measurementPainter.getNormalizedTextOrigin());
                    // Each drawn text adds its bounds, so the entry's bounds grow to cover its
                    // label and all of its texts.
                    state.addBounds(measurementPainter.lastTextBounds);
                }

                measurementPainter.drawBottomText(graphics2d, additionalScale, (String)resultTexts.get(handle), true, false);
                state.setHandle(handle, measurementPainter.getNormalizedTextOrigin());
                state.addBounds(measurementPainter.lastTextBounds);
            }

            graphics2d.setPaint(paint);
        }

    }

    private void writeResultEntries(RenderableLayer renderables, GraphicState state) {
        // The label line goes first, at the center, followed by one line per handle text at that
        // handle's position, all as recorded by the last paint.
        renderables.addShape(new LineFactory(state.getCenter(), false, formatResultLabel(state)));

        List resultTexts = state.handles;
        for (int i = 0; i < resultTexts.size(); i++)
            renderables.addShape(new LineFactory(state.getHandle(i), false, (String)resultTexts.get(i)));

    }

    /**
     * Adds the result entries of the given annotation measurement to the renderables.
     */
    public final void exportResult(RenderableLayer renderables, Annotation annotation) {
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            GraphicState state = (GraphicState)iterator.next();
            // Entries are matched by identity, not equals, and only the first match is exported.
            if (state.graphic == annotation) {
                writeResultEntries(renderables, state);
                return;
            }
        }
    }

    /**
     * get the bounds rectangle for a given annotation measurement.
     */
    public final synchronized Rectangle getBounds(Annotation annotation) {
        GraphicState state;
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            state = (GraphicState)iterator.next();
            if (state.graphic == annotation) {
                if (state.bounds == null)
                    return null;

                // A copy is returned so that callers cannot change the stored bounds; null means
                // that no entry matches or that the entry has no bounds yet.
                return new Rectangle(state.bounds);
            }
        }

        return null;
    }

    /** Get the bounds for all annotation measurements. */
    public final synchronized Rectangle getUnionBounds() {
        Rectangle union = null;

        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            GraphicState state = (GraphicState)iterator.next();

            // Returns null if the first state has no bounds. A later state without bounds is
            // skipped, and no results at all also gives null.
            if (union == null) {
                if (state.bounds == null)
                    return null;

                union = new Rectangle(state.bounds);
            }
            else if (state.bounds != null) {
                // add grows the union to cover both rectangles; for example, (0,0,10,10) plus
                // (20,5,5,5) gives (0,0,25,10).
                union.add(state.bounds);
            }
        }

        return union;
    }

    private void rebuildResults() {
        // Only annotations whose isMeasurement() returns true become entries, and they keep the
        // overlay's list order.
        List annotationList = measurementPainter.getSeriesImages();
        int count = annotationList.size();
        results.clear();

        for (int i = 0; i < count; i++) {
            Annotation annotation = (Annotation)annotationList.get(i);
            if (annotation.isMeasurement())
                results.add(new GraphicState(annotation));
        }

    }

}
