package MelvaVo;

import java.util.Comparator;
import java.util.Date;

/**
 * A comparator, used to sort items by date, oldest first.
 *
 */
public final class ItemDateComparator implements Comparator {

	/**
	 * Convenience instance of this comparator.
	 */
	public static final Comparator INSTANCE = new ItemDateComparator();
	
	/**
	 * Private constructor.
	 */
	private ItemDateComparator() {
	}
	
	/**
	 * Compare two items by date, then by study id and study instance UID.
	 *
	 */
	public final int compare(final Object a, final Object b) {
		// Same reference short-circuits to equal, which also covers two nulls.
		if (a == b) {
			return 0;
		}

		StudyEntry itemA;
		itemA = (StudyEntry) a;

		StudyEntry itemB;
		itemB = (StudyEntry) b;

		int result;
		result = 0;

		Date dateA;
		dateA = itemA.studyDate;
		
		Date dateB;
		dateB = itemB.studyDate;

		// Sort by date - oldest first.
		if (dateA != null && dateB != null) {
			result = dateA.compareTo(dateB);
		}

		// Ties are broken by study id, then instance UID, so different studies with equal dates
		// still order consistently.
		if (result == 0) {
			result = itemA.studyId.compareTo(itemB.studyId);
		}

		if (result == 0) {
			result = itemA.studyInstanceUid.compareTo(itemB.studyInstanceUid);
		}

		return result;
	}
}
