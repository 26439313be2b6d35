/*
 * Identifies one dataset of a series by series UID and dataset index, together with its view
 * description and its study key. It can also hold a loaded SeriesView and that view's state
 * holder. The study key is never null, because both constructors go through setOrderDataId.
 * release disposes of the view but keeps the state holder.
 */
package MelvaVo;

import StringUtilities.StringPad;

import java.io.PrintStream;

public final class DatasetItem
{
    public final SeriesKey datasetId;
    public final SeriesViewDescription context;
    public SeriesView loader;
    public ViewStateHolder loaderHandle;
    public StudyKey orderDataId;
    
    public DatasetItem(final String seriesUid, final int datasetIndex, final SeriesViewDescription context, final StudyKey orderDataId) {
        this.datasetId = new SeriesKey(seriesUid, datasetIndex);
        this.context = context;
        this.loader = null;
        // Going through the setter means a null study key is rejected when the object is built.
        this.setOrderDataId(orderDataId);
    }
    
    public DatasetItem(final DatasetSeries datasetSeries, final SeriesViewDescription seriesViewDescription, final StudyKey studyKey) {
        // The dataset index is the series' current index at the time of construction, so later
        // changes to the series do not move this key.
        this(datasetSeries.getSeriesHeader().getSeriesInstanceUid(), datasetSeries.getCurrentIndex(), seriesViewDescription, studyKey);
    }
    
    public final synchronized String toString() {
        return this.datasetId.toString();
    }
    
    public final String getUid() {
        return this.datasetId.seriesUid;
    }
    
    public final SeriesKey getDataset() {
        return this.datasetId;
    }
    
    public final int getDatasetIndex() {
        return this.datasetId.number;
    }
    
    public final SeriesViewDescription getContext() {
        return this.context;
    }
    
    public final SeriesView getLoader() {
        return this.loader;
    }
    
    public final void setLoader(final SeriesView loader) {
        this.loader = loader;
        // The handle is kept separately, so it outlives release, which clears only the loader.
        this.loaderHandle = loader.context;
    }
    
    public final ViewStateHolder getLoaderHandle() {
        return this.loaderHandle;
    }
    
    public final void release() {
        // release is safe to call repeatedly or before any loader is set: the null check skips
        // dispose, and the field ends up null either way.
        if (this.loader != null) {
            this.loader.dispose();
        }
        this.loader = null;
    }
    
    public final StudyKey getOrderDataId() {
        return this.orderDataId;
    }
    
    public final void setOrderDataId(final StudyKey orderDataId) {
        // A null key is refused here, with a NullPointerException, and the previous key is left
        // unchanged.
        if (orderDataId == null) {
            throw new NullPointerException("OrderDataId cannot be null");
        }
        this.orderDataId = orderDataId;
    }
    
    public final void dump(final PrintStream printStream, final int n) {
        // n sets how far both lines are indented; the loader and the view description are not
        // printed.
        final String indentSpaces = StringPad.getIndentSpaces(n);
        printStream.println(indentSpaces + "DatasetId: " + this.datasetId);
        printStream.println(indentSpaces + this.orderDataId);
    }
}
