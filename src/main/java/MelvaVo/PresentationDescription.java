/*
 * Stored presentation settings for a series and images, applied to view state.
 */
package MelvaVo;

import java.util.List;

public interface PresentationDescription {
    public void apply(SeriesViewState state);

    public List getImageUids();

    public String getSeriesUid();
}
