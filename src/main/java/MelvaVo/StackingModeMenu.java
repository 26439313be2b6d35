/*
 * Popup menu offering two mutually exclusive stacking modes, FAST_STACK and STACK, both wired to
 * the main controller's stackModeAction. The constructor stores the frame and builds the items at
 * once, taking the initial selection from the controller's current stackMode; setSelectedMode
 * later moves the selection to match a mode chosen elsewhere.
 */
package MelvaVo;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;

/**
 * Popup menu for choosing between the stacking modes.
 */
public
final class StackingModeMenu extends JPopupMenu {


    public static final String STACK_TOOLTIP = "Stack through the images in a series";
    public static final String FAST_STACK_TOOLTIP = "Stack rapidly through a series (may skip images)";

	private AbstractButton fastStackItem;
	private AbstractButton stackItem;

    /**
     * Frame whose mainController supplies the shared listener and the current mode; the
     * constructor assigns it before buildItems because buildItems reads it.
     */
    private BaseViewerFrame context;

	public StackingModeMenu( final BaseViewerFrame context ) {
		super( "Stacking Mode Menu" );

		this.context = context;

		buildItems();
	}

	private void buildItems() {
        StackModeListener stackModeAction = this.context.mainController.stackModeAction;
        String currentStackMode = this.context.mainController.stackMode;

        // The group keeps at most one item selected; if stackMode equals neither string, both
        // items start unselected.
        ButtonGroup traverseRadioGroup = new ButtonGroup();
        //Fast Stack
        fastStackItem = new AcceleratorMenuItem(
                "FAST_STACK",
                FAST_STACK_TOOLTIP, //shortDescription
                IconLoader.load( "fast-stack.png" ),        //icon
                ( "FAST_STACK".equals( currentStackMode )),          //isSelected
                stackModeAction );
        //Click Stack
        stackItem = new AcceleratorMenuItem(
                "STACK", //Action command
                STACK_TOOLTIP, //shortDescription
                IconLoader.load( "stack.png" ),        //icon
                ( "STACK".equals( currentStackMode )),          //isSelected
                stackModeAction );
        traverseRadioGroup.add( fastStackItem );
        traverseRadioGroup.add( stackItem );

        add( fastStackItem );
        add( stackItem );
	}

    /**
	* Select the item matching the given stacking mode; unknown modes
	* leave the selection unchanged.
	*/

	public final void setSelectedMode( String selectedMode ) {
		// Both items are set explicitly, e.g. "STACK" selects stackItem and clears fastStackItem.
		if ( "FAST_STACK".equals( selectedMode )) {
			this.fastStackItem.setSelected( true );
			this.stackItem.setSelected( false );
		}
		else if ( "STACK".equals( selectedMode )) {
			this.fastStackItem.setSelected( false );
			this.stackItem.setSelected( true );
		}
		else {
			return;

		}
	} // end of setSelectedMode()
} // end of StackingModeMenu
