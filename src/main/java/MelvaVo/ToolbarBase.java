/*
 * Abstract base for the viewer's main tool toolbar: it owns the JToolBar, builds the shared tool
 * buttons and dropdown menus, and enables or disables them as a group. The constructor runs
 * initButtons, initMenus, resizeIcons and groupButtons in that order, so the buttons that
 * groupButtons uses must be created by the init hooks. createControls, createCompressionControls
 * and createResetControl only build controls; addToolbarButtons places them and hands the toolbar
 * to the viewer. setControlsEnabled spreads one flag over overridable hooks, with stacking gated
 * by the main controller and compression by CompressionRatioTool.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToolBar;

public abstract class ToolbarBase implements Refreshable
{
	public static final int ICON_SIZE = 24;

	public BaseViewerFrame  viewer;
	public JToolBar         toolBar;
	public ButtonGroup      buttonGroup;
	public MarkupToolbarButton     selectButton;
	public MarkupToolbarButton     stackButton;
	public DropdownButton   stackModeMenu;
	public StackingModeMenu stackModeModel;

	public MarkupToolbarButton         windowLevelButton;
	public DropdownButton       windowLevelPresetMenu;
	public MarkupToolbarButton         panButton;
	public DropdownButton       rotateFlipMenu;
	public MarkupToolbarButton         zoomButton;
	public DropdownButton       zoomPresetMenu;
	public MarkupToolbarButton         dragAndSwapButton;
	public ToolbarButton         compressionButton;
	public DropdownButton       compressionMenu;
	public ToolbarButton         textOverlayButton;
	public ToolbarButton         resetButton;
	/**
	 * Taken from the session's preference store; supplies the icon size and is passed to every
	 * dropdown button.
	 */
	public ModalityToolConfig preferences;

	/**
	 * Filled on first use by createCompressionControls through loadClassByName.
	 */
	public static Class imageViewSelectedEventClass;

	public ToolbarBase(BaseViewerFrame viewerFrame)
	{
		this.viewer = viewerFrame;
		this.preferences = this.viewer.session.preferenceStore;
		// Each component added to the toolbar is made non-focusable before insertion, so clicking
		// a toolbar control does not take keyboard focus.
		this.toolBar = new JToolBar("Main Toolbar", JToolBar.HORIZONTAL)
		{
			public final void addImpl(Component component, Object constraints, int index)
			{
				component.setFocusable(false);
				super.addImpl(component, constraints, index);
			}
		};
		// Order matters: resizeIcons sees only components already on the toolbar, and groupButtons
		// reads button fields the init hooks must have set.
		this.initButtons();
		this.initMenus();
		this.resizeIcons();
		this.groupButtons();
	}

	public final void groupButtons()
	{
		// A fresh group replaces any earlier one; within it, selecting one tool button deselects
		// the others.
		this.buttonGroup = new ButtonGroup();
		this.buttonGroup.add(this.selectButton);
		// The stack button joins the group only when the viewer is ready, matching
		// addToolbarButtons, which places it on the toolbar under the same condition.
		if (this.viewer.isReady())
		{
			this.buttonGroup.add(this.stackButton);
		}
		this.buttonGroup.add(this.windowLevelButton);
		this.buttonGroup.add(this.panButton);
		this.buttonGroup.add(this.zoomButton);
		this.buttonGroup.add(this.dragAndSwapButton);
		// The group is registered with the viewer under the single shared ToolbarGroup key.
		this.addToGroup(ToolbarGroup.INSTANCE, this.buttonGroup);
	}

	public final void resizeIcons()
	{
		Component[] components = this.toolBar.getComponents();
		int iconSize = this.preferences.getIconSize();

		// Separators and other components that are not buttons are skipped; the revalidate
		// afterwards lets the toolbar lay out again with the new icon sizes.
		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof AbstractButton)
			{
				GuiUtilities.resizeButtonIcon((AbstractButton) components[i], iconSize);
			}
		}
		this.toolBar.revalidate();
	}

	public abstract void initButtons();

	public abstract void initExtraButtons();

	public abstract void initMenus();

	public abstract void initOverlays();

	public abstract void initPresets();

	public abstract void initDisplay();

	public abstract void initTools();

	public final void createControls()
	{
		this.selectButton = new MarkupToolbarButton("SELECT", "Select", IconLoader.load("select.png"), new SelectAction(this.viewer));
		StackModeListener stackAction = this.viewer.mainController.stackModeAction;
		String stackMode = this.viewer.mainController.stackMode;
		// Any mode other than STACK, null included, gets the fast-stack button with action command
		// FAST_STACK; both variants share the controller's stack action.
		this.stackButton = "STACK".equals(stackMode)
						   ? new MarkupToolbarButton(stackMode, "Stack through the images in a series", IconLoader.load("stack.png"), stackAction)
						   : new MarkupToolbarButton("FAST_STACK", "Stack rapidly through a series (may skip images)", IconLoader.load("fast-stack.png"), stackAction);
		this.stackModeModel = new StackingModeMenu(this.viewer);
		this.stackModeMenu = new DropdownButton("Stacking Mode", IconLoader.load("dropdown.png"), this.stackModeModel, this.preferences);
		this.windowLevelButton = new MarkupToolbarButton("WINDOW-LEVEL", "Adjust window level (brightness/contrast) of selected images", IconLoader.load("windowlevel.png"),
												  new WindowLevelAction(this.viewer));
		WindowLevelPresetsMenu windowLevelPresetsMenu = new WindowLevelPresetsMenu(this.viewer);
		this.windowLevelPresetMenu = new DropdownButton("Window Level Preset Menu", IconLoader.load("dropdown.png"),
														windowLevelPresetsMenu, this.preferences);
		this.panButton = new MarkupToolbarButton("PAN", "Pan the image", IconLoader.load("pan.png"), new PanToolAction(this.viewer));
		RotateFlipMenu rotateFlipMenu = new RotateFlipMenu(this.viewer);
		this.rotateFlipMenu = new DropdownButton("Rotate and flip selected images", IconLoader.load("dropdown.png"), rotateFlipMenu, this.preferences);
		this.zoomButton = new MarkupToolbarButton("ZOOM", "Zoom in/zoom out on the image", IconLoader.load("zoom.png"), new ZoomTool(this.viewer));
		ZoomPresetMenu zoomPresetMenu = new ZoomPresetMenu(this.viewer);
		this.zoomPresetMenu = new DropdownButton("Zoom Preset Menu", IconLoader.load("dropdown.png"), zoomPresetMenu, this.preferences);
		this.dragAndSwapButton = new MarkupToolbarButton("DRAG-AND-SWAP", "Drag and Swap: drag images to exchange positions", IconLoader.load("drag-and-swap.png"),
												  new DragAndSwapAction(this.viewer));
	}

	public void createCompressionControls()
	{
		CompressionRatioTool compressionratiotool = new CompressionRatioTool(this.viewer);
		this.compressionButton = new ToolbarButton("COMPRESSION-RATIO-LOSSLESS-SERIES", "Increase series quality to lossless",
												  IconLoader.load("compression-level.png"), compressionratiotool);
		this.compressionButton.setEnabled(false);
		// The compression tool listens for ImageViewSelectedEvent events from the viewer. Both compression controls
		// start disabled until a state change enables them.
		this.viewer.addEventListener(imageViewSelectedEventClass == null ? (imageViewSelectedEventClass = loadClassByName("MelvaVo.ImageViewSelectedEvent")) : imageViewSelectedEventClass, compressionratiotool.getListener());
		CompressionLevelMenu compressionlevelmenu = new CompressionLevelMenu(this.viewer);
		this.compressionMenu = new DropdownButton("Select compression ratio (series quality)", IconLoader.load("dropdown.png"), compressionlevelmenu, this.preferences);
		this.compressionMenu.setEnabled(false);
		this.textOverlayButton = new ToolbarButton("TEXT-OVERLAY", "Toggle overlay text written on the image", IconLoader.load("text-overlay.png"), new TextOverlayAction(this.viewer));
	}

	/**
	 * Non-final and empty, so subclasses may override it; by default no optional controls are
	 * created.
	 */
	public void createOptionalControls()
	{
	}

	public final void createResetControl()
	{
		this.resetButton = new ToolbarButton("RESET-IMAGE", "Revert image settings", IconLoader.load("reset-image.png"), new ResetImageAction(this.viewer));
	}

	public void afterLayout()
	{
	}

	public final JToolBar setOrientationAndGet(int orientation)
	{
		this.toolBar.setOrientation(orientation);
		return this.toolBar;
	}

	public final JToolBar getToolBar()
	{
		return this.toolBar;
	}

	/**
	 * Applies one flag to every control group in a fixed order and then to the viewer's tools;
	 * setBasicEnabled, applyDisplayState and setRotateEnabled can be overridden, and the repaint
	 * shows the new states at once.
	 */
	public final void setControlsEnabled(boolean dstate)
	{
		this.setBasicEnabled(dstate);
		this.setOverlayEnabled(dstate);
		this.applyDisplayState(dstate);
		this.setRotateEnabled(dstate);
		this.viewer.setToolsEnabled(dstate);
		this.toolBar.repaint();
	}

	public void setBasicEnabled(boolean dstate)
	{
		this.selectButton.setEnabled(dstate);
		// Stack controls are enabled only when both the flag and the controller allow it; dstate
		// true with stacking disabled leaves both stack controls off.
		this.setStackEnabled(dstate && this.viewer.mainController.isStackEnabled());
		this.windowLevelButton.setEnabled(dstate);
		this.windowLevelPresetMenu.setEnabled(dstate);
		this.panButton.setEnabled(dstate);
		this.zoomButton.setEnabled(dstate);
		this.zoomPresetMenu.setEnabled(dstate);
		this.dragAndSwapButton.setEnabled(dstate);
	}

	public final void setOverlayEnabled(boolean dstate)
	{
		this.setCompressionEnabled(dstate);
		this.resetButton.setEnabled(dstate);
		this.textOverlayButton.setEnabled(dstate);
	}

	public void setCompressionEnabled(boolean dstate)
	{
		// Enabling is gated: with dstate true but no higher quality available for the viewer, both
		// compression controls end up disabled, while false always disables them.
		dstate = dstate && CompressionRatioTool.canIncreaseQuality(this.viewer);
		this.compressionButton.setEnabled(dstate);
		this.compressionMenu.setEnabled(dstate);
	}

	public void applyDisplayState(boolean dstate)
	{
	}

	public void setRotateEnabled(boolean dstate)
	{
		this.rotateFlipMenu.setEnabled(dstate);
	}

	public void applyToolState(boolean dstate)
	{
	}

	public final void refresh()
	{
	}

	public final boolean isCompressionEnabled()
	{
		return this.compressionButton.isEnabled();
	}

	/**
	 * Unlike setCompressionEnabled, this applies the value directly without asking
	 * CompressionRatioTool.
	 */
	public final void setSeriesCompressionEnabled(boolean value)
	{
		this.compressionMenu.setEnabled(value);
		this.compressionButton.setEnabled(value);
	}

	public final void selectTool(String itemText)
	{
		this.selectButtonByName(itemText);
	}

	/**
	 * Returns whatever the viewer's addToolBar reports for this context.
	 */
	public final boolean addGroupToToolbar(ToolBarContext context)
	{
		return this.viewer.addToolBar(context, this.toolBar);
	}

	public final boolean addToGroup(ToolbarGroup toolbarGroup, ButtonGroup group)
	{
		return this.viewer.addButtonGroup(toolbarGroup, group);
	}

	public final void setStackEnabled(boolean dstate)
	{
		this.stackButton.setEnabled(dstate);
		this.stackModeMenu.setEnabled(dstate);
	}

	public final void addToolbarButtons()
	{
		this.toolBar.add(this.selectButton);
		this.toolBar.addSeparator();
		if (this.viewer.isReady())
		{
			this.toolBar.add(this.stackButton);
			this.toolBar.add(this.stackModeMenu);
		}
		this.toolBar.add(this.windowLevelButton);
		this.toolBar.add(this.windowLevelPresetMenu);
		this.toolBar.addSeparator();
		this.toolBar.add(this.panButton);
		this.toolBar.add(this.rotateFlipMenu);
		this.toolBar.add(this.zoomButton);
		this.toolBar.add(this.zoomPresetMenu);
		this.toolBar.addSeparator();
		this.toolBar.add(this.dragAndSwapButton);
		this.toolBar.addSeparator();
		// The toolbar is handed to the viewer as the primary toolbar only after all buttons are
		// placed.
		this.addGroupToToolbar(ToolBarContext.PRIMARY);
	}

	public final void addSecondaryButtons()
	{
		this.viewer.addToolBar(ToolBarContext.SECONDARY, this.toolBar);
		this.toolBar.addSeparator();
	}

	public final void updateStackButton()
	{
		// The action command becomes the mode string itself; any mode other than STACK shows the
		// fast-stack icon and tooltip, and the stacking menu is set to the same mode.
		String s = this.viewer.mainController.stackMode;
		this.stackButton.setActionCommand(s);

		if (s.equals("STACK"))
		{
			this.stackButton.setIcon(IconLoader.load("stack.png"));
			this.stackButton.setToolTipText("Stack through the images in a series");
		}
		else
		{
			this.stackButton.setIcon(IconLoader.load("fast-stack.png"));
			this.stackButton.setToolTipText("Stack rapidly through a series (may skip images)");
		}
		this.stackModeModel.setSelectedMode(s);
	}

	/**
	 * FAST_STACK and STACK both select the same stack button, which is clicked so that its tool
	 * is applied too; a button already selected is not clicked again, since its action selects it
	 * through here. Unknown names are ignored.
	 */
	public final void selectButtonByName(String name)
	{
		MarkupToolbarButton button;

		if (name.equals("SELECT"))
		{
			button = this.selectButton;
		}
		else if (name.equals("FAST_STACK"))
		{
			button = this.stackButton;
		}
		else if (name.equals("STACK"))
		{
			button = this.stackButton;
		}
		else if (name.equals("WINDOW-LEVEL"))
		{
			button = this.windowLevelButton;
		}
		else if (name.equals("PAN"))
		{
			button = this.panButton;
		}
		else if (name.equals("ZOOM"))
		{
			button = this.zoomButton;
		}
		else if (name.equals("DRAG-AND-SWAP"))
		{
			button = this.dragAndSwapButton;
		}
		else
		{
			return;
		}

		if (!button.isSelected())
		{
			// doClick(0) fires the button's action with no press delay, so the tool is applied as
			// if the user had clicked it.
			button.doClick(0);
		}
	}

	/**
	 * Resolves a class by name, turning a missing class into an unchecked NoClassDefFoundError
	 * that keeps the ClassNotFoundException as its cause.
	 */
	public static Class loadClassByName(String className)
	{
		Class loadedClass;
		try
		{
			loadedClass = Class.forName(className);
		}
		catch (ClassNotFoundException notFound)
		{
			NoClassDefFoundError error = new NoClassDefFoundError();
			throw (NoClassDefFoundError) error.initCause(notFound);
		}
		return loadedClass;
	}
}
