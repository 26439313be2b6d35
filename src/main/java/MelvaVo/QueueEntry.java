/*
 * Holds one study/series pair, an optional data model and its creation time, for EventBus queues.
 * Equality and hash use only the two UIDs, so entries for the same series match whatever their
 * model or timestamp. This entry's UIDs must be non-null, or hashCode and equals throw.
 */
package MelvaVo;

import DataModels.DataModel;

public final class QueueEntry{
    
    public final String seriesUid;
    public final String studyUid;
    public final DataModel model;

    /** The current system time*/ 
    public final long timestamp;

    public QueueEntry(
        final String constructorStudyUid,
        final String constructorSeriesUid)
    {
        // The two-argument form is used for entries with no data model.
        this(null,constructorStudyUid,constructorSeriesUid);
    }

    /**
     * Constructor of {@link QueueEntry}
     */
    public QueueEntry(
        final DataModel constructorModel,
        final String constructorStudyUid,
        final String constructorSeriesUid)
    {
        model = constructorModel;
        studyUid = constructorStudyUid;
        seriesUid = constructorSeriesUid;
        // EventBus relies on this to order entries and to measure each entry's TTL.
        timestamp = System.currentTimeMillis();
    }

	@Override
    public final int hashCode()
    {
        return studyUid.hashCode() ^ seriesUid.hashCode();
    }

    @Override
    public final boolean equals(final Object pObj)
    {
        final boolean isEqual;

        if (pObj instanceof QueueEntry){
            final QueueEntry test = (QueueEntry) pObj;

            isEqual =
                seriesUid.equals(test.seriesUid) &&
                studyUid.equals(test.studyUid);
        }
        else
        {
            isEqual = false;
        }

        return isEqual;
    }
}
