/*
 * Cuts the ordered images of a dataset's context series into runs of consecutive images whose grid
 * geometry follows one spacing pattern, and keeps only the runs that pass checks. splitByGrid
 * walks the images once and grows the current run while SliceSpacing accepts each next grid. When
 * an image breaks the pattern, flushGroup judges the finished run and a new run starts at that
 * image. A run is kept only if it has at least minSize images, its last grid is not coplanar with
 * the spacing, and classifySeries reports UNIFORM. The getters hand out copies of the stored runs.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * Splits a dataset into groups of evenly spaced image grids.
 */
public final class DatasetSplitter
{
    /**
     * Each element is a List of ImageId in series order, filled once by the constructor.
     */
    private List subDatasets = new ArrayList();

    private static final int DEFAULT_SPLIT_SIZE = 3;

    private final int minSize;

    public DatasetSplitter(DatasetSeries dataset)
    {
        this(dataset, DEFAULT_SPLIT_SIZE);
    }

    /**
     * @param minSize minimum number of images in a sub-dataset to be useful
     */
    public DatasetSplitter(DatasetSeries dataset, int minSize)
    {
        this.minSize = minSize;
        // All splitting happens here, so the getters only read finished results; an empty image
        // list makes get(0) in splitByGrid throw IndexOutOfBoundsException.
        splitByGrid(dataset);
    }

    private void splitByGrid(DatasetSeries dataset)
    {
        List currentBuilder = new ArrayList();

        List imageIds = dataset.getContextSeries().getImages();
        ImageId firstImageId = (ImageId) imageIds.get(0);
        currentBuilder.add(firstImageId);
        ImageGeometry currentGeometry = dataset.getImageState(firstImageId).grid;
        // The spacing starts from the first grid alone, at index 0, and is rebuilt as the run
        // grows.
        SliceSpacing slicer = new SliceSpacing(currentGeometry, 0);

        int firstIndex = 0; // index of first image in currentBuilder

        for (int i = 1; i < imageIds.size(); i++)
        {
            ImageId imageId = (ImageId) imageIds.get(i);
            ImageGeometry geometry = dataset.getImageState(imageId).grid;
            // The offset passed is the image's position within the current run. For example, with
            // a run starting at index 3, image 4 is checked at offset 1.
            if(slicer.matchesSlice(geometry, i - firstIndex))
            {
                // The spacing is rebuilt from the run's first grid and this grid, so later images
                // are checked against the spacing between them.
                slicer = new SliceSpacing(currentGeometry, geometry, firstIndex, i);
            }
            else
            {
                // flush the current
                flushGroup(slicer, currentBuilder, dataset);
                currentGeometry = geometry;
                firstIndex = i;
                // The breaking image opens the new run, so each image lands in exactly one run and
                // no run is ever empty.
                slicer = new SliceSpacing(currentGeometry, firstIndex);
                currentBuilder = new ArrayList();
            }
            currentBuilder.add(imageId);
        }

        // flush the last builder
        flushGroup(slicer, currentBuilder, dataset);
    }

    private void flushGroup(SliceSpacing slicer, List imageIds, DatasetSeries dataset)
    {
        ImageId finalImageId = (ImageId) imageIds.get(imageIds.size() - 1);
        final ImageGeometry finalGeometry = dataset.getImageState(finalImageId).grid;
        // Runs shorter than minSize are dropped silently; with the default of 3, a run of two
        // images is discarded.
        if(imageIds.size() < minSize)
        {
            return;
        }
        if(slicer.isCoplanar(finalGeometry))
        {
            return;
        }
        if (verifyGroup(imageIds, dataset, slicer))
        {
            subDatasets.add(imageIds);
        }
        else
        {
            DebugLog.warn("Unable to verify list of image grids in dataset splitter, removing from list of sub-datasets");
        }
    }

    /**
     * Checks that the grids of the group are uniformly spaced.
     */
    private boolean verifyGroup(List imageIds, final DatasetSeries dataset, SliceSpacing slicer)
    {
        Transformer transformer = new Transformer()
        {
            public Object transform(Object o)
            {
                return dataset.getImageState((ImageId) o).grid;
            }
        };
        // CollectionUtils.transform replaces elements in place, so the ids are copied first and
        // the stored run keeps its ImageIds.
        List grids = new ArrayList(imageIds);
        CollectionUtils.transform(grids, transformer);
        return slicer.classifySeries(grids) == SliceSpacingResult.UNIFORM;
    }

    public final int getSubDatasetCount()
    {
        return subDatasets.size();
    }

    private List getSubDataset(int index)
    {
        return new ArrayList((List) subDatasets.get(index));
    }

    /**
     * Returns the largest sub-dataset.
     */
    public final List getLargestSubDataset()
    {
        // Only a strictly larger run replaces the best, so ties keep the earliest run; with no
        // runs, an empty ArrayList is returned.
        List best = Collections.EMPTY_LIST;
        for (Iterator iterator = subDatasets.iterator(); iterator.hasNext();)
        {
            List potential = (List)iterator.next();
            if (potential.size() > best.size())
            {
                best = potential;
            }
        }
        return new ArrayList(best);
    }

    public final List getSubDatasetContaining(ImageId newId)
    {
        for (Iterator iterator = subDatasets.iterator(); iterator.hasNext();)
        {
            List potential = (List)iterator.next();
            if (potential.contains(newId))
            {
                return new ArrayList(potential);
            }
        }
        // Only this no-match result is the shared immutable empty list; a match returns a fresh
        // copy.
        return Collections.EMPTY_LIST;
    }
}
