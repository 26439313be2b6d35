package Viewer.DicomPrint.PrinterEditor;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.ImageDisplayParameters;
import com.syrobex.datamodels.validation.CompositeValidator;
import com.syrobex.datamodels.validation.Validator;
import com.syrobex.datamodels.validation.ValueInListValidator;
import com.syrobex.datamodels.validation.ValueInRangeValidator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Generic editor model for the allowed values of a single printer attribute.  The attribute
 * can be:
 *  1. not used at all
 *  2. restricted to a list of valid values
 *  3. restricted to a numeric range "first-last"
 * or restricted by both a list and a range.  A default value is kept which is reset to the
 * first valid value (or null) whenever it stops being valid.
 */
public class AttributeEditorModel
    extends AbstractDataModel
{
    public static final ModelProperty ValidValues = new ModelProperty(List.class, "ValidValues", "List of valid values");
    public static final ModelProperty RangeValidator = new ModelProperty(ValueInRangeValidator.class, "RangeValidator", "Range validator");
    public static final ModelProperty Used = new ModelProperty(Boolean.class, "Used", "Not used");
    public static final ModelProperty NewValue = new ModelProperty(String.class, "NewValue", "New value");
    public static final ModelProperty SelectedListIndex = new ModelProperty(Integer.class, "SelectedListIndex", "Selected index");
    public static final ModelProperty DefaultValue = new ModelProperty(Object.class, "DefaultValue", "Default value");
    public static final ModelProperty RangeFirst = new ModelProperty(String.class, "RangeFirst", "First");
    public static final ModelProperty RangeLast = new ModelProperty(String.class, "RangeLast", "Last");
    public static final ModelProperty RangeDefault = new ModelProperty(String.class, "RangeDefault", "Range default");
    public static final ModelProperty RangeEnabled = new ModelProperty(Boolean.class, "RangeEnabled", "Range enabled");
    public static final ModelProperty OkButtonEnabled = new ModelProperty(Boolean.class, "OkButtonEnabled", "Ok button enabled");
    public static final ModelProperty ValueSelected = new ModelProperty(Boolean.class, "ValueSelected", "value selected");
    public static final ModelProperty AddButtonEnabled = new ModelProperty(Boolean.class, "AddButtonEnabled", "add button enabled");
    public static final ModelProperty UpdateButtonEnabled = new ModelProperty(Boolean.class, "UpdateButtonEnabled", "update button enabled");
    public static final ModelProperty RangeSubComponentsEnabled =
        new ModelProperty(Boolean.class, "RangeSubComponentsEnabled", "range first and last enabled");
    public static final ModelProperty RangeUsed = new ModelProperty(Boolean.class, "RangeUsed", "Range");
    public static final ModelProperty AllValues = new ModelProperty(List.class, "AllValues", "All valid values");

    private static final List PROPERTIES =
        Collections.unmodifiableList(
            Arrays.asList(
                new Object[] 
                { 
                    ValidValues,
                    RangeValidator, 
                    Used,
                    NewValue, 
                    SelectedListIndex,
                    DefaultValue,
                    RangeFirst, 
                    RangeLast, 
                    RangeDefault,
                    RangeEnabled, 
                    RangeSubComponentsEnabled,
                    OkButtonEnabled, 
                    ValueSelected, 
                    UpdateButtonEnabled, 
                    AddButtonEnabled,
                    RangeUsed,
                    AllValues
                }
            )
        );
    private List mValidValues = new ArrayList();
    private String mNewValue = "";
    private int mSelectedListIndex = -1;
    private boolean mRangeEnabled = false;
    private boolean mRangeUsed = false;
    private boolean mRangeSubComponentsEnabled;
    private String mRangeFirst = "";
    private String mRangeLast = "";
    private boolean mUsed = true;
    private boolean mOkButtonEnabled = true;
    private boolean mValueSelected = false;
    private boolean mUpdateButtonEnabled = false;
    private boolean mAddButtonEnabled = false;
    private Object mDefaultValue = null;
    private final boolean mRangeAllowed;
    private List mOldAllValues;
    private final ModelProperty mProperty;
    private final boolean mIsRequired;

    /**
     * If no validator is given, the attribute starts out unused and the default value is not set.
     * @param property: the property being edited
     * @param defaultValue: the initial default value
     * @param validator: initial valid values and/or range, or null if the attribute is not used
     * @param isRequired: true if this is a required property, in which case the last valid value cannot be removed
     * @param rangeAllowed: true if a range may be enabled, false otherwise
     */
    public AttributeEditorModel(ModelProperty property, Object defaultValue, Validator validator, boolean isRequired, boolean rangeAllowed)
    {
        mIsRequired = isRequired;
        mRangeAllowed = rangeAllowed;
        mProperty = property;
        
        if (validator == null)
        {
            // An unused attribute gets no list, no range and no default. Leaving the default unset
            // means it stays null.
            setUsed(false);
        }
        else
        {
            ValueInListValidator valueInListValidator = CompositeValidator.getValueInListValidator(validator);
            if (valueInListValidator != null)
            {
                setValidValues(valueInListValidator.getValidValues());
            }
            ValueInRangeValidator valueInRangeValidator = CompositeValidator.getValueInRangeValidator(validator);
            if (valueInRangeValidator != null)
            {
                // The range bounds are stored as text, so they can be edited in the same form the
                // user types them.
                setRangeFirst(valueInRangeValidator.getFirst().toString());
                setRangeLast(valueInRangeValidator.getLast().toString());
            }
            // Setting range-used triggers setButtonEnabledStates, and that enables the range. This
            // happens after the bounds are stored, so the first set of all values already includes
            // the range.
            setRangeUsed(valueInRangeValidator != null);
            // The default is set last, after every earlier fix-up that might have replaced it with
            // the first valid value.
            setDefaultValue(defaultValue);
        }
    }
    
    public Collection getProperties() { return PROPERTIES; }
    
    /**
     * Adds a single valid value to the list if it doesn't already exist there.
     */
    public void addValue()
    {
        // Parsing goes through the property's value class, so an unparsable entry such as "abc"
        // for an Integer property returns null and leaves the list untouched. Duplicates are not
        // added twice, but change events still fire.
        Object value = buildObjectFromNewValue();
        if (value == null) return;
        if (!mValidValues.contains(value)) mValidValues.add(value);
        firePropertyChange(ValidValues, null);
        allValuesChanged();
        // The new value is selected before the input text is cleared. Selecting an entry copies
        // its text into the new value, and the next line then empties it.
        setSelectedListIndex(mValidValues.indexOf(mNewValue));
        setNewValue("");
        setButtonEnabledStates();
    }

    /**
     * Parses mNewValue based on the value type for mProperty
     * @return If mNewValue is not parsable, then return null.  Otherwise,
     * either a String or Integer, or Boolean is returned.
     */
    private Object buildObjectFromNewValue()
    {
        // An empty entry never parses, which keeps the Add and Update buttons disabled while the
        // field is blank.
        if (mNewValue.length() == 0) return null;
        if (DicomAttribute.ImageDisplayFormat == mProperty)
        {
            // ImageDisplayFormat is checked before the value class. Its text is rebuilt through
            // ImageDisplayParameters, so the list stores the canonical form returned by toString
            // rather than the raw typed text.
            return convertImageDisplayFormat(mNewValue);
        }
        else if (mProperty.getValueClass() == String.class)
        {
            return mNewValue;
        }
        else if (mProperty.getValueClass() == Integer.class)
        {
            try
            {
                // Values that overflow int, or that are not numeric, throw NumberFormatException.
                // They are treated as unparsable rather than being clamped.
                return new Integer(Integer.parseInt(mNewValue));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        else if (mProperty.getValueClass() == Boolean.class)
        {
            return convertBooleanValue(mNewValue);
        }
        // Only String, Integer and Boolean properties, plus ImageDisplayFormat, can be edited
        // here. Any other value class fails as soon as text is entered.
        throw new UnsupportedOperationException("I don't know how to turn Strings into " + mProperty.getValueClass());
    }
    
    private Object convertImageDisplayFormat(String formatString)
    {
        try
        {
            ImageDisplayParameters value = new ImageDisplayParameters(formatString);
            return value.toString();
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    private Object convertBooleanValue(String text)
    {
        // Matching ignores case, so "YES" and "On" give TRUE and "0" gives FALSE. Any other text,
        // such as "2", gives null.
        final String[] validTrueStrings = new String[] { "true", "yes", "on", "1" };
        final String[] validFalseStrings = new String[] { "false", "no", "off", "0" };
        for (int i = 0; i < validTrueStrings.length; i++)
        {
            if (validTrueStrings[i].equalsIgnoreCase(text))
            {
                return Boolean.TRUE;
            }
        }
        for (int i = 0; i < validFalseStrings.length; i++)
        {
            if (validFalseStrings[i].equalsIgnoreCase(text))
            {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Runs several fix-ups for when the list of all valid values might have changed.
     */
    private void allValuesChanged()
    {
        // The list comes from the validator, so it reflects the used flag, the list entries and an
        // enabled, parsable range together.
        List list = getAllValues();
        // mOldAllValues starts out null, so the first call always gets past this check. Returning
        // early when nothing changed is also what stops the loop where setButtonEnabledStates
        // calls setRangeEnabled, which calls this method again.
        if (list.equals(mOldAllValues))
        {
            // nothing changed
            return;
        }
        mOldAllValues = list;
        firePropertyChange(AllValues, null);
        // The default value is checked against the new set of values before the selection is
        // repaired. A default that has dropped out of the set becomes the first remaining value.
        checkDefaultValue();
        if (!isIndexInRange(mSelectedListIndex))
        {
            // If the selection falls off the list, it moves to the last entry. On an empty list
            // this is -1, meaning nothing is selected.
            setSelectedListIndex(mValidValues.size()-1);
        }
    }

    /**
     * Replaces the selected valid value with the value parsed from mNewValue.
     */
    public void updateValue()
    {
        if (mNewValue.length() == 0) return;
        // The old entry is removed first so that the replacement can be inserted at the same
        // index. If the removed entry was last, the index now equals the list size and the insert
        // appends it.
        if (!removeSelection()) return;
        Object value = buildObjectFromNewValue();
        if (value == null) return;
        // mSelectedListIndex is left unchanged, so the replaced entry stays selected at its former
        // position.
        mValidValues.add(mSelectedListIndex, value);
        firePropertyChange(ValidValues, null);
        allValuesChanged();

        setNewValue("");
    }
    
    /**
     * Removes the selected value from the list of valid values
     */
    public void removeValue()
    {
        if (removeSelection())
        {
            firePropertyChange(ValidValues, null);
            allValuesChanged();
            setNewValue("");
        }
        setButtonEnabledStates();
    }
    
    /**
     * Moves the selected valid value up (if up is true) or down (if up is false)
     * and keeps it selected
     */
    public void moveSelection(boolean up)
    {
        int inc = up ? -1 : 1;
        int newIndex = mSelectedListIndex + inc;
        // Both the current and the target index must be inside the list. Moving the first entry up
        // or the last entry down does nothing.
        if (!isIndexInRange(mSelectedListIndex)) return;
        if (!isIndexInRange(newIndex)) return;
        Object value = mValidValues.get(mSelectedListIndex);
        // Removing and then re-inserting at the neighbouring index swaps the two entries. For
        // example, moving index 2 up on [a,b,c] gives [a,c,b].
        mValidValues.remove(mSelectedListIndex);
        mValidValues.add(newIndex, value);
        
        firePropertyChange(ValidValues, null);
        allValuesChanged();
        setSelectedListIndex(newIndex);
    }
    
    /**
     * On an empty list the upper bound is -1, so no index is in range.
     */
    private boolean isIndexInRange(int index) { return 0 <= index && index <= mValidValues.size()-1; }

    private boolean removeSelection()
    {
        if (!isIndexInRange(mSelectedListIndex))
        {
            //we don't appear to have a currently selected element of the list
            return false;
        }
        
        //we don't allow the user to remove an element if there is only 1
        //element left and this field is
        //required.
        if (isRequired() && mValidValues.size() == 1) return false;

        mValidValues.remove(mSelectedListIndex);
        
        return true;
    }
    
    public String getNewValue() { return mNewValue; }
    public int getSelectedListIndex() { return mSelectedListIndex; }
    public List getValidValues() { return mValidValues; }
    public String getRangeFirst() { return mRangeFirst; }
    public String getRangeLast() { return mRangeLast; }

    public void setNewValue(String newValue) 
    { 
        String oldValue = mNewValue;
        // Null input is stored as an empty string, so mNewValue can never be null and the length
        // checks elsewhere hold.
        mNewValue = newValue == null ? "" : newValue; 
        // Events and the button refresh happen only on a real change. This avoids repeated updates
        // when the same text is set twice.
        if (mNewValue.equals(oldValue)) return;
        firePropertyChange(NewValue, oldValue); 
        setButtonEnabledStates();
    }

    public void setSelectedListIndex(int selectedListIndex) 
    {
        int oldIndex = mSelectedListIndex;
        mSelectedListIndex = selectedListIndex;
        // This fires even when the index has not changed. Selecting a valid entry also copies its
        // text into the new value so it can be edited and then updated.
        firePropertyChange(SelectedListIndex, new Integer(oldIndex));
        if (isIndexInRange(mSelectedListIndex))
        {
            setNewValue(mValidValues.get(mSelectedListIndex).toString());
        }
        setButtonEnabledStates();
    }

    public void setValidValues(List validValues) 
    { 
        // The list passed in is copied, so later add, move and remove calls do not alter the
        // caller's list.
        mValidValues = new ArrayList(validValues);
        firePropertyChange(ValidValues, null);
        allValuesChanged();
    }

    public void setRangeFirst(String rangeFirst) 
    {
        String oldRangeFirst = mRangeFirst;
        mRangeFirst = rangeFirst;
        firePropertyChange(RangeFirst, oldRangeFirst);
        allValuesChanged();
    }

    public void setRangeLast(String rangeLast) 
    {
        String oldRangeLast = mRangeLast;
        mRangeLast = rangeLast;
        firePropertyChange(RangeLast, oldRangeLast);
        allValuesChanged();
    }
    
    public boolean isRangeEnabled() { return mRangeEnabled; }
    
    public void setRangeEnabled(boolean rangeEnabled)
    {
        Boolean oldRangeEnabled = new Boolean(mRangeEnabled);
        mRangeEnabled = rangeEnabled;
        firePropertyChange(RangeEnabled, oldRangeEnabled);
        setRangeSubComponentsEnabled();
        allValuesChanged();
    }
    
    public boolean isRangeSubComponentsEnabled() { return mRangeSubComponentsEnabled; }
    private void setRangeSubComponentsEnabled()
    {
        Boolean oldRangeSubComponentsEnabled = new Boolean(mRangeSubComponentsEnabled);
        // The first and last range fields can only be edited when a range is both enabled by the
        // used state and present from the validator.
        mRangeSubComponentsEnabled = mRangeEnabled && mRangeUsed;
        firePropertyChange(RangeSubComponentsEnabled, oldRangeSubComponentsEnabled);
    }
    
    public boolean isRequired() { return mIsRequired; }
    public boolean getUsedFlag() { return mUsed; }
    public void setUsed(boolean used) 
    {
        boolean oldUsed = mUsed;
        mUsed = used;
        firePropertyChange(Used, new Boolean(oldUsed));
        setButtonEnabledStates();
    }

    /**
     * Enables and disables the Add, Ok and Update buttons and the range appropriately.
     */
    public void setButtonEnabledStates()
    {
        // The order of these calls matters. Update reads the Add and ValueSelected states that
        // were set just above it, so it is only enabled for a parsable entry with a selection.
        setAddButtonEnabled(mUsed && buildObjectFromNewValue() != null);
        setOkButtonEnabled(mRangeEnabled || mValidValues.size() > 0 || !mUsed);
        setValueSelected(mUsed && isIndexInRange(mSelectedListIndex));
        setUpdateButtonEnabled(mUsed && isValueSelected() && isAddButtonEnabled());
        // This line must come last. setRangeEnabled recomputes the set of all values, and that can
        // move the selection, which re-enters this method. The recursion ends once the set of all
        // values stops changing.
        setRangeEnabled(mRangeAllowed && mUsed);
    }
    
    public boolean isAddButtonEnabled() { return mAddButtonEnabled; }
    public boolean isOkButtonEnabled() { return mOkButtonEnabled; }
    public boolean isValueSelected() { return mValueSelected; }
    public boolean isUpdateButtonEnabled() { return mUpdateButtonEnabled; }

    private void setAddButtonEnabled(boolean addButtonEnabled) 
    { 
        boolean oldAddButtonEnabled = mAddButtonEnabled;
        mAddButtonEnabled = addButtonEnabled;
        firePropertyChange(AddButtonEnabled, new Boolean(oldAddButtonEnabled));
    }
    /**
     * @param rangeUsed true if a range is in use; the range sub-components are only
     * enabled when the range is both used and enabled.
     */
    public void setRangeUsed(boolean rangeUsed)
    {
        boolean oldRangeUsed = mRangeUsed;
        mRangeUsed = rangeUsed;
        firePropertyChange(RangeUsed, new Boolean(oldRangeUsed));
        setButtonEnabledStates();
    }
    
    public boolean isRangeUsed() { return mRangeUsed; }
    
    private void setOkButtonEnabled(boolean okButtonEnabled) 
    { 
        boolean oldOkButtonEnabled = mOkButtonEnabled;
        mOkButtonEnabled = okButtonEnabled;
        firePropertyChange(OkButtonEnabled, new Boolean(oldOkButtonEnabled));
    }
    private void setUpdateButtonEnabled(boolean updateButtonEnabled) 
    { 
        boolean oldUpdateButtonEnabled = mUpdateButtonEnabled;
        mUpdateButtonEnabled = updateButtonEnabled;
        firePropertyChange(UpdateButtonEnabled, new Boolean(oldUpdateButtonEnabled));
    }
    private void setValueSelected(boolean valueSelected) 
    { 
        boolean oldValueSelected = mValueSelected;
        mValueSelected = valueSelected;
        firePropertyChange(ValueSelected, new Boolean(oldValueSelected));
    }
    
    /**
     * @return a list of all values that are valid for this model, as reported by the
     * validator from createValidator().  Returns an empty list if there is no validator.
     */
    public List getAllValues()
    {
        Validator validator = createValidator();
        if (validator == null) return Collections.EMPTY_LIST;
        return validator.getValidValues();
    }
    
    /**
     * Creates a validator that will validate the current state of this model.
     * @return null if mUsed is false or nothing restricts the values, else a ValueInList validator, a ValueInRangeValidator, or a composite of both
     */
    public Validator createValidator()
    {
        // An unused attribute never has a validator, so getAllValues is empty for it and the
        // default value is reset to null.
        if (!mUsed) return null;
        ValueInListValidator valueInListValidator = null;
        ValueInRangeValidator rangeValidator = null;
        if (!mValidValues.isEmpty())
        {
            List validValues = mValidValues;
            
            // Clean up Boolean lists -- there are only two valid values, but the list may hold
            // them in any order and more than once, so keep each at most once, True first.
            if (mProperty.getValueClass() == Boolean.class)
            {
                validValues = new ArrayList();
                if (mValidValues.contains(Boolean.TRUE))
                {
                    validValues.add(Boolean.TRUE);
                }
                if (mValidValues.contains(Boolean.FALSE))
                {
                    validValues.add(Boolean.FALSE);
                }
            }
            valueInListValidator = new ValueInListValidator(validValues); 
        }
        if (mRangeEnabled)
        {
            try
            {
                Integer first = new Integer(Integer.parseInt(mRangeFirst));
                Integer last = new Integer(Integer.parseInt(mRangeLast));
                // Only String properties let an empty value pass the range check. Integer and
                // Boolean properties do not.
                boolean permitEmptyValues = (mProperty.getValueClass() == String.class);
                rangeValidator = new ValueInRangeValidator(first, last, permitEmptyValues);
            }
            catch (NumberFormatException nfe)
            {}
        }
        if (valueInListValidator != null && rangeValidator != null)
        {
            // When both a list and a range exist, they are combined into a CompositeValidator. The
            // set of all values is then whatever that composite reports.
            List validators = Arrays.asList(new Object[] { valueInListValidator, rangeValidator});
            Validator validator = new CompositeValidator(validators);
            return validator;
        }
        else if (valueInListValidator != null)
        {
            return valueInListValidator;
        }
        else if (rangeValidator != null)
        {
            return rangeValidator;
        }
        else
        {
            return null;
        }
    }

    /**
     * If the current default value is no longer valid, then change the default value to the
     * first valid value (or null if nothing is valid).
     */
    private void checkDefaultValue()
    {
        List validValues = getAllValues();
        if (!getAllValues().contains(mDefaultValue))
        {
            // For example, if the default is 5 and the values become [1,2], the default becomes 1.
            // If the values become empty, it becomes null.
            setDefaultValue(validValues.isEmpty() ? null : validValues.get(0));
        }
    }
    
    public Object getDefaultValue() { return mDefaultValue; }

    public void setDefaultValue(Object defaultValue) 
    { 
        Object oldDefaultValue = mDefaultValue;
        // No validity check is made here. The constructor relies on this to set its initial
        // default after the list and range are loaded. That default is only corrected on a later
        // change to the set of all values.
        mDefaultValue = defaultValue;
        firePropertyChange(DefaultValue, oldDefaultValue);
    }
    
    public boolean isUsed() { return mUsed; }
}
