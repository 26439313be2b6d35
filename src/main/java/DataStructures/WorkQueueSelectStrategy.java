package DataStructures;

import java.util.List;

/**
 * Chooses which item of a WorkQueue is handed out next.
 */
public interface WorkQueueSelectStrategy
{
    /** The index in the queue of the next item. */
    public int getWorkIndex(List queue);
}
