/*
 * Static helpers that work on any DataModel through ModelProperty keys: comparing, hashing,
 * copying and converting values for a chosen collection of properties, plus a Transformer that
 * reads one property. Each helper walks the given collection and calls getProperty or setProperty
 * on the model, so whatever the model does with a property it does not accept happens here too.
 * Equality and hashing look only at the listed properties, so callers should pass the same
 * collection to both to keep them consistent.
 */
package DataModels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class DataModelBuilder {

	/**
	 * Compares the models one property at a time and returns false at the first difference. A null
	 * value equals only another null, and an empty collection yields true.
	 */
	public static boolean equals (DataModel dataModel, DataModel other, Collection properties) {

		Iterator iter = properties.iterator();
		ModelProperty property = null;
		Object value = null;
		Object valueOfOther = null;

		while (iter.hasNext()) {

			property = (ModelProperty) iter.next();
			value = dataModel.getProperty (property);
			valueOfOther = other.getProperty (property);

			if (value == null) {
				if (valueOfOther != null) {
					return false;
				}
			}
			else if (! value.equals (valueOfOther)) {
				return false;
			}
		}

		return true;

	} // end equals


	/**
	 * Copies from other into dataModel, not the reverse: each of other's values, null included, is
	 * written to dataModel, so nulls overwrite existing values. On an ObservableDataModel
	 * subclass, each write fires its own change event.
	 */
	public static void copyValues (DataModel dataModel,
	                               DataModel other,
	                               Collection properties) {

		Iterator iter = properties.iterator();
		ModelProperty property = null;
		Object valueToCopy = null;

		while (iter.hasNext()) {

			property = (ModelProperty) iter.next();
			valueToCopy = other.getProperty (property);

			dataModel.setProperty (property, valueToCopy);
		}

	} // end copyValues


	/**
	 * Uses other's property list, so dataModel must accept every property that other declares.
	 */
	public static void copyValues (DataModel dataModel,
	                               DataModel other) {

		copyValues (dataModel, other, other.getProperties());

	} // end copyValues


	/**
	 * Returns the value unchanged when it already fits the property's value class. For String
	 * properties it uses toString, and for Integer properties it parses. Any other mismatch is
	 * returned as is, so the result may still not match the class. Example: for an Integer
	 * property, "42" gives Integer 42 and "4x" stays "4x".
	 */
	public static Object convertValue (ModelProperty property,
	                                   Object value) {

		if (value == null) {

			return null;
		}

		Class valueClass = property.getValueClass();

		if (valueClass.isAssignableFrom (value.getClass())) {

			return value;
		}

		if (valueClass == String.class) {

			return value.toString();
		}
		if (valueClass == Integer.class) {

			return convertToInteger (value);
		}

		return value;

	} // end convertValue

	/**
	 * On a NumberFormatException the original object comes back rather than null, so callers
	 * cannot tell a failed parse from a value that was never converted.
	 */
	private static Object convertToInteger (Object value) {

		try {
			return new Integer (Integer.parseInt (value.toString()));
		}
		catch (NumberFormatException exception) {

			return value;
		}

	} // end convertToInteger


	/**
	 * Collects the values in the collection's iteration order and returns the list's hash, so the
	 * same properties in another order can give a different hash. Null values are allowed and hash
	 * as zero.
	 */
	public static int hashCode (DataModel dataModel, Collection properties) {

		List list = new ArrayList (properties.size());
		Iterator iter = properties.iterator();
		ModelProperty property = null;

		while (iter.hasNext()) {

			property = (ModelProperty) iter.next();
			list.add (dataModel.getProperty (property));
		}

		return list.hashCode();

	} // end hashCode


	/**
	 * Keys the map by property name, so two properties with the same name keep only the later
	 * value.
	 */
	public static Map convertToMap (DataModel dataModel, Collection properties) {

		Map map = new HashMap (properties.size());
		Iterator iter = properties.iterator();
		ModelProperty property = null;

		while (iter.hasNext()) {

			property = (ModelProperty) iter.next();
			map.put (property.getName(), dataModel.getProperty (property));
		}

		return map;

	} // end convertToMap


	/**
	 * Looks up each value by property name, so a name absent from the map writes null to the
	 * model.
	 */
	public static void setProperties (DataModel dataModel, Collection properties, Map values) {

		Iterator iter = properties.iterator();
		ModelProperty property = null;

		while (iter.hasNext()) {

			property = (ModelProperty) iter.next();
			dataModel.setProperty (property, values.get (property.getName()));
		}

	}

	
	/**
	 * Transformer that maps a DataModel to the value of one fixed property. Any input that is not
	 * a DataModel causes a ClassCastException.
	 */
	public static class GetPropertyTransformer implements Transformer {
	
		private final ModelProperty mProperty;
	
	
		public GetPropertyTransformer (ModelProperty property) {
	
			mProperty = property;
		}
	
		public Object transform (Object object) {
	
			return ((DataModel) object).getProperty (mProperty);
		}	
	}


}
