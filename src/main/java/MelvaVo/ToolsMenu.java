/*
 * Builds the viewer's Tools menu. The constructor creates one ToolMenuItem per tool, each wired to
 * a listener bound to the viewer. It then adds a subset of them to the menu and passes the menu to
 * the viewer under the tools-menu add event. The items are public fields: setStackEnabled switches
 * the two stack items together, and addLinkingSection appends the synchronised stacking check box,
 * whose handler flips the controller's synced flag.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

public abstract class ToolsMenu extends JMenu {
	public BaseViewerFrame viewer;

	public ToolMenuItem selectAction;
	public ToolMenuItem fastStackAction;
	public ToolMenuItem stackAction;
	public ToolMenuItem windowLevelAction;
	public ToolMenuItem zoomAction;
	public ToolMenuItem panAction;
	public ToolMenuItem dragAndSwapAction;
	public ToolMenuItem flipHorizontalAction;
	public ToolMenuItem flipVerticalAction;
	public ToolMenuItem rotateRightAction;
	public ToolMenuItem rotateLeftAction;
	public ToolMenuItem invertAction;
	public ToolMenuItem compressionRatioAction;
	public ToolMenuItem resetAction;
	/** Toggles the synchronised stacking of the frame's views. */
	public AcceleratorCheckBoxMenuItem stackSyncAction;

	/**
	 * Menu titled Tools, opened by the T mnemonic.
	 */
	public ToolsMenu(BaseViewerFrame viewer) {
		super("Tools", true);
		this.viewer = viewer;
		this.setRolloverEnabled(true);
		this.setMnemonic(KeyEvent.VK_T);

		// createActions and buildMenu can be overridden and run here during construction, before
		// any subclass field initializers. buildMenu relies on the items that createActions made.
		initialize();
	}

	private void initialize() {
		createActions();
		buildMenu();
	}

	/**
	 * Builds every item from a command string, accelerator, label, icon and listener. The flip
	 * pair and the rotate pair each get separate instances of one listener class.
	 */
	public void createActions() {
		// Select Action
		selectAction = new ToolMenuItem("SELECT", MenuStrings.KEY_S, "Select", IconLoader.loadIcon("select.png"), 0, new SelectAction(viewer));

		// Fast Stack and Stack share this single listener instance. They differ only in their
		// command strings, and both carry MenuStrings.KEY_I.
		StackModeListener overlayInputManager = viewer.mainController.stackModeAction;
		// Stack Actions
		fastStackAction = new ToolMenuItem("FAST_STACK", MenuStrings.KEY_I, "Fast Stack", IconLoader.loadIcon("fast-stack.png"), 0, overlayInputManager);
		stackAction = new ToolMenuItem("STACK", MenuStrings.KEY_I, "Stack", IconLoader.loadIcon("stack.png"), 0, overlayInputManager);

		// WindowLevel Action
		windowLevelAction = new ToolMenuItem("WINDOW-LEVEL", MenuStrings.KEY_W, "Window Level", IconLoader.loadIcon("windowlevel.png"), 0,
		                                     new WindowLevelAction(viewer));

		// Zoom Action
		zoomAction = new ToolMenuItem("ZOOM", MenuStrings.KEY_Z, "Zoom", IconLoader.loadIcon("zoom.png"), 0, new ZoomTool(viewer));

		// Pan Action
		panAction = new ToolMenuItem("PAN", MenuStrings.KEY_P, "Pan", IconLoader.loadIcon("pan.png"), 0, new PanToolAction(viewer));

		// Drag and Swap action
		dragAndSwapAction = new ToolMenuItem("DRAG-AND-SWAP", MenuStrings.KEY_D, "Drag and Swap", IconLoader.loadIcon("drag-and-swap.png"), 0,
		                                     new DragAndSwapAction(viewer));

		// Invert Action
		invertAction = new ToolMenuItem("INVERT", MenuStrings.CTRL_I, "Invert", IconLoader.loadIcon("invert.png"), 0, new InvertColorsAction(viewer));

		// Flip Horizontal Action
		flipHorizontalAction = new ToolMenuItem("FLIP-HORIZONTAL", MenuStrings.EMPTY, "Flip Horizontally", IconLoader.loadIcon("flip-horizontally.png"),
		                                        0, new FlipActionListener(viewer));

		// Flip Vertical Action
		flipVerticalAction = new ToolMenuItem("FLIP-VERTICAL", MenuStrings.EMPTY, "Flip Vertically", IconLoader.loadIcon("flip-vertically.png"), 0,
		                                      new FlipActionListener(viewer));

		// Rotate Left Action
		rotateLeftAction = new ToolMenuItem("ROTATE-LEFT-90", MenuStrings.LESS_THAN_KEY, "Rotate Left 90 Degrees", IconLoader.loadIcon("rotate-left-90.png"), 0,
		                                    new RotateAction(viewer));

		// Rotate Right Action
		rotateRightAction = new ToolMenuItem("ROTATE-RIGHT-90", MenuStrings.GREATER_THAN_KEY, "Rotate Right 90 Degrees", IconLoader.loadIcon("rotate-right-90.png"),
		                                     0, new RotateAction(viewer));

		// Compression Ratio Action
		compressionRatioAction = new ToolMenuItem("COMPRESSION-RATIO-LEVEL", MenuStrings.EMPTY, "Increase Series Quality",
		                                          IconLoader.loadIcon("compression-onetoone.png"), 0, new CompressionRatioTool(viewer));

		// Reset Image Action
		resetAction = new ToolMenuItem("RESET-IMAGE", MenuStrings.CTRL_BACKSPACE, "Reset", IconLoader.loadIcon("reset-image.png"), 0, new ResetImageAction(viewer));

		// Stack Sync Action
		stackSyncAction = new AcceleratorCheckBoxMenuItem("STACK-SYNC", "Synchronised Stacking", IconLoader.loadIcon("stack.png"), 0,
		                                                  viewer.mainController.synced, new CommandHandler() {
			// The box is checked or not from synced at creation time; each action then inverts
			// synced instead of reading the box state.
			public void handleAction(ActionEvent e) {
				viewer.mainController.synced = !viewer.mainController.synced;
			}
		});
	}


	public void buildMenu() {
		this.add(selectAction);
		this.addSeparator();
		// The stack items are added only if the viewer is ready when the menu is built. They are
		// created either way, so setStackEnabled can still reach them.
		if (viewer.isReady()) {
			this.add(fastStackAction);
			this.add(stackAction);
		}
		this.add(windowLevelAction);
		this.addSeparator();
		this.add(zoomAction);
		this.add(panAction);
		this.addSeparator();
		this.add(dragAndSwapAction);
		this.addSeparator();

		viewer.addMenu(MenuEventType.TOOLS_MENU_ADD, new MinimalJMenuAdaptor(this), true);
	}

	/** Adds the synchronised stacking item. */
	public final void addLinkingSection() {
		// Each call appends another separator and another add of the check box.
		this.addSeparator();
		this.add(stackSyncAction);
	}

	public final void registerListener() {
		// Uses the same adaptor wrapping as buildMenu, but under the TOOLS_MENU_REMOVE event.
		viewer.addMenu(MenuEventType.TOOLS_MENU_REMOVE, new MinimalJMenuAdaptor(this), true);
	}

	public final void setStackEnabled(boolean b) {
		// Affects both stack items even when buildMenu left them out of the menu.
		stackAction.setEnabled(b);
		fastStackAction.setEnabled(b);
	}
}
