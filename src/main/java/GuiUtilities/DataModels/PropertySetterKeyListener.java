package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

class PropertySetterKeyListener extends KeyAdapter {
	private final DataModel mDataModel;
	private final ModelProperty mProperty;

	/**
	 *  Constructor for the PropertySetterKeyListener object
	 *
	 *@param  dataModel  the data model
	 *@param  property   the property
	 */
	public PropertySetterKeyListener(DataModel dataModel, ModelProperty property) {
		this.mDataModel = dataModel;
		this.mProperty = property;
	}


	/**
	 *@param  event  the key event
	 */
	public void keyReleased(KeyEvent event) {
		// Source must be a JTextField; another component type fails the cast.
		JTextField source = (JTextField) event.getSource();
		// Every key release, including navigation keys, writes the text; an Integer property gets
		// the number typed, and text that is no number yet (empty, a lone sign) is not written.
		Object value = source.getText();
		if (mProperty.getValueClass() == Integer.class) {
			try {
				value = Integer.valueOf((String) value);
			} catch (NumberFormatException e) {
				return;
			}
		}
		mDataModel.setProperty(mProperty, value);
	}

}
