/*
 * A series processor tied to a layout context. The constructor initializes it from a series header
 * either from the cache or by lookup. readImage builds its single image set through the owner. The
 * static loadSeries registers a header with a series set, updates that series' view and returns
 * the first image.
 */
package MelvaVo;

import DataModels.SearchFramework.SeriesLocation;

import FileUtilities.DirectoryLock;

import SolneRix.SeriesHeader;

import java.util.Set;

public class SeriesDataLoader extends SeriesProcessor {

    public final LayoutContext owner;

    public SeriesDataLoader(SeriesHeader header, LayoutContext owner, boolean fromCache) {
        this.owner = owner;
        if (fromCache) {
            initializeFromCache(header);
        } else {
            initializeFromLookup(header);
        }
    }

    public final LayoutContext getOwner() {
        return owner;
    }

    @Override
    public DatasetSeries readImage(DirectoryLock dirLock, int imageIndex) {
        // Only index 0 is accepted; any other index throws ArrayIndexOutOfBoundsException carrying
        // that index.
        if (imageIndex != 0) {
            throw new ArrayIndexOutOfBoundsException(imageIndex);
        }
        // The tool handed to createImageSet has apply always return false, ignoring the listener
        // and task set.
        ViewTool toolset = new ViewTool(this, imageIndex) {
            @Override
            public final boolean apply(ImageLoadListener listener, Set imageLoadTasks, boolean immediate) {
                return false;
            }
        };
        return owner.createImageSet(dirLock, toolset);
    }

    public static DatasetSeries loadSeries(SeriesSet seriesList, SeriesProcessor imageLoader, SeriesLocation location) {
        DatasetSeries dataset;
        DicomSeries imageSet = seriesList.addSeries(imageLoader.seriesHeader, location);
        try {
            seriesList.updateSeriesView(imageSet, imageLoader, 1, false);
            dataset = imageSet.getImageAt(0);
        } catch (RuntimeException e) {
            imageSet.releaseViewReference();
            throw e;
        }
        return dataset;
    }
}
