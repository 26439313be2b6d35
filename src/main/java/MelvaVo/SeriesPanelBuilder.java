/*
 * Fills a viewing area's series rows from a layout protocol. The constructor adds one cell per
 * pane GUID, using the slot the protocol gives for that series' modality. bindItem gives a loaded
 * DicomSeries its slot on every cell that shows it and expands a multi-image series into one row
 * per image. removeItem lays out the datasets of known series again, in cell order.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import com.syrobex.lib.dicomtools.Modality;

import java.util.List;

public final class SeriesPanelBuilder extends AbstractItemBinder
{
    public SeriesPanelBuilder(SeriesLayoutManager context, ViewingArea source, LayoutProtocol model, List paneGuids)
    {
        super(context, model, source);

        for (int i = 0; i < paneGuids.size(); i++) {
            String guid = (String)paneGuids.get(i);
            source.addSeries(i, guid, 0, createModalityIcon(guid));
        }
    }

    /**
     * Falls back to Modality.UNKNOWN when the session has no header for the UID, so the slot
     * lookup still runs.
     */
    private SeriesViewDescription createModalityIcon(String seriesUid)
    {
        SeriesHeader header = rowModel.context.session.stateTracker.getSeriesHeader(seriesUid);
        Modality modality = Modality.UNKNOWN;
        if (header != null) {
            modality = Modality.getInstance(header.getSeriesModality());
        }
        return model.getFirstSlot(modality);
    }

    public final void bindItem(DicomSeries model)
    {
        SeriesViewDescription slot = this.model.getFirstSlot(model.getModality());
        markSeries(model, slot);
        insertSeriesRows(model, slot);
    }

    public final int getItemRow(DicomSeries model)
    {
        return countRowsBefore(model, source.getGridCellCount());
    }

    private void markSeries(DicomSeries model, SeriesViewDescription slot)
    {
        String uid = model.seriesInstanceUid;
        // Visits each index the UID search returns, starting the next search one past the last
        // hit, and re-adds the series there with the cell's existing dataset index and the new
        // slot. For example, with hits at 2 and 5, searching from 0 finds 2, from 3 finds 5, and
        // from 6 ends.
        for (int searchStart = 0; (searchStart = rowModel.indexOfSeriesUid(searchStart, uid)) >= 0; searchStart++) {
            int datasetIndex = rowModel.getCell(searchStart).getDatasetIndex();
            rowModel.addSeries(searchStart, uid, datasetIndex, slot);
        }
    }

    public final void removeItem(DicomSeries model)
    {
        // Series the controller does not know are skipped. The loop stops at the first known
        // series without a reader, and later cells are left unchanged.
        DatasetItem[] cells = rowModel.getCellsArray();
        for (int i = 0; i < rowModel.getCellCount(); i++) {
            DatasetItem cell = cells[i];
            DicomSeries s = rowModel.context.mainController.getSeries(cell.getUid());

            // stop at the first known series without a reader
            if (s != null && !s.hasReader()) {
                return;
            }
            if (s != null) {
                rowModel.layoutDatasets(s);
            }
        }
    }

    /**
     * Instance 0 is the existing row, and rows for instances 1 to imageCount - 1 are inserted
     * right after it. For example, 4 images at index 2 insert instances 1, 2 and 3 at indexes 3, 4
     * and 5. A series with one image, or one not in the model, gets no extra rows.
     */
    private void insertSeriesRows(DicomSeries model, SeriesViewDescription slot)
    {
        String guid = model.seriesInstanceUid;
        int imageCount = model.getImageCount();
        if (imageCount == 1) {
            return;
        }

        int load = rowModel.getSeriesCount();
        int seriesIndex = rowModel.indexOfSeries(model);
        if (seriesIndex == -1) {
            return;
        }

        // abort if the following row already holds this series
        if (seriesIndex < load - 1) {
            // This check stops a second bind of the same series from inserting its rows twice.
            DatasetItem current = rowModel.getCell(seriesIndex + 1);
            String nextGuid = current == null ? null : current.getUid();
            if (guid.equals(nextGuid)) {
                return;
            }
        }

        for (int instance = 1; instance < imageCount; instance++) {
            rowModel.insertSeries(seriesIndex + instance, guid, instance, slot);
        }
    }
}
