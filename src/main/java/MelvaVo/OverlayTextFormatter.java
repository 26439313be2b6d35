/*
 * Turns a measurement annotation into overlay text lines of the form "label: value unit", with the
 * value shown to two decimals. Orthogonal and polygon measurement tools are joined into a single
 * line separated by ", ". countLines gives 1 for those tools and otherwise the annotation's own
 * line count.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;
import StringUtilities.StringJoin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OverlayTextFormatter {

    /**
     * Each formatter holds its own PrintfFormat instance rather than a shared static one.
     */
    private final PrintfFormat formatter = new PrintfFormat("%.2f");

    public OverlayTextFormatter() {
    }

    public final int countLines(Annotation annotation) {
        if (usesSingleLine(annotation)) {
            return 1;
        }
        return annotation.getLineCount();
    }

    public final List buildLines(Annotation annotation) {
        List lines = new ArrayList();
        int lineCount = annotation.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            String label = annotation.getLabel(i);
            double value = annotation.getMeasurement(i);
            String unit = annotation.getMeasurementUnit(i);
            lines.add(formatLine(label, value, unit));
        }
        // Example: "Width: 12.35 mm" and "Height: 3.00 mm" become "Width: 12.35 mm, Height: 3.00
        // mm".
        if (usesSingleLine(annotation)) {
            return Collections.singletonList(StringJoin.listJoin(lines, ", "));
        }
        return lines;
    }

    private String formatLine(String label, double value, String unit) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(label);
        // NaN marks a line with no measurement, so only the label is shown. Otherwise the unit
        // must be non-null, and an empty unit adds no trailing space.
        if (!Double.isNaN(value)) {
            buffer.append(": ");
            buffer.append(formatter.sprintf(value));
            if (unit.length() > 0) {
                buffer.append(" ");
                buffer.append(unit);
            }
        }
        return buffer.toString();
    }

    private static boolean usesSingleLine(Annotation annotation) {
        return (annotation instanceof OrthogonalMeasurementTool) || (annotation instanceof PolygonMeasurementTool);
    }
}
