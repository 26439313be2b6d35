/*
 * Mirrors a property's new value into a text field, showing a null value as an empty string.
 */
package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class TextFieldChangeListener implements PropertyChangeListener 
    {
        private final JTextField mTextField; 
        
        public TextFieldChangeListener(JTextField textField){
            mTextField = textField;
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            Object newValue = evt.getNewValue();
            if (newValue == null) {
                newValue = "";
            }
            // Skips setText when the text already matches, so an unchanged value does not rewrite
            // the field's document.
            if (newValue.toString().equals(mTextField.getText())) {
                return;
            }
            mTextField.setText(newValue.toString());
        }
    }
