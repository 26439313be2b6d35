/*
 * Wraps a TreeSet of Integer image numbers behind methods synchronized on the instance. add,
 * addAll and clear set mNeedDistanceUpdate. getDistanceToActiveImage rebuilds the distance table
 * through updateDistance, computeDistances and findImageIndexRange only when that flag is set.
 * Elements must be Integer, because the distance code casts each one.
 */
package SolneRix;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

// Set of active images. The class caches information about current active images in order
// to make it fast to obtain estimates of how far each image is from the current active images.
// Whenever the set of active images is changed, the cache has to be updated.
public class ActiveImageSet {

    /**
     * Spare slots allocated past the current index range, so a slightly larger range can reuse the
     * same array.
     */
    private static final int ALLOCATION_MARGIN = 10;
    
    private SortedSet mActiveImages;
    private boolean mNeedDistanceUpdate;
    
    /**
     * Slot i holds the distance from image mSmallestIndex + i to its nearest active image; it is
     * valid only while mNeedDistanceUpdate is false.
     */
    private int[] mActiveImageDistance;
    private int mSmallestIndex;
    private int mLargestIndex;
    
    public ActiveImageSet() {
        mActiveImages = new TreeSet();
        mNeedDistanceUpdate = true;
        mActiveImageDistance = null;
    }
    
    public ActiveImageSet(ActiveImageSet ais) {
        this();
        addAll(ais);
    }

    public synchronized int size() { return mActiveImages.size(); }
    
    public synchronized boolean addAll(Collection c) {
        boolean added = mActiveImages.addAll(c);
        if (added)
            mNeedDistanceUpdate = true;
        return added;
    }
    
    public synchronized boolean addAll(ActiveImageSet ais) {
        return addAll(ais.mActiveImages);
    }
    
    public synchronized boolean add(Object o) {
        boolean added = mActiveImages.add(o);
        if (added)
            mNeedDistanceUpdate = true;
        return added;
    }
    
    public synchronized void clear() {
        mActiveImages.clear();
        mNeedDistanceUpdate = true;
    }
    
    public synchronized Iterator iterator() {
        return mActiveImages.iterator();
    }
    
    public synchronized boolean contains(Object o) {
        return mActiveImages.contains(o);
    }
    
    /**
     * The other set is copied under its own lock before this lock is taken, so the two locks are
     * never held together. Both TreeSets iterate in ascending order, so a pairwise walk checks for
     * equal contents.
     */
    public boolean imagesMatch(ActiveImageSet a) {
        if (a == null)
            return false;
        Object[] a_arr;
        synchronized (a) { a_arr = a.mActiveImages.toArray(); }
        synchronized (this) {
            if (a_arr.length != size())
                return false;
            Iterator this_it = iterator();
            for (int i = 0; i < a_arr.length; i++) {
                if (!a_arr[i].equals(this_it.next()))
                    return false;
            }
            return true;
        }
    }
    
    /**
     * Outside the table, the result is extrapolated one step per index. For active {5, 9}, index 3
     * gives arrayIndex -2, so 0 + 2 = 2. Index 25 gives arrayIndex 20 with last 14, so table[14]
     * (image 19, value 10) + 6 = 16.
     */
    public synchronized int getDistanceToActiveImage(int index) {
        updateDistance();
        if (mActiveImages.size() == 0)
            return Integer.MAX_VALUE / 2;
        int arrayIndex = index - mSmallestIndex;
        int last = mActiveImageDistance.length - 1;
        if (arrayIndex > last)
            return mActiveImageDistance[last] + arrayIndex - last;
        else if (arrayIndex < 0)
            return mActiveImageDistance[0] - arrayIndex;
        else
            return mActiveImageDistance[arrayIndex];
    }
    
    private void updateDistance() {
        if (!mNeedDistanceUpdate)
            return;
        computeDistances();
        mNeedDistanceUpdate = false;
    }
    
    private void computeDistances() {
        findImageIndexRange();
        int range = mLargestIndex - mSmallestIndex + 1;
        
        // The array only grows; after a wide range it stays longer than range + ALLOCATION_MARGIN,
        // and the whole array is refilled.
        if (mActiveImageDistance == null || range > mActiveImageDistance.length)
            mActiveImageDistance = new int[range + ALLOCATION_MARGIN];
        
        // -1 marks a slot that is not active; active slots are set to 0 next.
        for (int i = 0; i < mActiveImageDistance.length; i++)
            mActiveImageDistance[i] = -1;
        
        for (Iterator it = mActiveImages.iterator(); it.hasNext(); ) {
            int ai = ((Integer)it.next()).intValue();
            mActiveImageDistance[ai - mSmallestIndex] = 0;
        }
        
        int dist, diff;
        // Halved sentinel meaning no active image has been seen yet: relIndex - lastActive is then
        // huge but does not overflow, so the next active image wins.
        int lastActive = Integer.MIN_VALUE / 2;
        int nextActive = -1;
        for (int i = 0; i < mActiveImageDistance.length; i++) {
            int relIndex = i + mSmallestIndex;
            if (mActiveImageDistance[i] == 0) {
                lastActive = relIndex;
                nextActive = -1;
            } else {
                // The next active image is searched for only after the previous one has been
                // passed, so each gap is scanned once rather than once per slot.
                if (nextActive < relIndex) {
                    nextActive = relIndex + 1;
                    while (nextActive <= mLargestIndex
                            && mActiveImageDistance[nextActive - mSmallestIndex] != 0)
                        nextActive++;
                    // Past the largest active image, this sentinel makes the distance back to
                    // lastActive win.
                    if (nextActive > mLargestIndex)
                        nextActive = Integer.MAX_VALUE / 2;
                }
                // Takes the nearer of the previous and next active images; for {5, 9}, image 7
                // gets min(2, 2) = 2 and image 8 gets min(3, 1) = 1.
                dist = relIndex - lastActive;
                diff = nextActive - relIndex;
                if (dist > diff)
                    dist = diff;
                mActiveImageDistance[i] = dist;
            }
        }
    }

    // Sets mLargestIndex and mSmallestIndex to indicate the largest and smallest values of
    // active images, respectively.
    private void findImageIndexRange() {
        // An empty set leaves the range at 0..0, so computeDistances still builds a table of 1 +
        // ALLOCATION_MARGIN slots.
        mSmallestIndex = 0;
        mLargestIndex = 0;
        if (mActiveImages.size() == 0)
            return;
        int smallest = Integer.MAX_VALUE;
        int largest = Integer.MIN_VALUE;
        for (Iterator it = mActiveImages.iterator(); it.hasNext(); ) {
            int a = ((Integer)it.next()).intValue();
            if (a > largest)
                largest = a;
            if (a < smallest)
                smallest = a;
        }
        mSmallestIndex = smallest;
        mLargestIndex = largest;
    }
    
    /**
     * Lists the images in ascending order; for {5, 9} this gives "Active images: 5 9".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Active images:");
        for (Iterator it = iterator(); it.hasNext(); ) {
            Integer i = (Integer)it.next();
            sb.append(" ");
            sb.append(i.toString());
        }
        return sb.toString();
    }

}
