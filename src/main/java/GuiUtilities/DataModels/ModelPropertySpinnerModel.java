/*
 * Adapts an Integer, Long or String model property to a spinner over the range [first, last],
 * holding its value as a long. setValue checks and stores the number and writes it back converted
 * to the property's type. Changes in the model return through DataModelListener and update the
 * shown value.
 */
package GuiUtilities.DataModels;

import DataModels.DataModel;
import DataModels.ModelProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractSpinnerModel;

class ModelPropertySpinnerModel extends AbstractSpinnerModel {
	private final DataModel mDataModel;
	private final ModelProperty mProperty;
	/**
	 * Kept in a field because the model registers it weakly; without this it could be collected
	 * and model updates would stop.
	 */
	private final PropertyChangeListener mListener;
	private final long mFirst;
	private final long mLast;
	/**
	 * Stays 0 if the model value is null or not numeric at construction.
	 */
	private long mCurrentValue;

	private final static Collection mAcceptedPropertyTypes = Arrays.asList(
			new Class[]{Integer.class, Long.class, String.class});

	/**
	 * Throws for any other property type before registering anything, so a rejected model gains no
	 * listener.
	 */
	ModelPropertySpinnerModel(DataModel dataModel, ModelProperty property,
			long first, long last) {
		if (!mAcceptedPropertyTypes.contains(property.getValueClass())) {
			throw new IllegalArgumentException("Invalid property type: " +
					property.getValueClass() + " " + property);
		}

		mDataModel = dataModel;
		mProperty = property;
		mFirst = first;
		mLast = last;
		mListener = new DataModelListener();

		mDataModel.addWeakPropertyChangeListener(property, mListener);

		updateSpinnerFromModelProperty();
	}

	/**
	 * Clamped: with last 10 and current 10, the next value is 10 again.
	 */
	public Object getNextValue() {
		return new Long(Math.min(mCurrentValue + 1, mLast));
	}

	public Object getPreviousValue() {
		return new Long(Math.max(mFirst, mCurrentValue - 1));
	}

	public Object getValue() {
		return new Long(mCurrentValue);
	}

	/**
	 * No state change is fired here; listeners hear of it only if the model reports the write back
	 * through DataModelListener.
	 */
	public void setValue(Object value) {
		validateValue(value);
		mCurrentValue = ((Long) value).longValue();
		updateDataModel();
	}

	/**
	 * A null or unparsable model value counts as different.
	 */
	boolean sameValueAsDataModel() {
		final Long newValue = convertToSpinnerValue(
				mDataModel.getProperty(mProperty));
		return (newValue != null) && (newValue.longValue() == mCurrentValue);
	}

	private void validateValue(Object value) {
		if (!(value instanceof Long)) {
			throw new IllegalArgumentException("Value is not a Long, but a " +
					value.getClass());
		}
		final long longValue = ((Long) value).longValue();
		if (isOutOfRange(longValue)) {
			throw new IllegalArgumentException("Value " + longValue +
					" is out of the range [" + mFirst + ", " + mLast + "]");
		}
	}

	private boolean isOutOfRange(long longValue) {
		return longValue < mFirst || longValue > mLast;
	}

	/**
	 * A null or non-numeric string leaves the current value unchanged and fires nothing.
	 */
	private void updateSpinnerFromModelProperty() {
		final Long spinnerValue = convertToSpinnerValue(
				mDataModel.getProperty(mProperty));
		if (spinnerValue != null) {
			mCurrentValue = spinnerValue.longValue();
			fireStateChanged();
		}
	}

	/**
	 * Package-visible so SpinnerSetPropertyAction can push the current value into the model.
	 */
	void updateDataModel() {
		mDataModel.setProperty(mProperty,
				convertToModelPropertyValue(mCurrentValue));
	}

	/**
	 * Integer 7 gives 7, "42" gives 42, "abc" gives null, and Double 2.9 gives 2, because
	 * longValue truncates.
	 */
	private Long convertToSpinnerValue(Object modelValue) {
		if (modelValue == null) {
			return null;
		}

		if (Number.class.isAssignableFrom(modelValue.getClass())) {
			return new Long(((Number) modelValue).longValue());
		} else if (modelValue instanceof String) {
			try {
				return new Long(Long.parseLong((String) modelValue));
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			throw new IllegalArgumentException("Cannot convert values of type " +
					modelValue.getClass());
		}
	}

	private Object convertToModelPropertyValue(long spinnerValue) {
		if (mProperty.getValueClass() == Long.class) {
			return new Long(spinnerValue);
		} else if (mProperty.getValueClass() == String.class) {
			return Long.toString(spinnerValue);
		} else if (mProperty.getValueClass() == Integer.class) {
			// A value such as 3000000000 exceeds the int range and throws instead of wrapping.
			if ((spinnerValue >= Integer.MIN_VALUE) &&
					(spinnerValue <= Integer.MAX_VALUE)) {
				return new Integer((int) spinnerValue);
			}

			throw new IllegalArgumentException("Value out of range for an integer: " +
					spinnerValue);
		} else {
			throw new IllegalArgumentException("Cannot convert value to type " +
					mProperty.getValueClass());
		}
	}

	final private class DataModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			updateSpinnerFromModelProperty();
		}
	}
}
