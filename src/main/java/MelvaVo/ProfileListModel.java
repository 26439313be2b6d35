/*
 * A Swing list model of ProfileTemplateCellRenderer entries, one per profile identifier, kept
 * sorted by profile name with case ignored. replaceProfiles rebuilds the entries from a
 * collection, pairing each profile with its backing template identifier. setActiveProfile clears
 * the first selected entry and marks the chosen one. Most methods synchronize on the model, and
 * each structural change fires a contents-changed event over the whole range.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

public final class ProfileListModel extends AbstractListModel {
	/**
	 * replaceProfiles swaps in a new list; every other change edits this list in place.
	 */
	private List profiles;
	private static final Comparator NAME_COMPARATOR = new ProfileNameComparator();

	public ProfileListModel() {
		profiles = new ArrayList();
	}

	public final synchronized void replaceProfiles(ProfileIdentifierCollection idcollection) {
		// Clearing fires an event on the emptied list before the new list is installed, so
		// listeners briefly see an empty model.
		clearEntries();
		List list = new ArrayList();
		for (ProfileIdentifier identifier : (Set<ProfileIdentifier>)idcollection.getProfileIdentifiers()) {
			list.add(createEntry(identifier, idcollection.getBackingTemplateIdentifier(identifier)));
		}
		this.profiles = list;
		// Sorted before notifying, so listeners read the entries in name order.
		sortEntries();
		notifyChanged();
	}

	private synchronized void clearEntries() {
		profiles.clear();
		notifyChanged();
	}

	private void addProfileEntry(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier editControllerProxy) {
		addEntry(createEntry(profileIdentifier, editControllerProxy));
	}

	private synchronized void addEntry(ProfileTemplateCellRenderer entry) {
		profiles.add(entry);
		sortEntries();
		notifyChanged();
	}

	public final synchronized void setActiveProfile(ProfileIdentifier identifier) {
		ProfileTemplateCellRenderer entry;
		// An unknown identifier changes nothing, and the current selection stays as it is.
		if ((entry = findEntry(identifier)) == null) {
			return;
		}
		// Only the first selected entry found is cleared, and this method fires no change event.
		if (getActiveEntry() != null) {
			getActiveEntry().selected = false;
		}
		entry.selected = true;
	}

	private static ProfileTemplateCellRenderer createEntry(ProfileIdentifier profileIdentifier, RoamingTemplateIdentifier editControllerProxy) {
		return new ProfileTemplateCellRenderer(profileIdentifier, editControllerProxy);
	}

	private synchronized void removeProfile(ProfileIdentifier identifier) {
		// findEntry returns null for an unknown identifier, which removes nothing but still fires
		// a change event.
		removeEntry(findEntry(identifier));
	}

	private synchronized void removeEntry(ProfileTemplateCellRenderer entry) {
		profiles.remove(entry);
		notifyChanged();
	}

	public final synchronized ProfileTemplateCellRenderer findEntry(ProfileIdentifier identifier) {
		for (ProfileTemplateCellRenderer entry : (List<ProfileTemplateCellRenderer>)profiles) {
			// The first entry whose identifier equals the argument wins.
			if (entry.profileIdentifier.equals(identifier)) {
				return entry;
			}
		}
		return null;
	}

	private synchronized void sortEntries() {
		Collections.sort(profiles, NAME_COMPARATOR);
	}

	private synchronized ProfileTemplateCellRenderer getActiveEntry() {
		for (ProfileTemplateCellRenderer entry : (List<ProfileTemplateCellRenderer>)profiles) {
			if (entry.selected) {
				return entry;
			}
		}
		return null;
	}

	public final synchronized Object getElementAt(int index) {
		if ((index < 0) || (index >= profiles.size())) {
			// An out-of-range index yields null instead of an exception.
			return null;
		}
		return profiles.get(index);
	}

	public final synchronized int getSize() {
		return profiles.size();
	}

	private void notifyChanged() {
		// For an empty list the range is 0 to -1.
		fireContentsChanged(this, 0, getSize() - 1);
	}

	public final boolean hasProfileNamed(String name) {
		for (ProfileTemplateCellRenderer entry : (List<ProfileTemplateCellRenderer>)profiles) {
			// Names that differ only in case count as present; a null name matches nothing.
			if (entry.profileIdentifier.getProfileName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
