package MelvaVo;

import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JMenu;

/**
 * 
 * Interface MenuContributor
 * 
 * A method for constructing a menu, and for adding items to it, 
 * which is provided by objects which are capable of contributing their own 
 * menus to a higher level menu.
 */
public interface MenuContributor {
    
    // called if the menu needs to be constructed within the class
    JMenu createMenu();
    
    // called if the menu has already been constructed 
    // and we just need to place all items in
    void populateMenu(ViewerWindow frame, MinimalMenuInterface menu);
}
