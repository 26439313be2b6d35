package MelvaVo;

import SolneRix.ImageId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Manages a collection of Annotation objects that
 * can be assigned to different image IDs.  The association doesn't
 * do anything besides determine whether it should be drawn.
 */
public final class AnnotationCollection {
    /**
     * Per-image lists may be empty, because lookups create them on demand. Global items are
     * returned for every image.
     */
    private final Map<ImageId, List<Annotation>>
            itemsByImage = new HashMap<ImageId, List<Annotation>>();
    private final List<Annotation> globalItems =
            new ArrayList<Annotation>();

    /**
     * Creates a new, empty annotation set.
     */
    public AnnotationCollection() {
        clear();
    }

    /**
     * Clears all items from this collection.
     */
    public synchronized void clear() {
        itemsByImage.clear();
        globalItems.clear();
    }

    /**
     * An unknown image gets an empty list stored for it, so even reads add keys. getImageIds skips
     * empty lists for this reason.
     */
    private List<Annotation> getOrCreateList(ImageId image) {
        if (!itemsByImage.containsKey(image)) {
            itemsByImage.put(image, new ArrayList<Annotation>());
        }
        return itemsByImage.get(image);
    }

    /**
     * Adds item to the collection and assigns it to image.
     */
    public synchronized void addForImage(ImageId image, Annotation item) {
        // Per-image lists allow duplicates; only the global list rejects them.
        getOrCreateList(image).add(item);
    }

    /**
     * Adds item to the global items, unless it is already there.
     */
    public synchronized void addGlobal(Annotation item) {
        // Duplicates are detected with equals().
        if (!globalItems.contains(item)) {
            globalItems.add(item);
        }
    }

    public synchronized void addAllForImage(ImageId image,
                                            Collection items) {
        getOrCreateList(image).addAll(items);
    }

    /**
     * Removes item from the items of image and from the global items.
     */
    public synchronized void removeForImage(ImageId image, Annotation item) {
        // Only the first matching occurrence is removed from the image's list. The item also
        // leaves the global list, whichever image was given.
        getOrCreateList(image).remove(item);
        globalItems.remove(item);
    }

    /**
     * Adds copies of the items in ms to this collection.
     */
    public synchronized void mergeFrom(AnnotationCollection ms) {
        // Items are added through copy(). Whether that returns a new object depends on the item.
        for (Map.Entry<ImageId, List<Annotation>> entry :
                ms.itemsByImage.entrySet()) {
            for (Annotation item : entry.getValue()) {
                addForImage(entry.getKey(), item.copy());
            }
        }
        for (Annotation item : ms.globalItems) {
            addGlobal(item.copy());
        }
    }

    /**
     * Gets the items (and all global items) associated with ID image.
     */
    public synchronized List<Annotation> getItems(ImageId image) {
        return collectItems(image, true);
    }

    private synchronized List<Annotation> collectItems(ImageId image,
                                                                 boolean includeGlobals) {
        // A new list is built each time: the image's items first, then the globals. Callers may
        // change it freely.
        ArrayList<Annotation> result =
                new ArrayList<Annotation>(getOrCreateList(image));
        if (includeGlobals) {
            result.addAll(globalItems);
        }
        return result;
    }

    /**
     * Gets the image IDs with items associated to them.
     */
    public synchronized List<ImageId> getImageIds() {
        List<ImageId> result = new ArrayList<ImageId>();
        for (Map.Entry<ImageId, List<Annotation>> entry :
                itemsByImage.entrySet()) {
            List<Annotation> items = entry.getValue();
            if (items != null && !items.isEmpty()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Gets a new list of the global items.
     */
    public synchronized List<Annotation> getGlobalItems() {
        return new ArrayList<Annotation>(globalItems);
    }

    /**
     * Gets the graphic (non-text) items, over all images and the global items.
     */
    public synchronized List<Annotation> getGraphicItems() {
        return collectAll(false);
    }

    /**
     * Gets the text items, over all images and the global items.
     */
    public synchronized List<Annotation> getTextItems() {
        return collectAll(true);
    }

    private List<Annotation> collectAll(boolean text) {
        // An item assigned to several images is listed once.
        LinkedHashSet<Annotation> result = new LinkedHashSet<Annotation>();
        for (List<Annotation> items : itemsByImage.values()) {
            result.addAll(items);
        }
        result.addAll(globalItems);
        List<Annotation> matching = new ArrayList<Annotation>();
        for (Annotation item : result) {
            if ((item instanceof MultiLineTextTool) == text) {
                matching.add(item);
            }
        }
        return matching;
    }
}
