/*
 * Pairs source image ids with target image ids by list position and answers lookups in both
 * directions. Both maps are filled once in the constructor and only read afterwards; the lookup
 * methods are synchronized.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceTargetImageMap {
    private final Map sourceToTarget = new HashMap();
    private final Map targetToSource = new HashMap();

    /**
     * Both lists must have the same size and no repeated id on either side; otherwise
     * IllegalArgumentException is thrown.
     */
    public SourceTargetImageMap(List sourceImageIds, List targetImageIds) {
        this.buildMappings(sourceImageIds, targetImageIds);
    }

    private void buildMappings(List sourceImageIds, List targetImageIds) {
        if (sourceImageIds.size() != targetImageIds.size()) {
            throw new IllegalArgumentException(new StringBuffer().append(
                    "Lists of source and target ImageIds have different sizes:  source size ").append(
                    sourceImageIds.size()).append(", target size ").append(targetImageIds.size())
                    .toString());
        }

        int size = sourceImageIds.size();

        // Example: sources [a, b] and targets [x, y] map a to x and b to y. Targets [x, x] pass
        // the first pair and throw at index 1 for the duplicate target, which is checked before
        // the source.
        for (int i = 0; i < size; ++i) {
            ImageId sourceId = (ImageId) sourceImageIds.get(i);
            ImageId targetId = (ImageId) targetImageIds.get(i);
            if (this.targetToSource.containsKey(targetId)) {
                throw new IllegalArgumentException(new StringBuffer().append(
                        "Duplicate target ImageId ").append(targetId).toString());
            }

            if (this.sourceToTarget.containsKey(sourceId)) {
                throw new IllegalArgumentException(new StringBuffer().append(
                        "Duplicate source ImageId ").append(sourceId).toString());
            }

            this.targetToSource.put(targetId, sourceId);
            this.sourceToTarget.put(sourceId, targetId);
        }

    }

    public final synchronized boolean hasSource(ImageId sourceImage) {
        return this.sourceToTarget.containsKey(sourceImage);
    }

    public final synchronized boolean hasTarget(ImageId targetImage) {
        return this.targetToSource.containsKey(targetImage);
    }

    /**
     * Throws IllegalArgumentException for an unknown source instead of returning null, so call
     * hasSource first when the id may be absent. getSourceImageId works the same way in reverse.
     */
    public synchronized ImageId getTargetImageId(ImageId sourceImage) {
        ImageId targetId;
        if ((targetId = (ImageId) this.sourceToTarget.get(sourceImage)) == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Unknown source image ")
                    .append(sourceImage).toString());
        } else {
            return targetId;
        }
    }

    public synchronized ImageId getSourceImageId(ImageId targetImage) {
        ImageId sourceId;
        if ((sourceId = (ImageId) this.targetToSource.get(targetImage)) == null) {
            throw new IllegalArgumentException(new StringBuffer().append("Unknown target image ")
                    .append(targetImage).toString());
        } else {
            return sourceId;
        }
    }

    /**
     * Equals the number of pairs, since the constructor rejects duplicates in either list.
     */
    public synchronized int getSize() {
        return this.sourceToTarget.size();
    }
}
