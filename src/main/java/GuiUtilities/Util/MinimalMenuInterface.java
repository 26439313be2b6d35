package GuiUtilities.Util;

import javax.swing.JMenuItem;

/**
 * An interface, which allows menu items to be added to a menu
 * without referencing the structure of a {@link javax.swing.JMenu} or
 * {@link javax.swing.JPopupMenu}.
 * <p>This interface has a subset of methods from {@link javax.swing.JMenu}
 * and a {@link javax.swing.JPopupMenu}, and adaptor classes are also
 * provided for both: {@link MinimalJMenuAdaptor} and
 * {@link MinimalJPopupMenuAdaptor}.</p>
 * 
 */

public interface MinimalMenuInterface
{
    /**
     * Returns the added item, as both JMenu and JPopupMenu do, so callers can chain on it.
     */
    public JMenuItem add( JMenuItem menuItem );

    public void addSeparator( );

    public void setEnabled( boolean b );
}
