package MelvaVo;

import DataModels.SearchFramework.ReferencedImageLocator;

/**
 * Immutable data-structure to hold a series uid to study uid mapping. This is to be used by the ReferencedSeriesLoader,
 * and grouped by the ReferencedImageLocator.
 */
public final class PendingReference
{

    /**
     * Study UID of the referring PR series, used when searching for the referenced series.
     */
    public final String studyUid;

    /**
     * May be null; such references are resolved through the search session instead.
     */
    public final ReferencedImageLocator locator;

    /** UID of the series which is being looked for. */
    public final String seriesUid;

    public PendingReference(String studyUid, ReferencedImageLocator locator, String seriesUid)
    {
        this.studyUid = studyUid;
        this.locator = locator;
        this.seriesUid = seriesUid;
    }
}
