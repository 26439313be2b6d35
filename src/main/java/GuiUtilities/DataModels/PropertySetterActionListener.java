package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *@see    java.awt.event.ActionListener
 */
public class PropertySetterActionListener implements ActionListener {
	/**
	 * Like PropertySetterAction, but a bare listener with no name, so it can be added to an
	 * existing button.
	 */
	private final DataModel mDataModel;
	private final ModelProperty mProperty;
	private final Object mValue;

	/**
	 *  Constructor for the PropertySetterActionListener object
	 *
	 *@param  dataModel  the data model
	 *@param  property   the property
	 *@param  value      the value
	 */
	public PropertySetterActionListener(
			DataModel dataModel, ModelProperty property, Object value) {
		this.mDataModel = dataModel;
		this.mProperty = property;
		this.mValue = value;
	}


	/**
	 *@param  event  the action event
	 */
	public void actionPerformed(ActionEvent event) {
		// Every action event sets the property to the fixed value, whatever the event source.
		mDataModel.setProperty(mProperty, mValue);
	}


	/**
	 *  Gets the value attribute of the PropertySetterActionListener object
	 *
	 *@return    the value
	 */
	public Object getValue() {
		return mValue;
	}
}
