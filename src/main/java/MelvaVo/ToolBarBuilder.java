package MelvaVo;

import javax.swing.BorderFactory;

/**
 * Initializes the viewer's toolbar
 */
public final class ToolBarBuilder 
extends ToolbarBase {
    public ToolBarBuilder(final ViewerFrame viewerFrame) {
        super(viewerFrame);
    }

    /**
     * Initializes the buttons for the viewer
     */
    public final void initButtons() {
        // Controls are created before the toolbar is styled and before initMenus adds them, since
        // initPresets and initDisplay add these buttons.
        createControls();
        createCompressionControls();
        createOptionalControls();
        createResetControl();

        toolBar.setBorder(BorderFactory.createRaisedBevelBorder());
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setAlignmentX(4.0F);

    }

    /**
     * Initializes the menus for the viewer
     */
    public final void initMenus() {
        // The order of these calls sets the left-to-right order of the toolbar groups.
        initTools();
        addToolbarButtons();
        addSecondaryButtons();
        initPresets();
        initOverlays();
        initDisplay();
    }

    /**
     * Adds the compression controls and the text overlay button to the toolbar
     */
    public final void initPresets() {
        toolBar.add(compressionButton);
        toolBar.add(compressionMenu);

        toolBar.addSeparator();
        toolBar.add(textOverlayButton);
        toolBar.addSeparator();
    }

    /**
     * Initializes the viewer's overlays
     */
    public final void initOverlays() {
        addGroupToToolbar(ToolBarContext.AFTER_LAYOUT);
    }

    /**
     * Initializes the display menu
     */
    public final void initDisplay() {
        toolBar.addSeparator();
        toolBar.add(resetButton);
        toolBar.addSeparator();
        addGroupToToolbar(ToolBarContext.END);
    }

    public final void initTools() {
        addGroupToToolbar(ToolBarContext.START);
    }

    /**
     * Resizes the toolbar icons
     */
    public final void initExtraButtons() {
        resizeIcons();
    }
}
