/*
 * Popup menu with two items in one button group for the viewer's linking mode: 3-D cursor and
 * linked stacking. Both share one action that passes the chosen mode to
 * mainController.setLinkingMode with true.
 */
package MelvaVo;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;

/** 
 * Menu with the tool used for linking viewports.
 * 
 */
public final class LinkingModeMenu extends JPopupMenu {
    
    public LinkingModeMenu(ViewerWindow viewer) {        
        super("Linking Mode Menu");
        this.viewer = viewer;
        createButtons();
    }

    private void createButtons() {
    	// One action instance serves both items; each item is told its mode through its own
    	// identifier string.
    	ModeSelectAction action = new ModeSelectAction(viewer) {
			public void applyMode(LinkingMode mode) {
				viewingFrame.mainController.setLinkingMode(mode, true);
			}
        };
        
    	// The initial check marks come from the controller's mode at construction only; afterwards
    	// updateSelection must be called to keep them in step.
    	LinkingMode mode = viewer.mainController.linkingMode;
    	
    	// Grouping keeps at most one of the two items selected.
    	ButtonGroup buttons = new ButtonGroup();
    	
    	cursorButton = 
    		new AcceleratorMenuItem("3D-CURSOR",
    				          CURSOR_3D_LABEL,
    				          IconLoader.load("cursor3d.png"),
    				          mode == LinkingMode.CURSOR_3D,
    				          action);
    	linkedStackingButton = 
    		new AcceleratorMenuItem("LINKED-STACKING",
                              LINKED_STACKING_LABEL,
    						  IconLoader.load("linked-stacking.png"),
                              mode == LinkingMode.LINKED_STACKING,
                              action);
    	
    	buttons.add(cursorButton);
    	buttons.add(linkedStackingButton);
    	
    	add(cursorButton);
    	add(linkedStackingButton);
    }
    
    public void updateSelection(LinkingMode linkingMode) {
    	linkedStackingButton.setSelected(linkingMode == 
    		                             LinkingMode.LINKED_STACKING);
    	cursorButton.setSelected(linkingMode == LinkingMode.CURSOR_3D);
    }
    
    public static final String LINKED_STACKING_LABEL = "Linked stacking";
    public static final String CURSOR_3D_LABEL = "3-D cursor";
    
    private ViewerWindow viewer;
    
    private AbstractButton cursorButton;
    private AbstractButton linkedStackingButton;
}
