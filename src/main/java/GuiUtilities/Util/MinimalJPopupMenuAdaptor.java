package GuiUtilities.Util;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Converter from a {@link JPopupMenu} to a {@link MinimalMenuInterface}. This
 * allows code to fill {@link JPopupMenu}s and {@link javax.swing.JMenu}s
 * through the same interface.
 * 
 */

public class MinimalJPopupMenuAdaptor implements MinimalMenuInterface
{
    private JPopupMenu mPopupMenu;

    public MinimalJPopupMenuAdaptor( JPopupMenu popup )
    {
        // Every call forwards to this popup menu unchanged, including the item returned by add.
        mPopupMenu = popup;
    }

    public JMenuItem add( JMenuItem menuItem )
    {
        return mPopupMenu.add( menuItem );
    }

    public void addSeparator( )
    {
        mPopupMenu.addSeparator( );
    }

    public void setEnabled( boolean b )
    {
        mPopupMenu.setEnabled( b );
    }
}
