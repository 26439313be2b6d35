package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Manages reference lines
 */
public final class ReferenceLinesAction extends ViewerAction2 {

    private ViewerWindow view;

    public ReferenceLinesAction(final ViewerWindow view) {
        this.view = view;
    }

    /**
     * Toggles the reference lines when the reference lines command is received.
     */
    public final void actionPerformed(final ActionEvent event) {
        final String action = event.getActionCommand();
        // Any other command is ignored.
        if (action.equals("REFERENCE-LINES")) {
            toggleReferenceLines();
        }
    }

    /**
     * Toggle the visibility of the reference lines.
     */
    public final void toggleReferenceLines() {
        view.context.toggleOverlay();
        // Refresh the menu item state. Update the image.
        refreshReferenceLines();
    }

    /**
     * Updates the toolbar and menu state and refreshes the viewer panel.
     */
    public final void refreshReferenceLines() {
        // The reference lines flag drives both the toolbar button and the menu item.
        final boolean enable = view.context.isOverlayEnabled();
        ((ToolbarBuilder) view.toolbar).setCompressionEnabled(enable);
        ((ViewerMenuBuilder)view.menuBuilder).setToolbarEnabled(enable);
        // Refreshed after the toolbar and menu updates so that the panel redraws with the overlay
        // toggled.
        view.viewerPanel.refresh();
    }

}
