package MelvaVo;

import java.util.Iterator;
import java.util.List;

/**
 * This class is used to bind series in the local and prior series to rows in the
 * ImageLayer of the underlying viewer.
 */
public abstract class AbstractItemBinder
{
    /*----------DATA MEMBERS----------*/
    public StudyEntry listener;
    public StudyEntry secondaryListener;
    public final SeriesLayoutManager model;
    public final LayoutProtocol source;
    public final ViewingArea rowModel;

    /*----------CONSTRUCTOR----------*/
    public AbstractItemBinder(final SeriesLayoutManager m, final LayoutProtocol src, final ViewingArea row) {
        model = m;
        source = src;
        rowModel = row;

        // With a null source no layout is applied, and the cells keep whatever order data they
        // already had.
        if (source != null) {
            initializeRows();
        }
    }

    private void initializeRows() {
        rowModel.applyLayout(source.getGridSize(), false);
        applyRowStates();
    }

    private void applyRowStates() {
        final List entries = source.getGridEntries();
        final DatasetItem[] cells = rowModel.getCellsArray();
        // Entries and cells are expected to match one to one by index; with assertions off, fewer
        // entries than cells throws IndexOutOfBoundsException.
        assert entries.size() == cells.length;

        //  updates the OrderData for all the cells in the row
        SeriesGridEntry gridEntry;
        for (int i = 0; i < cells.length; i++) {
            gridEntry = (SeriesGridEntry) entries.get(i);
            // Entries tied to a study index are marked as prior; all others get the model's
            // current layout key.
            cells[i].setOrderDataId((gridEntry.hasStudyIndex()) ? StudyKey.PRIOR : model.currentLayoutKey);
        }
    }

    /*----------ABSTRACT METHODS----------*/

    /**
     * This method is called once a new item has been added to the ImageLayer.  This is where
     * the displayed series is mapped to a ViewerRow of an ImageLayer.
     *
     * @param s A newly added item that can be mapped to the ImageLayer.
     */
    public abstract void bindItem(final DicomSeries s);

    /**
     * This method is called when a series has been removed from the ImageLayer.  After
     * the series returned from DatasetItem.getInstanceData() has been removed, this
     * method is called.  This is where the displayed series is unmapped from a ViewerRow of
     * an ImageLayer.
     *
     * @param s A series that has been removed from an ImageLayer.
     */
    public abstract void removeItem(final DicomSeries s);

    /**
     * This method is used to determine if a DicomSeries is associated with a particular
     * row in an ImageLayer.  A non-negative integer should be returned representing the row
     * associated with this series.  If the series is not in the ImageLayer, then -1 should
     * be returned.
     *
     * @param s An unknown series
     * @return The row number associated with the series or -1 if the series is not represented.
     */
    public abstract int getItemRow(final DicomSeries s);

    /*----------PROTECTED METHODS----------*/

    /**
     * Binds every series of the given list.
     */
    public final void bindAll(final List seriesList) {
        for (Iterator i = seriesList.iterator(); i.hasNext();) {
            bindItem((DicomSeries) i.next());
        }
    }

    /**
     * If a row is returned, it is a new row that has been added.  Otherwise, -1 will be
     * returned if the series isn't going to be displayed.
     *
     * @param key the key of the series slice to be loaded
     */
    public final int allocateRow(final SeriesKey key) {
        int index = rowModel.indexOfSeriesKey(key);
        // A key already shown returns -1, so a duplicate series slice is never loaded twice.
        if (index >= 0)  return -1;

        index = rowModel.findNextFreeIndex();
        model.addSeriesToLayout(index, key);
        return index;
    }

    /**
     * Utility function to figure out how many slices of a multi-slice series fit
     * between the first row and a given limit.
     */
    public final int countRowsBefore(final DicomSeries series, final int limit)
    {
        // Slices not yet displayed would take the free rows in turn; only those below limit count.
        // Slices already displayed are skipped. Nothing is added to the layout.
        int count = 0;
        int row = rowModel.findNextFreeIndex();
        for(int index = 0; index < series.getImageCount(); index++)
            {
                if(rowModel.indexOfSeriesKey(new SeriesKey(series.seriesInstanceUid, index)) >= 0)
                    continue;

                if(row++ < limit)
                    count++;
            }
        return count;
    }

    /*----------PUBLIC METHODS----------*/

    public final void setListener(final StudyEntry l) {
        listener = l;
    }

    public final void setSecondaryListener(final StudyEntry l) {
        secondaryListener = l;
    }
}
