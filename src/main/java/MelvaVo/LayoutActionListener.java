package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * Shows the layout dialog or changes the series or image layout,
 * depending on the action command.
 */
public final class LayoutActionListener extends ActionCallback {
	private ViewerWindow window;
	private int rows;
	private int columns;
	private LayoutProtocolMenu layoutMenu;

	/**
	 * Constructs LayoutActionListener.
	 */
	public LayoutActionListener(ViewerWindow window) {
		this.window = window;
	}
	
	/**
	 * Advanced layout action events switch the layout menu's advanced layout management.
	 */
	public LayoutActionListener(final LayoutProtocolMenu layoutMenu) {
		this.layoutMenu = layoutMenu;
	}

	public LayoutActionListener(ViewerWindow window, int rows, int columns) {
		this(window);
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent evt) {
        // Unknown commands are ignored. rows and columns are used only by the CHANGE commands and
        // stay 0 when the one-argument constructor was used.
        if (evt.getActionCommand().equals("SERIES-LAYOUT")) {
        	showSeriesLayout();
        } else if (evt.getActionCommand().equals("IMAGE-LAYOUT")) {
        	showImageLayout();
        } else if (evt.getActionCommand().equals("CHANGE-SERIES-LAYOUT")) {
        	changeSeriesLayout(rows, columns);
        } else if (evt.getActionCommand().equals("CHANGE-IMAGE-LAYOUT")) {
        	changeImageLayout(rows, columns);
        } else if (evt.getActionCommand().equals("ADVANCED-LAYOUT")) {
            layoutMenu.toggleAdvancedLayout(EventUtil.findWindow(evt));
        }
    }
	
	public void showSeriesLayout() {
		new LayoutDialog(window, true); 
	}
	
	private void showImageLayout() {
		new LayoutDialog(window, false); 		
	}
	
	/**
	 * Applies a rows x columns layout to the series area.
	 */
	private void changeSeriesLayout(int rows, int columns) {
		// The true flag is passed to applyLayout along with the grid.
		window.imageArea.applyLayout(new GridLayoutSpec(rows, columns), true);
	}
	
	/**
    * Applies a rows x columns layout to the images of the bottom panel.
    */
	private void changeImageLayout(int rows, int columns) {
		window.imageArea.getSelectedSeriesView().updateLayout(new GridLayoutSpec(rows, columns));
	}

}
