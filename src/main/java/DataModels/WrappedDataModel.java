/*
 * Model that layers extra properties over another DataModel. Properties the wrapped model declared
 * at construction are read and written through to it, and any other property is kept in a local
 * map. Every write fires a change event from this wrapper with the old and new value.
 */
package DataModels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WrappedDataModel extends ObservableDataModel {

	private DataModel mWrappedModel;
	private Set mWrappedProperties;
	private Map mLocalStorage;


	public WrappedDataModel (DataModel model) {

		mWrappedModel = model;

		mWrappedProperties = new HashSet();
		// Snapshot of the wrapped model's properties at construction; later changes to its list
		// are not seen.
		mWrappedProperties.addAll (model.getProperties());

		mLocalStorage = new HashMap();
	}


	public void setProperty (ModelProperty property, Object value)
		throws IllegalArgumentException {

		// No validateProperty call here, so any property is accepted, and one unknown to the
		// wrapped model is stored locally.
		Object oldValue = getProperty (property);

		if (mWrappedProperties.contains (property)) {

			mWrappedModel.setProperty (property, value);
		}
		else {

			mLocalStorage.put (property, value);
		}

		firePropertyChange (property, oldValue);

	}


	public Object getProperty (ModelProperty property)
		throws IllegalArgumentException {
 
		if (mWrappedProperties.contains (property)) {

			return mWrappedModel.getProperty (property);
		}

		return mLocalStorage.get (property);

	}


	/**
	 * A local property appears only after a value has been set for it, which also governs whether
	 * validateProperty accepts it for listener registration. A new list is built on each call.
	 */
	public Collection getProperties() {

		Collection properties = new ArrayList (mLocalStorage.keySet());

		properties.addAll (mWrappedProperties);

		return properties;
	}


} // end class WrappedDataModel
