/*
 * Extends the base tools menu with flip, rotate, invert and compression-ratio actions in separated
 * groups, then adds the reset action last.
 */
package MelvaVo;

public final class ViewerToolsMenu extends ToolsMenu
{
    public ViewerToolsMenu(ViewerFrame frame)
    {
        super(frame);
    }

    public void buildMenu()
    {
        super.buildMenu();

        add(flipHorizontalAction);
        add(flipVerticalAction);
        add(rotateLeftAction);
        add(rotateRightAction);
        addSeparator();

        add(invertAction);
        addSeparator();

        add(compressionRatioAction);
        addSeparator();

        // Registers the listener after the other actions are added and just before the reset
        // action.
        initialize();
        add(resetAction);
    }

    private void initialize()
    {
        registerListener();
    }
}
