/*
 * Immutable descriptor of a model property, holding its value class, name and description, used as
 * the key when reading and writing models. Equality is the default object identity, so two
 * properties built with the same arguments are different keys.
 */
package DataModels;

import java.util.Comparator;

public class ModelProperty {

	private final Class mValueClass;
	private final String mName;
	private final String mDescription;

	public ModelProperty (Class valueClass, String name, String description) {

		mValueClass = valueClass;
		mName = name;
		mDescription = description;
	}


	public Class getValueClass() {

		return mValueClass;
	}


	public String getName() {

		return mName;
	}


	public String getDescription() {

		return mDescription;
	}


	/**
	 * Shows the description when there is one, otherwise the name.
	 */
	public String toString() {

		if (mDescription != null) {

			return mDescription;
		}

		return mName;
	}


	public static Comparator createDescriptionComparator() {

		return new DescriptionComparator();
	}


	/**
	 * Sorts by description with null properties last. A non-null property whose description is
	 * null throws NullPointerException. Example: compare(null, p) returns 1, so p comes first.
	 */
	private static class DescriptionComparator implements Comparator {


		public int compare (Object object1, Object object2) {

			ModelProperty prop1 = (ModelProperty) object1;
			ModelProperty prop2 = (ModelProperty) object2;

			if (prop1 == null) {

				if (prop2 == null) {

					return 0;
				}

				return 1;
			}

			if (prop2 == null) {

				return -1;
			}

			return prop1.getDescription().compareTo (prop2.getDescription());

		} // end compare

	} // end class DescriptionComparator


} // end class ModelProperty
