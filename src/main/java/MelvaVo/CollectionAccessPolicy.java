/*
 * Decides whether a teaching collection may move to a new access level, using the dialog's cases
 * pane as the source of the collection's cases. A change away from PRIVATE is the only one
 * checked: if the pane holds private cases, the user is asked to confirm, and on agreement those
 * cases are removed from the pane before the change is allowed. The other methods read the
 * dialog's panels for level sets and whether any cases are attached.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CollectionAccessPolicy extends AccessLevelChangeConfirm
{
        private final TeachingCollectionDialog dialog;

        CollectionAccessPolicy(TeachingCollectionDialog dialog)
        {
            this.dialog = dialog;
        }
        public final boolean isAllowedChange(AccessLevel oldLevel, AccessLevel newLevel)
        {
            // Only leaving PRIVATE can expose private cases, so every other transition, PRIVATE to
            // PRIVATE included, passes without asking.
            if ((oldLevel == AccessLevel.PRIVATE) && (newLevel != AccessLevel.PRIVATE)) {
                final List cases = dialog.casesPane.getAllCases();
                // Private cases are gathered into a separate list and removed only after
                // confirmation, so a refusal leaves the pane untouched.
                final Collection privateCases = new ArrayList();
                for (Iterator iter = cases.iterator(); iter.hasNext();) {
                    TeachingCase teachingCase = (TeachingCase) iter.next();
                    if (teachingCase.getAccessLevel() == AccessLevel.PRIVATE) {
                        privateCases.add(teachingCase);
                    }
                }
                if (privateCases.isEmpty()) {
                    // no private cases, no chance of changing cases
                    return true;
                }
                // If the user declines, false is returned and the level change is refused with
                // every case kept.
                if (confirmChange(dialog, newLevel, "Teaching Collection", "Teaching Cases", false)) {
                    // remove the private cases
                    for (Iterator iter = privateCases.iterator(); iter.hasNext();) {
                        TeachingCase teachingCase = (TeachingCase) iter.next();
                        dialog.casesPane.onRemove(teachingCase);
                    }
                    return true;
                }
                return false;
            }
            return true;
        }
        public final Set getAffectedLevels()
        {
            return dialog.collectionPanel.getAllowedAccessLevels();
        }
        public final Set getOtherLevels()
        {
            return AccessLevel.getAllAccessLevels();
        }
        public final boolean hasAssociations()
        {
            // True when the pane lists at least one case, whatever its access level.
            return !dialog.casesPane.getAllCases().isEmpty();
        }
        public final AccessLevel getAccessLevel()
        {
            return TeachingFileSearchType.COLLECTION_SEARCH.accessLevel;
        }
    }
