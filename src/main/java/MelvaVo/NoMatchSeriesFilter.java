/*
 * A ViewTool built with 0 whose apply ignores its arguments and always returns false.
 */
package MelvaVo;

import java.util.Set;

public final class NoMatchSeriesFilter extends ViewTool {

    public NoMatchSeriesFilter(SeriesProcessor seriesProcessor) {
        super(seriesProcessor, 0);
    }

    public final boolean apply(ImageLoadListener seriesLoadListener, Set allImages, boolean scalable) {
        return false;
    }

}
