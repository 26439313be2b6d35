package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps between positions in a list of image IDs and the IDs themselves.
 */
public final class ImageIndexMap {

    private final List imageIds;
    private final Map indexById;

    public ImageIndexMap(final List sourceToTarget) {
        // An empty list is rejected, so getCount is always at least one. The list is copied, so
        // later changes to the caller's list do not move positions.
        if(sourceToTarget.isEmpty()) throw new IllegalArgumentException("Empty sourceToTarget array");
        // Map each image ID to its position in the list.
        this.imageIds = new ArrayList(sourceToTarget);
        this.indexById = new HashMap();
        int i = 0;
        for(Iterator it = sourceToTarget.iterator(); it.hasNext();){
            // A duplicate ID keeps its last position, so indexOf gives the last occurrence while
            // getImageId still sees every one.
            this.indexById.put(it.next(), new Integer(i++));
        }
    }

    /**
     * Returns the image ID at the given position.
     */
    public final synchronized ImageId getImageId(int index){
        return (ImageId)this.imageIds.get(index);
    }

    private synchronized boolean containsId(ImageId id){
        return this.indexById.containsKey(id);
    }

    /**
     * Returns the position of the given image ID.
     */
    public final synchronized int indexOf(ImageId imageId){
        Integer index = (Integer) this.indexById.get(imageId);
        // Unknown IDs throw instead of returning -1.
        if(index == null) throw new IllegalArgumentException("Unknown target image " + imageId);
        return index.intValue();
    }

    /**
     * Returns the number of image IDs.
     */
    public final synchronized int getCount(){
        return this.imageIds.size();
    }
}
