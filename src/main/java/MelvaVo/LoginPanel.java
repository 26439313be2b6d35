/*
 * Adds an "Automatic Login" check-box item to the login menu and to no other menu. contributeMenu
 * returns true only when it added the item. The item's checked state is read from
 * AutoLoginMenuItem.isAutoLoginEnabled when the menu is built, and an AutoLoginMenuItem bound to
 * the session frame handles it. This extension adds nothing to toolbars and ignores viewer events.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import StringUtilities.StringCheck;

import javax.swing.JToolBar;

public final class LoginPanel extends ViewerExtension
{
    private SessionFrame context;
    private static final String AUTOMATIC_LOGIN_LABEL = "Automatic Login";
    private AcceleratorCheckBoxMenuItem loginItem;

    public LoginPanel( final SessionFrame context )
    {
        super( context.session );
        this.context = context;
    }

    public final boolean contributeMenu( final MenuType menuType, final MinimalMenuInterface minimalMenuInterface )
    {
        if ( menuType == MenuEventType.LOGIN_MENU )
        {
            this.loginItem = new AcceleratorCheckBoxMenuItem( "AUTO-LOGIN", "Automatic Login", IconLoader.getIcon( "auto.png" ), 76, AutoLoginMenuItem.isAutoLoginEnabled(), new AutoLoginMenuItem( this.context ) );
            // The item can be toggled only while the session has both a non-blank username and a
            // non-blank session token. Otherwise it is shown disabled.
            this.loginItem.setEnabled( !StringCheck.isStringBlank( this.context.session.username ) && !StringCheck.isStringBlank( this.context.session.sessionToken ) );
            minimalMenuInterface.add( this.loginItem );
            return true;
        }
        return false;
    }

    public final boolean contributeToolBar( final ToolBarContext toolBarContext, final JToolBar toolBar )
    {
        return false;
    }

    public final void handleEvent( final ViewerEvent viewerEvent )
    {
    }
}
