/*
 * Routes toolbar action commands to a frame: TOOLBAR-TOGGLE toggles the toolbar, and
 * TOOLBAR-NORTH, SOUTH, WEST or EAST moves it to that side. Any other command is ignored.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

/**
 *  Callback class to toggle and place the toolbar.
 */
public final class ToolbarActionListener extends ActionCallback
{
    public ToolbarActionListener(final BaseViewerFrame target)
    {
        this.target = target;
    }

    public final void handleEvent(final ActionEvent action)
    {
        // equals is called on the command itself, so an event with a null action command throws
        // here.
        if (action.getActionCommand().equals("TOOLBAR-TOGGLE"))
        {
            this.target.toggleToolbar();
        }
        else if (action.getActionCommand().equals("TOOLBAR-NORTH"))
        {
            this.target.setToolbarLocation("NORTH");
        }
        else if (action.getActionCommand().equals("TOOLBAR-SOUTH"))
        {
            this.target.setToolbarLocation("SOUTH");
        }
        else if (action.getActionCommand().equals("TOOLBAR-WEST"))
        {
            this.target.setToolbarLocation("WEST");
        }
        else if (action.getActionCommand().equals("TOOLBAR-EAST"))
        {
            this.target.setToolbarLocation("EAST");
        }
    }

    private BaseViewerFrame target;
}
