package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class LabelChangeListener implements PropertyChangeListener {
	private JLabel mLabel;

	/**
	 *  Constructor for the LabelChangeListener object
	 *
	 *@param  label  the label
	 */
	public LabelChangeListener(JLabel label) {
		this.mLabel = label;
	}


	/**
	 *@param  event  the property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// A null new value throws here.
		mLabel.setText(event.getNewValue().toString());
	}

}
