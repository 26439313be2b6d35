package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fixed list of image ids (the slices of a volume, in order) with a fast lookup of an id's
 * position.
 */
public final class ImageIdList
{
    private final List ids;
    private final Map indexById = new HashMap();

    public ImageIdList(List imageIds)
    {
        // The list is copied, so later changes to the caller's list do not affect it.
        this.ids = new ArrayList(imageIds);
        for (int i = 0; i < ids.size(); i++) {
            // If an id appears twice, the later position wins in the lookup.
            indexById.put(ids.get(i), new Integer(i));
        }
    }

    public final int size()
    {
        return ids.size();
    }

    public final ImageId get(int index)
    {
        return (ImageId) ids.get(index);
    }

    /** The position of the id, or -1 when it is not in the list. */
    public final int indexOf(ImageId imageId)
    {
        Integer index = (Integer) indexById.get(imageId);
        return index == null ? -1 : index.intValue();
    }
}
