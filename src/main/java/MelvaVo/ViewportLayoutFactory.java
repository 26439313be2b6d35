/*
 * Loads a series that holds one slice. readImage accepts only slice 0 and passes the owner a
 * ViewTool whose enter and exit calls go to the layout handler's source and whose apply always
 * returns false. The owner then builds the image set from that tool under the given directory
 * lock.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import SolneRix.SeriesHeader;

import java.util.Set;

/**
 * Series loader for a single slice, attached through a view tool that forwards
 * enter and exit to the layout handler's source.
 */
public final class ViewportLayoutFactory extends SeriesDataLoader {
    private final DatasetSeries layoutHandler;

    public ViewportLayoutFactory(SeriesHeader header, DatasetSeries layoutHandler, LayoutContext owner) {
        super(header, owner, true);
        this.layoutHandler = layoutHandler;
    }

    public DatasetSeries readImage(DirectoryLock directoryLock, int slice) {
        // Any other slice index is rejected with an ArrayIndexOutOfBoundsException carrying that
        // index.
        if (slice != 0) throw new ArrayIndexOutOfBoundsException(slice);
        ViewTool viewTool = new ViewTool(this, slice) {
            public void onEnter() {
                layoutHandler.source.onEnter();
            }
            public void onExit() {
                layoutHandler.source.onExit();
            }
            public boolean apply(ImageLoadListener imageLoadListener, Set tags, boolean adjustValueRange) {
                return false;
            }
        };
        return super.owner.createImageSet(directoryLock, viewTool);
    }
}
