package MelvaVo;

import SolneRix.ImageId;
import SolneRix.SeriesHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps a radiology Series into a set of Datasets -- in other words, this
 * class splits Series into Datasets.
 *
 */
public class DatasetMap {
	private final SeriesHeader header;
	private final GroupingStrategy grouping;
	private final List groups = new ArrayList();
	private final Map groupIndex = new HashMap();
	private final List heads = new ArrayList();
	private final boolean strict;

	/**
	 * Create a map using the default grouping with strict image validation.
	 */
	public DatasetMap(final SeriesHeader header) {
		this(header, DatasetKey.defaultGrouping(), true);
	}

	/**
	 * Create a map using the default grouping with the specified strictness.
	 */
	public DatasetMap(final SeriesHeader header, final boolean strict) {
		this(header, DatasetKey.defaultGrouping(), strict);
	}
	
	// ================================================================================
	// Constructors
	// ================================================================================

	private DatasetMap(SeriesHeader header, GroupingStrategy grouping, boolean strict) {
		this.header = header;
		this.grouping = grouping;
		this.strict = strict;

		// Images are sorted before grouping so each group keeps comparator order and its first
		// image is the earliest.
		List sopClassUids = new ArrayList(header.getImageIds());
		Collections.sort(sopClassUids, new ImageComparator(header));

		for (Iterator i = sopClassUids.iterator(); i.hasNext();) {
			addImage((ImageId) i.next());
		}
	}
	
	private DatasetMap() {
		this.header = null;
		this.grouping = null;
		this.strict = true;
	}

	public synchronized int getGroupCount() {
		return groups.size();
	}

	public synchronized int getImageCountInGroup(int seq) {
		// An empty map reports 0 for any index; otherwise an out-of-range index throws.
		if (groups.isEmpty()) return 0;
		return ((List) groups.get(seq)).size();
	}

	public synchronized List getGroupImages(int group) {
		if (groups.isEmpty()) return Collections.EMPTY_LIST;
		// Returns a copy so callers cannot change the group.
		return new ArrayList((List)groups.get(group));
	}

	/**
	 * Gets the ImageId for the first image at a given position.
	 * @param position The position of the image in the series.
	 * @return The ImageId for the desired position in the series.
	 */
	public synchronized ImageId getFirstImage(int position) {
		// No empty check here; an empty map or out-of-range position throws.
		List list = (List) groups.get(position);
		return (ImageId) list.get(0);
	}

	private boolean containsImage(ImageId id) {
		return groupIndex.containsKey(id);
	}

	public synchronized int getGroupIndex(ImageId id) {
		Integer index = (Integer) groupIndex.get(id);
		if (index == null) {
			throw new IllegalArgumentException("Image " + id + " is not associated with a Dataset");
		}
		return index.intValue();
	}

	public synchronized void addImage(ImageId imageId) {
		// Adding an image already present does nothing.
		if (containsImage(imageId)) {
			return;
		}

		DatasetKey key = new DatasetKey(header, imageId, strict);

		// The new image joins the first group whose head key matches; otherwise it becomes the
		// head of a new group at the end.
		for (int i = 0; i < heads.size(); i++) {
			DatasetKey head = (DatasetKey) heads.get(i);
			if (grouping.matches(head, key)) {
				addToGroup(i, imageId);
				return;
			}
		}

		heads.add(key);
		addToGroup(heads.size() - 1, imageId);
	}


	/**
	 * Removal leaves groupIndex and heads unchanged and can leave empty groups, so getGroupIndex
	 * still answers for removed images and getFirstImage may throw.
	 */
	public synchronized void removeImage(ImageId id) {
		for (Iterator it = groups.iterator(); it.hasNext();) {
			List group = (List) it.next();
			group.remove(id);
		}
	}

	// ================================================================================
	// Private Methods
	// ================================================================================

	private void addToGroup(int group, ImageId id) {
		// Groups are only ever appended one at a time, so group equals size when it is new.
		if (groups.size() == group) {
			groups.add(new ArrayList());
		}
		List groupImages = (List) groups.get(group);
		groupImages.add(id);
		groupIndex.put(id, new Integer(group));
	}

	// ================================================================================
	// Public Static Methods
	// ================================================================================

	/**
	 * Create a map that puts every image in the Series into one Dataset.
	 */
	public static DatasetMap createUngrouped(SeriesHeader header) {
		// Every key matches, so all images end up in group 0.
		return new DatasetMap(header, new GroupingStrategy() {
			public boolean matches(DatasetKey a, DatasetKey b) {
				return true;
			}
		}, true);
	}

	/**
	 * Create a map that puts every image into one Dataset and does not
	 * allow modification.
	 */
	public static DatasetMap createLocked(final SeriesHeader header) {
		// Uses the no-argument constructor, so nothing is indexed; every query answers from the
		// header with one group and index 0 for any image.
		return new DatasetMap() {
			public void addImage(ImageId imageId) {
				throw new UnsupportedOperationException(
					"Cannot add an image to a locked SeriesToDatasetMap");
			}

			public void removeImage(ImageId id){
				throw new UnsupportedOperationException(
				"Cannot remove an image from a locked SeriesToDatasetMap");	
			}
			
			public int getGroupCount() {
				return 1;
			}

			public int getImageCountInGroup(int seq) {
				return header.getNumberOfImages();
			}

			public List getGroupImages(int group) {
				int size = getImageCountInGroup(group);
				List images = new ArrayList(size);
				for (int i = 0; i < size; i++) {
					images.add(header.getImageId(i));
				}
				return images;
			}

			public ImageId getFirstImage(int group) {
				return header.getImageId(0);
			}

			public int getGroupIndex(ImageId imageId) {
				return 0;
			}
		};
	}
}
