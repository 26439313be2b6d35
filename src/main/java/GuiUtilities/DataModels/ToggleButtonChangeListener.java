/*
 * Keeps a check box's selection in step with a property: the box is selected exactly when the
 * property's new value equals the configured true value.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;

public class ToggleButtonChangeListener implements PropertyChangeListener
    {
        private final JCheckBox mCheckBox;
        private final Object mTrueValue;

        //true value is the value that a checkbox set to
        public ToggleButtonChangeListener(JCheckBox checkBox, Object trueValue){
            mCheckBox = checkBox;
            mTrueValue = trueValue;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // A null new value leaves the box unselected; the true value itself must be non-null.
            mCheckBox.setSelected(mTrueValue.equals(evt.getNewValue()));
        }
    }
