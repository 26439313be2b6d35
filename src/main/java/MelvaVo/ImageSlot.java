/*
 * Holds one grid position: the DatasetItem shown there and a map of SeriesView layers, keyed by
 * dataset id in setImage and by SeriesKey in loadLayer. loadLayer reuses a cached layer only while
 * its series data is the same object, otherwise builds one through the parent GridView's layout
 * and context, and always attaches the result to the image.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ImageSlot
{

    ImageSlot(GridView parent)
    {
        this.parent = parent;
        layers = new HashMap();
    }

    void setImage(DatasetItem maximumHighlight)
    {
        image = maximumHighlight;
        if(maximumHighlight.loader != null)
            layers.put(maximumHighlight.datasetId, maximumHighlight.loader);
    }

    DatasetItem getImage()
    {
        return image;
    }

    void unloadAll()
    {
        image.release();
        SeriesView layer;
        for(Iterator iterator = layers.values().iterator(); iterator.hasNext(); layer.dispose())
            layer = (SeriesView)iterator.next();

        layers.clear();
    }

    void release()
    {
        if(image != null && layers != null)
            unloadAll();
        image = null;
    }

    /**
     * Returns true only when a new layer was created; a cached layer holding a different
     * DatasetSeries instance is disposed and replaced. An image must already be set, because its
     * loader is overwritten here.
     */
    boolean loadLayer(int i, DatasetSeries datasetModel)
    {
        SeriesKey key = new SeriesKey(datasetModel);
        SeriesView layer = (SeriesView)layers.get(key);
        if(layer != null && layer.getSeriesData() != datasetModel)
        {
            layer.dispose();
            layer = null;
        }
        boolean created = false;
        if(layer == null)
        {
            layer = parent.layout.createViewport(parent.context, i, datasetModel);
            layers.put(key, layer);
            created = true;
        }
        image.setLoader(layer);
        return created;
    }

    /**
     * Writes i into the selectedIndexHint of every layer; GridView.swapSlots calls this with the
     * slot's new position.
     */
    void setLayerIndex(int i)
    {
        SeriesView layer;
        for(Iterator iterator = layers.values().iterator(); iterator.hasNext(); layer.selectedIndexHint = i)
            layer = (SeriesView)iterator.next();

    }

    private DatasetItem image;
    Map                 layers; // SeriesView layers keyed by series
    private final GridView        parent;
}
