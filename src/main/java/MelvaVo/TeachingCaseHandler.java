/*
 * Supplies the commands, labels, tooltips and icons of the teaching-case actions, adds a Clear
 * Teaching Case item to the case menu, and binds the F key to remove the viewer's bottom panel.
 * The clear item and the action context share one TeachingCaseActionHandler.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class TeachingCaseHandler extends CaseActionGroup {
    private ToolMenuItem clearCaseItem;
    
    public TeachingCaseActionHandler caseSelection;
    private KeyListener keyListener;

    public TeachingCaseHandler(ViewerSession session) {
    	super(session);
        // Must exist before createControls, which hands it to the clear item as its listener.
        this.caseSelection = new TeachingCaseActionHandler();
        this.keyListener = createKeyListener();
        createControls();
    }

	public final void createControls() {
        super.createControls();
        clearCaseItem = new ToolMenuItem("CLEAR_TEACHING_CASE", "Clear Teaching Case",
                                           IconLoader.load("null.png"), KeyEvent.VK_C, caseSelection);
    }
	
    /**
     * For the case menu the clear item is appended after the superclass entries and true is
     * returned whatever the superclass returned; other menus get only the superclass result.
     */
    public final boolean contributeMenu(MenuType menuType, MinimalMenuInterface menu) {
    	boolean result = super.contributeMenu(menuType, menu);
        if (menuType == MenuEventType.CASE_MENU) {
            menu.add(clearCaseItem);
            return true;
        }

        return result;
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
        	public final void keyPressed(KeyEvent event) {
                // The event's component is cast to ViewerFrame, so a key event from any other
                // component fails the cast.
                ViewerFrame viewer = (ViewerFrame)EventUtil.getComponent(event);
                if (event.getKeyCode() ==  KeyEvent.VK_F) {
                    viewer.removeBottomPanel();
                }
            }
        };
    }
    
    public final CommandHandler getActionContext() {
    	return caseSelection;
    }

    public final String getPrimaryLabel() {
        return "SEND_TEACHING_CASE_TO_PACS";
    }

    public final String getPrimaryTooltip() {
        return "Send Teaching Case Image(s) to PACS";
    }

    public final String getPrimaryIconName() {
        return "send-to-pacs.png";
    }
    
    public final String getSecondaryLabel() {
    	return "REMOVE_TEACHING_CASE_IMAGE";
    }
    
    public final String getSecondaryTooltip() {
    	return "Remove Teaching Case Image";
    }
    
    public final ImageIcon getSecondaryIcon() {
    	return IconLoader.load("del-image.png");
    }
    
    public final String getTertiaryLabel() {
    	return "REMOVE_ALL_TEACHING_CASE_IMAGES";
    }
    
    public final String getTertiaryTooltip() {
    	return "Remove All Teaching Case Images";
    }
    
    public final ImageIcon getTertiaryIcon() {
    	return IconLoader.load("del-all-images.png");
    }

    public final void handleEvent(ViewerEvent event) {
		// Binds plain F, with no modifier keys, to the listener created in the constructor.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, 0);
        event.bindKey(keyStroke, keyListener);   
	}
    
	/**
	 * Only the primary button and primary menu item are affected.
	 */
	public final void setControlsEnabled(boolean visible) {
        primaryButton.setEnabled(visible);
        primaryMenuItem.setEnabled(visible);
    }
}
