/*
 * A fixed viewer model that holds copies of a series list and an image list and has no data
 * source. Because the lists are copied at construction, later changes to the caller's lists do not
 * reach the model.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

public final class SelectionModel implements ViewerModel {
    private final List firstList;
    private final List secondList;

    private SelectionModel(List items) {
        this(items, items);
    }

    /**
     * The first argument becomes the series list and the second the image list, which is the
     * reverse of the field names.
     */
    public SelectionModel(List secondItems, List firstItems) {
        super();
        this.secondList = new ArrayList(secondItems);
        this.firstList = new ArrayList(firstItems);
    }

    /**
     * There is no data source behind this model, so this returns null.
     */
    public final DataSourceManager getSource() {
        return null;
    }

    public final List getSeriesList() {
        return this.secondList;
    }

    public final List getImageList() {
        return this.firstList;
    }
}
