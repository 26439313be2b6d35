/*
 * A DataModel that stores property values in a HashMap keyed by ModelProperty and gets its change
 * notification from ObservableDataModel. Every read and write first checks that the property
 * belongs to getProperties(), which subclasses supply. Writes also check the value's class before
 * storing, then fire an event carrying the old and new value. Equality and hash depend only on the
 * stored map.
 */
package DataModels;

import java.util.HashMap;
import java.util.Map;

public abstract class MapDataModel extends ObservableDataModel {

	private Map mValues = new HashMap();


	public void setProperty (ModelProperty property, Object value)
		throws IllegalArgumentException {

		validateProperty (this, property);
		validateType (property, value);

		// The old value is read before the put so the event can report it.
		Object oldValue = getProperty (property);

		mValues.put (property, value);

		firePropertyChange (property, oldValue);
	}


	public Object getProperty (ModelProperty property)
		throws IllegalArgumentException {

		validateProperty (this, property);

		return mValues.get (property);
	}


	protected boolean hasPropertyValue (ModelProperty property) {

		return mValues.containsKey (property);
	}


	/**
	 * A null value passes for any property; otherwise the value's runtime class must be the
	 * property's class or a subtype of it.
	 */
	private void validateType (ModelProperty property, Object value) {

		if (value == null) {

			return;
		}

		Class propertyType = property.getValueClass();
		Class valueType = value.getClass();

		if (! propertyType.isAssignableFrom (valueType)) {

			throw new IllegalArgumentException ("Property type: " + propertyType
			                                    + " is not compatible with type: " + valueType);
		}

	}


// Methods to deal with properties of the primitive type int
// The values get converted to and from Integer objects


	public void setProperty (ModelProperty property, int value) {

		setProperty (property, new Integer (value));

	}


	/**
	 * Throws NullPointerException when no value has been stored, and ClassCastException if the
	 * property holds something other than an Integer.
	 */
	public int getIntProperty (ModelProperty property) {

		validateProperty (this, property);

		return ((Integer) getProperty (property)).intValue();

	}

	 
	public int hashCode() {

		return mValues.hashCode();
	}


	/**
	 * Compares the stored maps only, so two different subclasses holding the same values are
	 * equal. A property set explicitly to null differs from one never set, because only the first
	 * puts a key in the map.
	 */
	public boolean equals (Object object) {

		if (! (object instanceof MapDataModel)) {

			return false;
		}

		MapDataModel other = (MapDataModel) object;

		return other.mValues.equals (mValues);
	}



} // end class MapDataModel
