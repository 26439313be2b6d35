/*
 * Keeps an ordered list of ImageSlot objects, one per grid position, each holding a DatasetItem
 * and the SeriesView layers built for it. Callers grow the list with ensureSize or insertImage,
 * fill slots with setImage and loadImage, and reorder them with swapSlots and compactSlots.
 * clearAll unloads every slot but keeps the list for reuse, while release drops the list, context
 * and layout; after release only getSize copes with the null list.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GridView
{
    /**
     * List of ImageSlot; the position in this list is the slot index every method takes.
     */
    private List         size;
    /**
     * Package-visible so ImageSlot.loadLayer can pass context and layout to createViewport.
     */
    ViewingArea       context;
    AbstractViewerLayout    layout;

    public GridView(ViewingArea context, AbstractViewerLayout layout)
    {
        size = new ArrayList();
        this.context = context;
        this.layout = layout;
    }

    public final int getSize()
    {
        if(size == null)
            return 0;
        else
            return size.size();
    }

    /**
     * Appends empty slots until at least i exist and never shrinks, so ensureSize(3) on five slots
     * leaves five.
     */
    public final void ensureSize(int i)
    {
        for(; size.size() < i; size.add(new ImageSlot(this)));
    }

    private ImageSlot slotAt(int i)
    {
        return (ImageSlot)size.get(i);
    }

    public final DatasetItem getImage(int i)
    {
        return slotAt(i).getImage();
    }

    public final void setImage(int i, DatasetItem maximumHighlight)
    {
        slotAt(i).setImage(maximumHighlight);
    }

    public final void clearAll()
    {
        for(int i = 0; i < size.size(); i++)
            slotAt(i).unloadAll();

        size.clear();
    }

    public final void release()
    {
        if(size != null)
        {
            for(int i = 0; i < size.size(); i++)
                releaseSlot(i);

        }
        size = null;
        context = null;
        layout = null;
    }

    public final void releaseSlot(int i)
    {
        slotAt(i).release();
    }

    /**
     * Shifts the slot at i and all later ones up by one; their layers keep their old
     * selectedIndexHint.
     */
    public final void insertImage(int i, DatasetItem maximumHighlight)
    {
        ImageSlot slot = new ImageSlot(this);
        size.add(i, slot);
        slot.setImage(maximumHighlight);
    }

    public final boolean loadImage(int i, DatasetSeries datasetModel)
    {
        return slotAt(i).loadLayer(i, datasetModel);
    }

    /**
     * A true value calls releaseViews on each image's loader and false calls resetViews; slots
     * without an image or loader are skipped.
     */
    public final void setAllActive(boolean active)
    {
        for(int i = 0; i < size.size(); i++)
        {
            DatasetItem cell = getImage(i);
            if(cell != null)
            {
                SeriesView view = cell.loader;
                if(view != null)
                    if(active)
                        view.releaseViews();
                    else
                        view.resetViews();
            }
        }

    }

    /**
     * The layer index hints are updated before the list entries are exchanged, so each slot's
     * layers follow it to its new position.
     */
    public final void swapSlots(int i, int j)
    {
        ImageSlot first = slotAt(i);
        ImageSlot second = slotAt(j);
        first.setLayerIndex(j);
        second.setLayerIndex(i);
        size.set(i, second);
        size.set(j, first);
    }

    public final List collectLayers()
    {
        List layers = new ArrayList();
        ImageSlot slot;
        for(Iterator iterator = size.iterator(); iterator.hasNext(); layers.addAll(slot.layers.values()))
            slot = (ImageSlot)iterator.next();

        return layers;
    }

    // Moves the non-empty slots in front of the empty ones.
    public final void compactSlots()
    {
        // i marks the first slot that may still be empty, and j scans ahead. For empty, full,
        // empty, full: at j=1 the swap gives full, empty, empty, full and i becomes 1; at j=3 it
        // gives full, full, empty, empty.
        int i = 0;
        for(int j = 1; j < getSize(); j++)
        {
            if(isSlotEmpty(i) && !isSlotEmpty(j))
                swapSlots(j, i);
            if(!isSlotEmpty(i))
                i++;
        }

    }

    /**
     * A slot counts as empty when it has no image, the image has no loader, or the loader's series
     * data is empty.
     */
    private boolean isSlotEmpty(int i)
    {
        if(getImage(i) == null)
            return true;
        if(getImage(i).loader == null)
            return true;
        else
            return getImage(i).loader.getSeriesData().isEmpty();
    }
}
