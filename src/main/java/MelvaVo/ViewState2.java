package MelvaVo;

/**
 * This interface captures the relevant state from an image frame/view
 * so it can then be applied onto another frame/view.
 *
 */
public interface ViewState2 {

	/**
	 * Sets the layout for the frame.
	 * @param layout The layout of the frame
	 */
	public void setLayout(GridView layout);
	
	/**
	 * Returns the layout of the frame.
	 * @return The layout of the frame
	 */
	public GridView getLayout();
	
	/**
	 * Sets the cursor for the frame.
	 * @param layout The cursor of the frame.
	 */
	public void setCursor(ViewLayout layout);
	
	/**
	 * Returns the cursor associated with this view settings object.
	 * @return The cursor associated with the view settings.
	 */
	public ViewLayout getCursor();
	
	/**
	 * Stores the frame index taken from the given global counter.
	 */
	public void setIndex(int globalCounter);
	
	/**
	 * Index last set with setIndex.
	 */
	public int getIndex();
	
	/**
	 * Returns the selected view.
	 * @return The selected view.
	 */
	public ViewState getSelection();
	
	/**
	 * Sets the selected view.
	 * @param selection The view to be selected.
	 */
	public void setSelection(ViewState selection);
	
	 /**
	 * Returns the mode for the view.
	 * @return The mode for the view.
	 */
	public ViewMode getMode();
	
	/**
	 * Sets the mode for the view
	 * @param mode The mode of the view.
	 */
	public void setMode(ViewMode mode);
	
	/**
	 * Returns whether this frame is active.
	 * @return True if active, false otherwise.
	 */
	public boolean isActive();
	
	/**
	 * Activates/deactivates this frame.
	 * @param activated True to activate, false
	 * to deactivate.
	 */
	public void setActive(boolean activated);
}
