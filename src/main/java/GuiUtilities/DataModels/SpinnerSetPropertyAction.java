/*
 * An action that pushes a spinner model's current number into its bound data-model property when
 * triggered, such as by its radio button.
 */
package GuiUtilities.DataModels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SpinnerSetPropertyAction extends AbstractAction {
	private final ModelPropertySpinnerModel mSpinnerModel;

	SpinnerSetPropertyAction(String title, ModelPropertySpinnerModel spinnerModel) {
		super(title);
		this.mSpinnerModel = spinnerModel;
	}

	public void actionPerformed(ActionEvent e) {
		mSpinnerModel.updateDataModel();
	}
}
