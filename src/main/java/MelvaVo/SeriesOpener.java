/*
 * Gives access to the current dataset and the search model, and opens series by processor and
 * location, at a given index, or by UID.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

public interface SeriesOpener {
	public ViewerSession getCurrentDataset();
	public SeriesSet getSearchModel();
	public void openSeries(SeriesProcessor processor, SeriesLocation location);
	public void openSeriesAt(int index, SeriesProcessor processor, SeriesLocation location);
	public void openSeriesByUid(String uid, SeriesLocation location);
}
