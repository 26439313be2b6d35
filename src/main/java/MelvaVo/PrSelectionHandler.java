/*
 * Places series into the grid cells of a layout protocol. The constructor gathers the
 * seriesInstanceUid of each matched series. bindItem then sends the primary study's series with
 * those UIDs to cells without a study index, and all of the secondary study's series to cells with
 * one. Each image goes into the first free protocol slot that findMatchingSeriesIndex accepts.
 * removeItem lays out the same lists again.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PrSelectionHandler extends AbstractItemBinder
{
	private Set sopUids;

	public PrSelectionHandler(SeriesLayoutManager rowModel, ViewingArea viewingArea, LayoutProtocol protocol, List seriesMatch)
	{
		super(rowModel, protocol, viewingArea);
		source.sortSeriesMatches();
		sopUids = new HashSet(seriesMatch.size());
		for (Iterator it = seriesMatch.iterator(); it.hasNext();)
		{
			DicomSeries series = (DicomSeries) it.next();
			sopUids.add(series.seriesInstanceUid);
		}
	}

	public void bindItem(DicomSeries series)
	{
		// The two checks are independent: a study equal to both listeners is bound twice, once per
		// cell kind.
		if (series.study == listener)
			applyList(initializeRows(), false);
		if (series.study == secondaryListener)
			applyList(applyRowStates(), true);
	}

	private List initializeRows()
	{
		if (listener == null)
			return null;

		List selected = new ArrayList(sopUids.size());

		for (Iterator it = listener.getSeries().iterator(); it.hasNext();)
		{
			DicomSeries series = (DicomSeries) it.next();
			if (sopUids.contains(series.seriesInstanceUid))
				selected.add(series);
		}
		return selected;
	}

	private List applyRowStates()
	{
		if (secondaryListener == null)
			return null;
		return secondaryListener.getSeries();
	}

	private void applyList(List firstRows, boolean appendRow)
	{
		if (firstRows == null)
			return;
		SeriesKey[] rows = buildSlotArray(firstRows, appendRow ? 1 : 0);

		List entries = source.getGridEntries();
		for (int i = 0; i < source.getGridCellCount(); i++)
		{
			SeriesGridEntry entry = (SeriesGridEntry) entries.get(i);
			// Only cells whose study-index flag matches the list kind are filled; appendRow true
			// selects cells that have a study index.
			if (entry.hasStudyIndex() != appendRow)
				continue;
			SeriesKey row = rows[entry.getSeriesMatchIndex()];
			// Slots that no image matched leave their cell untouched.
			if (row != null)
				rowModel.addSeriesAt(i, row, entry.getSeriesViewDescription());
		}
	}

	private SeriesKey[] buildSlotArray(List firstRows, int firstRowOffset)
	{
		SeriesKey[] rows = new SeriesKey[source.getSeriesMatchCount()];
		for (Iterator it = firstRows.iterator(); it.hasNext();)
		{
			DicomSeries series = (DicomSeries) it.next();
			// The first series without a reader ends slot filling, and later series in the list
			// are not considered.
			if (!series.hasReader())
				return rows;
			for (int i = 0; i < series.getImageCount(); i++)
			{
				DatasetSeries imageSeries = series.getImageAt(i);
				for (int row = 0;; row++)
				{
					// The search resumes from the current row. If the matched slot is taken, the
					// loop's increment moves past it. For example, with slot 2 taken, the next
					// search starts at 3.
					row = source.findMatchingSeriesIndex(row, imageSeries, firstRowOffset);
					if (row < 0)
						break;
					if (rows[row] == null)
					{
						rows[row] = new SeriesKey(imageSeries);
						break;
					}
				}
			}
		}
		return rows;
	}

	public int getItemRow(DicomSeries series)
	{
		// Counted across every grid cell of the protocol.
		return countRowsBefore(series, source.getGridCellCount());
	}

	private void removeAll(List list)
	{
		if (list == null)
			return;

		for (Iterator it = list.iterator(); it.hasNext();)
		{
			DicomSeries series = (DicomSeries) it.next();
			rowModel.layoutDatasets(series);
		}
	}

	public void removeItem(DicomSeries series)
	{
		if (series.study == listener)
			removeAll(initializeRows());
		else if (series.study == secondaryListener)
			removeAll(applyRowStates());
		else
			rowModel.layoutDatasets(series);
	}
}
