/*
 * Callback contract with five abstract methods: computeOffset from a position and an image count,
 * findMatching for an ImagePrefetcher, plus reset, refresh and close.
 */
package MelvaVo;

import java.util.List;

public interface TaskCallback {

    public abstract int computeOffset(int currentPosition, int imageCount);

    public abstract void reset();

    public abstract List findMatching(ImagePrefetcher imagePrefetcher);

    public abstract void refresh();

    public abstract void close();
}
