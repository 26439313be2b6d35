/*
 * Builds a Swing editor bound to a data model property, choosing its kind from a requested
 * ComponentType and from the valid values a validator reports. Every public create method funnels
 * through createComponent, which first handles the cases that need no editor: a null validator
 * yields a "Not used" label, and a single valid value yields a read-only label of that value.
 * Otherwise the private build methods pick out the validator's list or range parts and hand them
 * to the shared DataModelComponentFactory, which builds the bound component.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import com.syrobex.datamodels.validation.CompositeValidator;
import com.syrobex.datamodels.validation.Validator;
import com.syrobex.datamodels.validation.ValueInListValidator;
import com.syrobex.datamodels.validation.ValueInRangeValidator;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * This is a convenience class for creating the correct component based on the ComponentType
 */
public class ValidatorComponentFactory
{
    /**
     * One factory instance is shared by every built component and exposed through
     * getComponentFactory for callers that need its other builders.
     */
    private final DataModelComponentFactory mFactory = new DataModelComponentFactory();


    public DataModelComponentFactory getComponentFactory() {
        return mFactory;
    }

    /**
     * Use this method to create the correct component based on the ComponentType. For example a spinner
     * or radio button
     */
    public JComponent createComponent(ComponentType componentType, Validator validator , DataModel dataModel, ModelProperty property) {

        if (validator == null) {
            return new JLabel("Not used");
        }

        // Checked before the type dispatch, so even a ComboBox request over valid values [5]
        // returns a JLabel reading "5"; an empty list is not unique and falls through.
        Object constant = getUniqueValue(validator);

        if (constant != null) {
            return new JLabel(constant.toString());
        }
        
        if (ComponentType.ComboBox == componentType) {
            return mFactory.createComboBox(dataModel, property, validator.getValidValues());
        }
        if (ComponentType.RadioButtons == componentType) {
            return buildRadioButtons(validator, dataModel, property);
        }
        if (ComponentType.Spinner == componentType) {
            return buildSpinner(validator, dataModel, property);
        }
        if (ComponentType.TextField == componentType) {
            return buildTextField(validator, dataModel, property);
        }
        if (ComponentType.CheckBox == componentType) {
            return buildCheckBox(validator, dataModel, property);
        }
        throw new UnsupportedOperationException();
    }

    private JComponent buildCheckBox(Validator validator, DataModel model, ModelProperty property) {
        List validValues = validator.getValidValues();
        // Exactly two values are needed because they are handed, in list order, to createCheckBox
        // as its two states; a list of three throws here.
        if (validValues.size() != 2) {
            throw new IllegalArgumentException("Expected a validator with 2 value found " + validValues.size());
        }
        return mFactory.createCheckBox(model, property, validValues.get(0), validValues.get(1));
    }

    public JComponent createRadioButtons(Validator validator, DataModel dataModel, ModelProperty property) {
        return createComponent(ComponentType.RadioButtons, validator, dataModel, property);
    }

    public JComponent createSpinner(Validator validator, DataModel dataModel, ModelProperty property) {
        return createComponent(ComponentType.Spinner, validator, dataModel, property);
    }

    public JComponent createTextField(Validator validator, DataModel dataModel, ModelProperty property) {
        return createComponent(ComponentType.TextField, validator, dataModel, property);
    }
    
    public JComponent createComboBox(Validator validator, DataModel dataModel, ModelProperty property) {
        return createComponent(ComponentType.ComboBox, validator, dataModel, property);
    }


    /**
     * Add all the Valid values to the popup menu
     */
    public void fillPopupMenu(Validator validator, JPopupMenu popup, DataModel dataModel, ModelProperty property){
        // Unlike createComponent, this skips the null-validator and single-value checks and passes
        // every valid value straight to the popup builder.
        mFactory.createPopupMenu(popup, dataModel, property, validator.getValidValues());
    }

    private JComponent buildRadioButtons(Validator validator, DataModel model, ModelProperty property)
    {
        ValueInListValidator valueInListValidator = CompositeValidator.getValueInListValidator(validator);
        ValueInRangeValidator valueInRangeValidator = CompositeValidator.getValueInRangeValidator(validator);

        // A validator with both a list and a range gets radio buttons for the listed values plus
        // the range bounds; a range alone falls back to a spinner, and neither yields null, which
        // createComponent returns as is.
        if (valueInRangeValidator != null && valueInListValidator != null) {
            return mFactory.createRadioButtons(model, property, valueInListValidator.getValidValues(),
                                                 valueInRangeValidator.getFirst(), valueInRangeValidator.getLast());
        }

        if (valueInListValidator != null) {
            return mFactory.createRadioButtons(model, property, valueInListValidator.getValidValues());
        }

        if (valueInRangeValidator != null) {
            return mFactory.createSpinner(model, property, valueInRangeValidator.getFirst(), valueInRangeValidator.getLast());
        }
        
        return null;
    }

    private JSpinner buildSpinner(Validator validator, DataModel model, ModelProperty property)
    {
        ValueInRangeValidator valueInRangeValidator = CompositeValidator.getValueInRangeValidator(validator);
        // Only the range part matters here, so a validator with just a list of values produces
        // null rather than a spinner.
        if (valueInRangeValidator != null) {
            return mFactory.createSpinner(model, property, valueInRangeValidator.getFirst(), valueInRangeValidator.getLast());
        }
        return null;
    }


    private JTextField buildTextField(Validator validator, DataModel model, ModelProperty property)
    {
        // The validator is not consulted beyond the checks already made in createComponent.
        return mFactory.createTextField(model, property);
    }
    private Object getUniqueValue(Validator validator){
        List list  = validator.getValidValues();
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }
}
