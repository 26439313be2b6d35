package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *@see    java.awt.event.ItemListener
 */
public class PropertySetterItemListener implements ItemListener {
	private final DataModel mDataModel;
	private final ModelProperty mProperty;

	/**
	 *  Constructor for the PropertySetterItemListener object
	 *
	 *@param  dataModel  the data model
	 *@param  property   the property
	 */
	public PropertySetterItemListener(
			DataModel dataModel, ModelProperty property) {
		this.mDataModel = dataModel;
		this.mProperty = property;
	}


	/**
	 *@param  event  the item event
	 */
	public void itemStateChanged(ItemEvent event) {
		// A change of selection fires a deselect for the old item and a select for the new one;
		// only the selected item is written.
		if (event.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}

		// Stores the item itself, so the property takes the list's element type.
		mDataModel.setProperty(mProperty, event.getItem());
	}
}
