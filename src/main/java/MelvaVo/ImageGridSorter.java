/*
 * Keeps a series' image geometries in two sorted lists, one ordered by a location comparator and
 * one by an image-id comparator, and exposes whichever order is active. Each registered geometry
 * first goes through a duplicate instance-number check and is then inserted into both lists. Once
 * two different UIDs share an instance number, the sorter switches to the image-id order for good,
 * and both getSelectedItems and getItems follow that choice.
 */
package MelvaVo;

import SolneRix.SeriesHeader;

import LandeNor.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.comparators.TransformingComparator;

public final class ImageGridSorter implements SearchResultProvider {
    private final SeriesHeader seriesHeader;
    private final List gridsByLocation = new ArrayList();
    private final List gridsByInstance = new ArrayList();
    private final Comparator instanceComparator;
    private final Comparator locationComparator;
    private final Map instanceNumbers = new HashMap();
    /**
     * Only ever set to true; once set, listings use gridsByInstance and duplicate checks stop
     * running.
     */
    private volatile boolean useAcquisitionNumber = false;
    /**
     * Maps an ImageGeometry to its imageId, so both comparators and getItems work on image ids.
     */
    private static final Transformer uidExtractor = new Transformer() {
        public Object transform(Object value) {
            return ((ImageGeometry) value).imageId;
        }
    };

    public ImageGridSorter(SeriesHeader seriesData) {
        seriesHeader = seriesData;
        locationComparator = new TransformingComparator(uidExtractor, new ImageComparator(seriesHeader));
        instanceComparator = new TransformingComparator(uidExtractor, new ImageIdComparator(seriesHeader));
    }

    /**
     * The duplicate check runs before insertion so a switch of order already applies when this
     * grid is listed; insertSorted throws IllegalArgumentException for a grid whose image id is
     * found at the search point.
     */
    public synchronized void registerListener(ImageGeometry grid) {
        if (getCount() == 0) {
            checkDuplicateInstanceNumber(grid);
            gridsByLocation.add(grid);
            gridsByInstance.add(grid);
        }
        else {
            checkDuplicateInstanceNumber(grid);
            insertSorted(gridsByLocation, locationComparator, grid);
            insertSorted(gridsByInstance, instanceComparator, grid);
        }
    }

    public synchronized List getItems() {
        List result;
        // Copies the active list and replaces each element of the copy with its image id, leaving
        // the stored geometries unchanged.
        CollectionUtils.transform(result = new ArrayList(getSelectedItems()), uidExtractor);
        return result;
    }

    public synchronized List getSelectedItems() {
        // The result is a read-only view of the live list, so later registrations show up in it.
        return Collections.unmodifiableList(useAcquisitionNumber ? gridsByInstance : gridsByLocation);
    }

    public synchronized int getCount() {
        return gridsByInstance.size();
    }

    /**
     * Inserts an element into a sorted list.
     * @param elements a sorted list
     * @param order the comparator the list is sorted by
     * @param element a single element to insert into the list
     * @return the index of the element that was added
     * @throws IllegalArgumentException when an element with the same image id is found at the insertion point
     */
    private static int insertSorted(List elements, Comparator order, ImageGeometry element) {
        int index = Collections.binarySearch(elements, element, order);
        if (index >= 0) {
            if (((ImageGeometry)elements.get(index)).imageId.equals(element.imageId))
                throw new IllegalArgumentException("Cannot insert duplicate ViewingArea");
            // A comparator tie with a different image id is inserted before the equal element.
            elements.add(index, element);
        }
        else {
            // A negative search result encodes the insertion point: for example -3 means insert at
            // index 2.
            elements.add(index = -index - 1, element);
        }
        return index;
    }

    private void checkDuplicateInstanceNumber(ImageGeometry grid) {
        if (useAcquisitionNumber) {
            return;
        }
        // Missing values default to an empty UID and instance number 0, so two images that both
        // lack the number but have different UIDs also trigger the switch.
        String instanceUid = (String) seriesHeader.getElementValue(grid.imageId, 63, "");
        Integer instanceNumber = (Integer) seriesHeader.getElementValue(grid.imageId, 430, new Integer(0));
        String oldUid = (String) instanceNumbers.get(instanceNumber);
        if (oldUid == null) {
            instanceNumbers.put(instanceNumber, instanceUid);
        }
        else if (!oldUid.equals(instanceUid)) {
            if (!useAcquisitionNumber) {
                LandeNor.Debug debugger = DebugManager.getDefault();
                String message = "Found duplicate InstanceNumber: "+instanceNumber+" for SopInstanceUid: "+instanceUid;
                message += ", use AquisitionNumber also in Image sorting.";
                debugger.printAlways(message);
            }
            useAcquisitionNumber = true;
        }
    }
}
