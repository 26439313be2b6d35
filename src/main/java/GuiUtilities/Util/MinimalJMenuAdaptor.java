/*
 * Wraps a JMenu so code written against MinimalMenuInterface can add items and separators to it or
 * enable it. Each method forwards straight to the wrapped menu.
 */
package GuiUtilities.Util;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Adaptor class for {@link JMenu} that implements {@link MinimalMenuInterface}.
 */

public class MinimalJMenuAdaptor implements MinimalMenuInterface
{
    private JMenu mMenu;

    public MinimalJMenuAdaptor( JMenu menu )
    {
        mMenu = menu;
    }

    public JMenuItem add( JMenuItem menuItem )
    {
        return mMenu.add( menuItem );
    }

    public void addSeparator( )
    {
        mMenu.addSeparator( );
    }

    public void setEnabled( boolean b )
    {
        mMenu.setEnabled( b );
    }

}
