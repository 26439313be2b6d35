/*
 * Holds the series list that ImageNavigator.getInstances returns for one study key and predicate,
 * and answers position queries against it. minIndexOf and maxIndexOf find the lowest and highest
 * list positions among grid cells, countMatchingIn counts a window's cells passing the order
 * filter, and the other static accessors expose kind, size and entries.
 */
package MelvaVo;

import java.util.List;

import org.apache.commons.collections.Predicate;

public final class DatasetOrder {

    private DatasetOrder(SeriesSet v, StudyKey kind, Predicate predicate) {
        orderKind = kind;
        datasets = ImageNavigator.getInstances(v, kind, predicate);
    }

    public DatasetOrder(SeriesSet v, StudyKey kind, Predicate predicate, NavigatorToken token) {
        this(v, kind, predicate);
    }

    private StudyKey getOrderKind() {
        return orderKind;
    }

    public final String toString() {
        return (new StringBuilder()).append("[Order for ").append(orderKind.toString()).append("; has ").append(size()).append(" datasets]").toString();
    }

    private int minIndex(DatasetItem[] cells) {
        int i = -1;
        for (int j = 0; j < cells.length; j++) {
            DatasetItem cell = cells[j];
            int k;
            // Cells whose dataset id is absent from the list are skipped; no match or an empty
            // array gives -1, and ids at positions 4, absent, 2 give 2.
            if ((k = datasets.indexOf(cell.datasetId)) != -1 && (i == -1 || i > k)) {
                i = k;
            }
        }
        return i;
    }

    private int countMatching(ViewerWindow m) {
        int j = 0;
        DatasetItem[] cells;
        int l = (cells = m.imageArea.getCellsArray()).length;
        for (int k = 0; k < l; k++) {
            DatasetItem cell = cells[k];
            // Tests each cell's orderDataId against the filter rather than list membership, so
            // this need not agree with minIndex or maxIndex.
            if (ImageNavigator.matchesOrderFilter(m.layoutManager, orderKind, cell.orderDataId)) {
                j++;
            }
        }
        return j;
    }

    private int maxIndex(DatasetItem[] cells) {
        int j = -1;
        for (int i = 0; i < cells.length; i++) {
            DatasetItem cell = cells[i];
            int k;
            // Keeps the largest position instead: positions 4, absent, 2 give 4.
            if ((k = datasets.indexOf(cell.datasetId)) != -1 && (j == -1 || j < k)) {
                j = k;
            }
        }
        return j;
    }

    private int size() {
        return datasets.size();
    }

    private SeriesKey getDatasetAt(int i) {
        // The cast assumes the list holds only SeriesKey entries.
        return (SeriesKey) datasets.get(i);
    }

    public final int indexOf(SeriesKey x) {
        return datasets.indexOf(x);
    }

    public static StudyKey kindOf(DatasetOrder o) {
        return o.getOrderKind();
    }

    public static int sizeOf(DatasetOrder o) {
        return o.size();
    }

    public static SeriesKey datasetAt(DatasetOrder o, int i) {
        return o.getDatasetAt(i);
    }

    public static int minIndexOf(DatasetOrder o, DatasetItem[] cells) {
        return o.minIndex(cells);
    }

    public static int countMatchingIn(DatasetOrder o, ViewerWindow m) {
        return o.countMatching(m);
    }

    public static int maxIndexOf(DatasetOrder o, DatasetItem[] cells) {
        return o.maxIndex(cells);
    }

    private final StudyKey orderKind;

    private final List datasets;
}
