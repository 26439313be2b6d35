package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *@see    javax.swing.AbstractAction
 *@see    java.awt.event.ActionEvent
 */
public class PropertySetterAction extends AbstractAction {
	private final DataModel mDataModel;
	private final ModelProperty mProperty;
	private final Object mValue;

	/**
	 *  Constructor for the PropertySetterAction object
	 *
	 *@param  dataModel  the data model
	 *@param  property   the property
	 *@param  value      the value
	 */
	public PropertySetterAction(DataModel dataModel, ModelProperty property, Object value) {
		// Value must be non-null; its text becomes the action name.
		super(value.toString());
		this.mDataModel = dataModel;
		this.mProperty = property;
		this.mValue = value;
	}


	/**
	 *@param  event  the action event
	 */
	public void actionPerformed(ActionEvent event) {
		// Writes the same fixed value on every action.
		mDataModel.setProperty(mProperty, mValue);
	}


	/**
	 *  Gets the value attribute of the PropertySetterAction object
	 *
	 *@return    the value
	 */
	public Object getValue() {
		// Returns the bound value, not an Action property by key.
		return mValue;
	}
}
