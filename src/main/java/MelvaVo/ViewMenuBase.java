package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * Base of a viewer window's View menu: makes the stacking, flip, rotate, reset and invert items
 * (initialize), then adds them (addItems); a subclass adds its own items around them.
 */
public abstract class ViewMenuBase extends JMenu
{
    public ViewerWindow viewer;

    public ToolMenuItem fastStackAction;
    public ToolMenuItem stackAction;
    public ToolMenuItem flipHorizontalAction;
    public ToolMenuItem flipVerticalAction;
    public ToolMenuItem rotateLeftAction;
    public ToolMenuItem resetAction;
    public ToolMenuItem invertAction;
    /** Scrolls the series of the window together (the context's synced state). */
    public AcceleratorCheckBoxMenuItem stackSyncAction;

    public ViewMenuBase(ViewerWindow owner)
    {
        super("View", true);
        this.viewer = owner;
        setMnemonic(KeyEvent.VK_V);
        initialize();
        addItems();
    }

    public void initialize()
    {
        StackModeListener stackModes = viewer.mainController.stackModeAction;
        fastStackAction = new ToolMenuItem("FAST_STACK", MenuStrings.KEY_I, "Fast Stack", IconLoader.loadIcon("fast-stack.png"), 0, stackModes);
        stackAction = new ToolMenuItem("STACK", MenuStrings.KEY_I, "Stack", IconLoader.loadIcon("stack.png"), 0, stackModes);
        flipHorizontalAction = new ToolMenuItem("FLIP-HORIZONTAL", MenuStrings.EMPTY, "Flip Horizontally", IconLoader.loadIcon("flip-horizontally.png"), 0, new FlipActionListener(viewer));
        flipVerticalAction = new ToolMenuItem("FLIP-VERTICAL", MenuStrings.EMPTY, "Flip Vertically", IconLoader.loadIcon("flip-vertically.png"), 0, new FlipActionListener(viewer));
        rotateLeftAction = new ToolMenuItem("ROTATE-LEFT-90", MenuStrings.LESS_THAN_KEY, "Rotate Left 90 Degrees", IconLoader.loadIcon("rotate-left-90.png"), 0, new RotateAction(viewer));
        resetAction = new ToolMenuItem("RESET-IMAGE", MenuStrings.CTRL_BACKSPACE, "Reset", IconLoader.loadIcon("reset-image.png"), 0, new ResetImageAction(viewer));
        invertAction = new ToolMenuItem("INVERT", MenuStrings.CTRL_I, "Invert", IconLoader.loadIcon("invert.png"), 0, new InvertColorsAction(viewer));
        stackSyncAction = new AcceleratorCheckBoxMenuItem("STACK-SYNC", "Synchronised Stacking", IconLoader.loadIcon("stack.png"), 0, viewer.mainController.synced,
            new CommandHandler() {
                public void handleAction(ActionEvent e)
                {
                    viewer.mainController.synced = stackSyncAction.isSelected();
                }
            });
    }

    /** Adds nothing itself; the items go where the subclass puts them. */
    public void addItems()
    {
    }

    public final void addLinkingSection()
    {
        add(stackSyncAction);
    }
}
