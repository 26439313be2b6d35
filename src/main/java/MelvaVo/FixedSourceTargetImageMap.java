/*
 * Maps source images to targets in one direction only. The size is supplied by the caller rather
 * than derived from the frame lists. Any source id, including null, yields the stored target id,
 * and the reverse lookup always throws.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.List;

/**
 * A version of SourceTargetImageMap which maps every source image to
 * the same target imageId.
 */
public final class FixedSourceTargetImageMap extends SourceTargetImageMap
{
    public FixedSourceTargetImageMap(List sourceFrames, List targetFrames, int size, ImageId targetImageId)
    {
        super(sourceFrames, targetFrames);
        this.size = size;
        this.targetImageId = targetImageId;
    }

    public final int getSize()
    {
        return size;
    }

    public final ImageId getTargetImageId(ImageId sourceImageId)
    {
        return targetImageId;
    }

    public final ImageId getSourceImageId(ImageId targetImageId)
    {
        throw new UnsupportedOperationException("Cannot map from target to source");
    }

    private final int size;
    private final ImageId targetImageId;
}
