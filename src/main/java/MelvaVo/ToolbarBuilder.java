/*
 * Builds a viewer window's toolbar in two passes. initButtons creates the controls through
 * base-class hooks, extends the compression and optional hooks with reference-lines, linking and
 * layout controls, then styles the JToolBar. initMenus then adds everything in a fixed order of
 * context groups, buttons and separators. initButtons must run first, because initPresets and
 * initOverlays add the fields those hooks assign. The enable methods apply the base behaviour,
 * then keep the layout and linking controls off while the ViewerModeController is in use.
 */
package MelvaVo;

import javax.swing.BorderFactory;

public final class ToolbarBuilder extends ToolbarBase {
    private MarkupToolbarButton referenceLinesButton;
    private MarkupToolbarButton linkingButton;
    private DropdownButton linkingMenu;
    private LinkingModeMenu linkingMode;
    private ToolbarButton seriesLayoutButton;
    private DropdownButton seriesLayoutMenu;
    private ToolbarButton imageLayoutButton;
    private DropdownButton imageLayoutMenu;

    public ToolbarBuilder(ViewerWindow viewerWindow) {
        super(viewerWindow);
    }

    public final void initButtons() {
        createControls();
        createCompressionControls();
        createOptionalControls();
        createResetControl();
        this.toolBar.setBorder(BorderFactory.createRaisedBevelBorder());
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        this.toolBar.setAlignmentX(4.0f);
    }

    public final void initMenus() {
        // These calls set the placement order: START and AFTER_START groups, toolbar buttons, the
        // LINKING group, secondary buttons, reference and linking controls, compression and text
        // overlay, layout controls, then cine, reset and the END group.
        initTools();
        addToolbarButtons();
        addLinkingSection();
        addSecondaryButtons();
        initPresets();
        initOverlays();
        initDisplay();
    }

    private void addLinkingSection() {
        addGroupToToolbar(ToolBarContext.LINKING);
    }

    public final void createCompressionControls() {
        super.createCompressionControls();
        this.referenceLinesButton = new MarkupToolbarButton("REFERENCE-LINES", "Reference lines", ViewOptionsMenu.getReferenceLinesIcon(true), new ReferenceLinesAction((ViewerWindow) this.viewer));
        LinkingMode linkingMode;
        // The button's form follows the linking mode in effect when the controls are built;
        // linkingButton is assigned only for CURSOR_3D or LINKED_STACKING.
        if ((linkingMode = this.viewer.mainController.linkingMode) == LinkingMode.CURSOR_3D) {
            this.linkingButton = new MarkupToolbarButton("3D-CURSOR", "3-D cursor", IconLoader.loadIcon("cursor3d.png"), new ModeSelectAction((ViewerWindow) this.viewer) {
                // Both forms ignore the passed mode and toggle selection mode on the frame's mode
                // controller; setLinkMode later changes the command, icon and tooltip without
                // replacing this action.
                public final void applyMode(LinkingMode linkingMode) {
                    this.viewingFrame.modeController.toggleSelectionMode();
                }
            });
        } else if (linkingMode == LinkingMode.LINKED_STACKING) {
            this.linkingButton = new MarkupToolbarButton("LINKED-STACKING", "Linked stacking", IconLoader.loadIcon("linked-stacking.png"), new ModeSelectAction((ViewerWindow) this.viewer) {
                public final void applyMode(LinkingMode linkingMode) {
                    this.viewingFrame.modeController.toggleSelectionMode();
                }
            });
        }
        this.linkingMode = new LinkingModeMenu((ViewerWindow) this.viewer);
        this.linkingMenu = new DropdownButton("Linking Mode", IconLoader.loadIcon("dropdown.png"), this.linkingMode, this.preferences);
    }

    /**
     * Both layout buttons share the LayoutActionListener type, and each pairs with its own dropdown menu.
     */
    public final void createOptionalControls() {
        super.createOptionalControls();
        this.seriesLayoutButton = new ToolbarButton("SERIES-LAYOUT", "Select how to lay out series on the screen", IconLoader.loadIcon("series-layout.png"), new LayoutActionListener((ViewerWindow) this.viewer));
        this.seriesLayoutMenu = new DropdownButton("Series Layout Menu", IconLoader.loadIcon("dropdown.png"), new SeriesLayoutMenu(this.viewer), this.preferences);
        this.imageLayoutButton = new ToolbarButton("IMAGE-LAYOUT", "Select how to lay out images in the series window", IconLoader.loadIcon("image-layout.png"), new LayoutActionListener((ViewerWindow) this.viewer));
        this.imageLayoutMenu = new DropdownButton("Image Layout Menu", IconLoader.loadIcon("dropdown.png"), new ImageLayoutMenu(this.viewer), this.preferences);
    }

    /**
     * Uses referenceLinesButton, linkingButton and linkingMenu from createCompressionControls,
     * plus the compression and text-overlay controls inherited from the base class.
     */
    public final void initPresets() {
        this.toolBar.add(this.referenceLinesButton);
        this.toolBar.add(this.linkingButton);
        this.toolBar.add(this.linkingMenu);
        addGroupToToolbar(ToolBarContext.AFTER_LINKING);
        this.toolBar.addSeparator();
        this.toolBar.add(this.compressionButton);
        this.toolBar.add(this.compressionMenu);
        this.toolBar.addSeparator();
        this.toolBar.add(this.textOverlayButton);
        this.toolBar.addSeparator();
    }

    public final void initOverlays() {
        this.toolBar.add(this.seriesLayoutButton);
        this.toolBar.add(this.seriesLayoutMenu);
        this.toolBar.add(this.imageLayoutButton);
        this.toolBar.add(this.imageLayoutMenu);
        this.toolBar.addSeparator();
        addGroupToToolbar(ToolBarContext.AFTER_LAYOUT);
    }

    public final void initDisplay() {
        this.toolBar.addSeparator();
        // The cine button comes from the controller's stack tool, so mainController has to be a
        // ViewerModeController here.
        this.toolBar.add(((ViewerModeController) this.viewer.mainController).stackTool.cineButton);
        this.toolBar.addSeparator();
        this.toolBar.add(this.resetButton);
        this.toolBar.addSeparator();
        addGroupToToolbar(ToolBarContext.END);
    }

    public final void afterLayout() {
    }

    public final void initTools() {
        addGroupToToolbar(ToolBarContext.START);
        addGroupToToolbar(ToolBarContext.AFTER_START);
        this.toolBar.addSeparator();
    }

    /**
     * Refreshes the reference-lines icon before resizing, so the refreshed icon is resized too.
     */
    public final void initExtraButtons() {
        updateReferenceIcon();
        resizeIcons();
    }

    private void updateReferenceIcon() {
        this.referenceLinesButton.setIcon(ViewOptionsMenu.getReferenceLinesIcon(true));
    }

    public final void setBasicEnabled(boolean enabled) {
        super.setBasicEnabled(enabled);
        // While the mode controller is in use, drag-and-swap stays disabled whatever enabled is.
        if (((ViewerModeController) this.viewer.mainController).inUse) {
            this.dragAndSwapButton.setEnabled(false);
        }
    }

    public final void applyDisplayState(boolean enabled) {
        super.applyDisplayState(enabled);
        // The base class receives the caller's value; only the four layout controls below see the
        // forced false.
        if (((ViewerModeController) this.viewer.mainController).inUse) {
            enabled = false;
        }
        this.seriesLayoutButton.setEnabled(enabled);
        this.seriesLayoutMenu.setEnabled(enabled);
        this.imageLayoutButton.setEnabled(enabled);
        this.imageLayoutMenu.setEnabled(enabled);
    }

    /**
     * Reference lines follow enabled directly; the linking controls are also forced off while the mode
     * controller is in use.
     */
    public final void setRotateEnabled(boolean enabled) {
        super.setRotateEnabled(enabled);
        this.referenceLinesButton.setEnabled(enabled);
        if (((ViewerModeController) this.viewer.mainController).inUse) {
            enabled = false;
        }
        this.linkingButton.setEnabled(enabled);
        this.linkingMenu.setEnabled(enabled);
    }

    public final void applyToolState(boolean enabled) {
    }

    /**
     * Only the reference-lines button's selected state follows this flag; no compression control
     * is touched.
     */
    public final void setCompressionEnabled(boolean enabled) {
        this.referenceLinesButton.setSelected(enabled);
    }

    public final void setLinkMode(LinkingMode linkingMode, boolean enabled) {
        this.linkingButton.setActionCommand(linkingMode.actionCommand);
        // Example: LINKED_STACKING sets the linked-stacking icon and tooltip. Any mode other than
        // these two is logged with a fresh Exception for its stack trace and leaves the icon and
        // tooltip as they were, while the action command, menu selection and selected state still
        // update.
        if (linkingMode == LinkingMode.CURSOR_3D) {
            this.linkingButton.setIcon(IconLoader.loadIcon("cursor3d.png"));
            this.linkingButton.setToolTipText("3-D cursor");
        } else if (linkingMode == LinkingMode.LINKED_STACKING) {
            this.linkingButton.setIcon(IconLoader.loadIcon("linked-stacking.png"));
            this.linkingButton.setToolTipText("Linked stacking");
        } else {
            DebugLog.exception(new StringBuffer().append("Unknown link mode: ").append(linkingMode).toString(), new Exception());
        }
        this.linkingMode.updateSelection(linkingMode);
        this.linkingButton.setSelected(enabled);
        // resizeIcons runs after the icon swap, so the new icon goes through it too.
        resizeIcons();
    }
}
