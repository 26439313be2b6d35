/*
 * An action that writes one of two values into a data model property when a toggle button fires
 * it, and is labelled with the property's description; it works in the direction opposite to
 * ToggleButtonChangeListener.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JToggleButton;

public class TogglePropertySetterAction extends AbstractAction
{
    private final DataModel mDataModel;
    private final ModelProperty mProperty;
    private final Object mTrueValue;
    private final Object mFalseValue;

    public TogglePropertySetterAction(DataModel dataModel, ModelProperty property, Object trueValue, Object falseValue){
        super(property.getDescription());
        mDataModel = dataModel;
        mProperty = property;
        mTrueValue = trueValue;
        mFalseValue = falseValue;
    }

    public void actionPerformed(ActionEvent actionEvent){
        // The event source must be a JToggleButton, or the cast throws ClassCastException; the
        // button's selection state when the action fires picks which value is written.
        JToggleButton checkBox = (JToggleButton)actionEvent.getSource();
        if(checkBox.isSelected()) {
            mDataModel.setProperty(mProperty, mTrueValue);
        }
        else {
            mDataModel.setProperty(mProperty, mFalseValue);
        }
    }
}
