/*
 * Routes the TOGGLE_CASE_DETAILS command to its owning toggle: it flips case-details visibility in
 * the owner's display settings, then has the owner resync its toolbar and menu controls.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public final class CaseDetailsActionListener extends ViewerAction2 {
	
	private final CaseDetailsToggle owner;
	
	private CaseDetailsActionListener(final CaseDetailsToggle owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(final ActionEvent event) {
		if ("TOGGLE_CASE_DETAILS".equals(event.getActionCommand())) {
			CaseDetailsToggle.displayStateOf(owner).toggleCaseDetails();
			owner.updateSelection();
		}
	}

	public CaseDetailsActionListener(final CaseDetailsToggle owner, final AccessMarker ignored) {
		this(owner);
	}
}
