/*
 * Offers a toolbar button and a View-menu checkbox item that both show and toggle the
 * teaching-case-details visibility held in the window's display settings. The constructor builds
 * one shared listener, creates both controls around it, then syncs their selected state. After
 * each toggle the listener calls updateSelection, so both controls stay in step. Each control is
 * added only when the host asks for the VIEW menu or the PRIMARY toolbar.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public final class CaseDetailsToggle extends ViewerExtension {

	private CaseDetailsActionListener caseDetailsListener;
	private MarkupToolbarButton toolbarToggle;
	private AcceleratorCheckBoxMenuItem menuToggle;
	private ViewerWindow context;

	public CaseDetailsToggle(final ViewerWindow context) {
		super(context.session);
		this.context = context;
		caseDetailsListener = new CaseDetailsActionListener(this, null);
		createControls();
		updateSelection();
	}

	private void createControls() {
		toolbarToggle = new MarkupToolbarButton(
				"TOGGLE_CASE_DETAILS",
				"Show Teaching Case Details",
				IconLoader.load("case-details.png"),
				caseDetailsListener);

		menuToggle = new AcceleratorCheckBoxMenuItem(
				"TOGGLE_CASE_DETAILS",
				"Show Teaching Case Details",
				IconLoader.load("case-details.png"),
				0,
				false,
				caseDetailsListener);
	}

	public final void updateSelection() {
		final DisplaySettings state = getDisplayState();
		final boolean visible = state.isCaseDetailsVisible();
		toolbarToggle.setSelected(visible);
		menuToggle.setSelected(visible);
	}

	private DisplaySettings getDisplayState() {
		// The cast fails with ClassCastException if the window's displaySettings holds another
		// type.
		return (DisplaySettings) context.displaySettings;
	}

	public final boolean contributeMenu(final MenuType menuType, final MinimalMenuInterface menu) {
		if (menuType == MenuEventType.VIEW) {
			menu.add(menuToggle);
			return true;
		}
		return false;
	}

	public final boolean contributeToolBar(final ToolBarContext type, final JToolBar toolBar) {
		if (type == ToolBarContext.PRIMARY) {
			toolBar.add(toolbarToggle);
			return true;
		}
		return false;
	}

	/**
	 * Viewer events are ignored; the controls are resynced only through updateSelection.
	 */
	public final void handleEvent(final ViewerEvent event) {
	}

	public static DisplaySettings displayStateOf(final CaseDetailsToggle toggle) {
		return toggle.getDisplayState();
	}
}
