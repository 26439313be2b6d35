package MelvaVo;

import DataStructures.WorkQueueSelectStrategy;

import java.util.List;

public final class ImageReaderSelectStrategy implements WorkQueueSelectStrategy {

    private static final int UNMATCHED = -1;
    private static final int MATCHED = 0;
    private static final int FINISHED = 1;

    private final ImageReaderSerializer owner;
    private ImagePrefetchTask preferredWork;

    ImageReaderSelectStrategy(ImageReaderSerializer owner) {
        this.owner = owner;
        preferredWork = null;
    }
    
    private int rankWork(ImagePrefetchTask imagePrefetchTask) {
        SeriesKey state;
        // Always select one which is done
        if (imagePrefetchTask.hasPendingImages()) {
            return FINISHED;
        }
        // If we are matching our preferred series, only treat that one as candidate
        if ((state = imagePrefetchTask.getState()) != null && state.equals(owner.getTarget())) {
            preferredWork = imagePrefetchTask;
            return MATCHED;
        }
        return UNMATCHED;
    }
    
    public int getWorkIndex(List workQueue) {
        // Ranks are UNMATCHED -1, MATCHED 0, FINISHED 1; a later entry wins only with a strictly
        // higher rank, so ties keep the earliest.
        int best = 0;
        int bestRank = rankWork((ImagePrefetchTask)workQueue.get(best));
        for (int i = 1; i < workQueue.size(); ++i) {
            int rank = rankWork((ImagePrefetchTask)workQueue.get(i));
            if (bestRank < rank) {
                best = i;
                bestRank = rank;
            }
        }

        // If we cannot find any on the list, we might have a preferred prefetch task in the list
        // so select that one instead
        int preferredPos;
        // preferredWork can come from an earlier call, so indexOf checks that it is still in this
        // queue.
        if (bestRank < MATCHED && (preferredPos = workQueue.indexOf(preferredWork)) != -1) {
            return preferredPos;
        }

        // Otherwise we might just select one that is not ideal
        return best;
    }
    
}
