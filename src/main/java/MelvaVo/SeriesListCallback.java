/*
 * Callback contract that receives a list of series in one call.
 */
package MelvaVo;

import java.util.List;

public interface SeriesListCallback
{
    void onSeriesList(final List seriesList);
}
