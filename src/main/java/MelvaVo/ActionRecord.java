package MelvaVo;

/**
 * The record of a series request kept by the RequestRegistry: the activity tables show it, and a
 * completed one is dropped by removeCompleted.
 */
public interface ActionRecord
{
    boolean isCompleted();

    /**
     * Cancellation is reported apart from completion.
     */
    boolean isCancelled();

    /** The time the progress was last set. */
    long getLastUpdated();

    RequestKind getAction();

    /** The time the request was registered. */
    long getTimestamp();
}
