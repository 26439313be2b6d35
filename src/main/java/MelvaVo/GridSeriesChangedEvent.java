package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

public class GridSeriesChangedEvent extends EventObject
{
	public final int gridIndex;
	public final SeriesKey newDataset;
	public final boolean flag;

	/**
	 * The source is the grid. flag is left out of toString.
	 */
	public GridSeriesChangedEvent(ViewingArea imageGrid, int pGridIndex, SeriesKey pNewDataset, boolean pFlag)
	{
		super(imageGrid);
		gridIndex = pGridIndex;
		newDataset = pNewDataset;
		flag = pFlag;
	}
	public final int getGridIndex()
	{
		return gridIndex;
	}
	public final SeriesKey getNewDataset()
	{
		return newDataset;
	}
	public final boolean isFlag()
	{
		return flag;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return new ToStringBuilder(this)
				.append("GridIndex", gridIndex)
				.append("NewDataset", newDataset)
				.toString();
	}
}
