/*
 * Orders profile list entries by profile name with case ignored; both arguments must be
 * ProfileTemplateCellRenderer instances or the casts throw ClassCastException.
 */
package MelvaVo;

import java.util.Comparator;

public final class ProfileNameComparator implements Comparator {
	ProfileNameComparator() {
	}

	public final int compare(Object obj1, Object obj2) {
		ProfileTemplateCellRenderer entry;
		entry = (ProfileTemplateCellRenderer)obj1;
		ProfileTemplateCellRenderer entry2 = (ProfileTemplateCellRenderer)obj2;
		return entry.profileIdentifier.getProfileName().compareToIgnoreCase(entry2.profileIdentifier.getProfileName());
	}
}
