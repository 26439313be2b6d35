/*
 * Event telling listeners that one cell of a viewing grid, given by gridIndex, received a new
 * series key, and whether that change succeeded.
 */
package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

public class GridSeriesChangedEvent extends EventObject
{
	public final int gridIndex;
	public final SeriesKey newDataset;
	public final boolean success;

	/**
	 * The source is the grid. success is left out of toString.
	 */
	public GridSeriesChangedEvent(ViewingArea imageGrid, int pGridIndex, SeriesKey pNewDataset, boolean pSuccess)
	{
		super(imageGrid);
		gridIndex = pGridIndex;
		newDataset = pNewDataset;
		success = pSuccess;
	}
	public final int getGridIndex()
	{
		return gridIndex;
	}
	public final SeriesKey getNewDataset()
	{
		return newDataset;
	}
	public final boolean isSuccess()
	{
		return success;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Labels appear as written here, in ToStringBuilder's default style of class name followed
		// by the fields in brackets.
		return new ToStringBuilder(this)
				.append("GridIndex", gridIndex)
				.append("NewDataset", newDataset)
				.toString();
	}
}
