/*
 * Key listener that, on each key release, activates the DsaAction of the owning ToolbarMenu;
 * ToolbarMenu binds it to releasing X without modifiers.
 */
package MelvaVo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class KeyReleaseHandler extends KeyAdapter
{
    private final ToolbarMenu owner;

    private KeyReleaseHandler( ToolbarMenu owner )
    {
        super();
        this.owner = owner;
    }

    public final void keyReleased( KeyEvent keyEvent )
    {
        ToolbarMenu.getMenuItems(this.owner).activate();
    }

    public KeyReleaseHandler( ToolbarMenu owner, ViewerMenuArgs ignored )
    {
        this( owner );
    }
}
