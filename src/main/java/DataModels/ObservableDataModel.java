/*
 * Base DataModel that delivers property change events through an AdvancedPropertyChangeSupport,
 * naming each event by its property's name, to plain or weakly held listeners. Subclasses supply
 * getProperty, setProperty and getProperties. They read the old value, store the new one, then
 * call firePropertyChange, which re-reads the current value itself. Registering a listener for one
 * property first checks that the property belongs to this model. A name-to-property map is built
 * lazily from getProperties() for findProperty.
 */
package DataModels;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ObservableDataModel implements DataModel {

	private final AdvancedPropertyChangeSupport mPropertyChangeSupport;
	/**
	 * Cache from property name to ModelProperty, filled on the first findProperty call and not
	 * refreshed if getProperties() changes later.
	 */
	protected final Map mPropertyMap = new HashMap();


	public ObservableDataModel() {

		mPropertyChangeSupport = new AdvancedPropertyChangeSupport (this);
	}


	/**
	 * The new value is fetched with getProperty, so this must be called after the value has been
	 * stored.
	 */
	public void firePropertyChange (ModelProperty property, Object oldValue) {

		mPropertyChangeSupport.firePropertyChange (property.getName(), oldValue, getProperty (property));
	}


	public void addPropertyChangeListener (PropertyChangeListener listener) {

		mPropertyChangeSupport.addPropertyChangeListener (listener);
	}


	public void addPropertyChangeListener (ModelProperty property, PropertyChangeListener listener) {

		validateProperty (this, property);

		mPropertyChangeSupport.addPropertyChangeListener (property.getName(), listener);
	}


	public void addWeakPropertyChangeListener (PropertyChangeListener listener) {

		mPropertyChangeSupport.addWeakPropertyChangeListener (listener);
	}


	public void addWeakPropertyChangeListener (ModelProperty property, PropertyChangeListener listener) {

		validateProperty (this, property);

		mPropertyChangeSupport.addWeakPropertyChangeListener (property.getName(), listener);
	}


	public void removePropertyChangeListener (ModelProperty property, PropertyChangeListener listener) {

		validateProperty (this, property);

		mPropertyChangeSupport.removePropertyChangeListener (property.getName(), listener);
	}


	public void removePropertyChangeListener (PropertyChangeListener listener) {

		mPropertyChangeSupport.removePropertyChangeListener (listener);
	}


	/**
	 * Membership relies on the collection's contains and so on ModelProperty identity. A property
	 * not in getProperties() raises IllegalArgumentException.
	 */
	protected static void validateProperty (DataModel model, ModelProperty property)
		throws IllegalArgumentException {

		if (! model.getProperties().contains (property)) {

			throw new IllegalArgumentException ("Property '" + property
			                                    + "' is not a property of " + model.getClass());
		}
	}


	/**
	 * An unknown name raises IllegalArgumentException rather than returning null. Because of the
	 * isEmpty check, a model with no properties rebuilds its empty map on every call.
	 */
	protected ModelProperty findProperty (String propertyName) {

		if (mPropertyMap.isEmpty()) {

			mPropertyMap.putAll (createPropertyMap (getProperties()));
		}

		ModelProperty property = (ModelProperty) mPropertyMap.get (propertyName);

		if (property == null) {

			throw new IllegalArgumentException ("Invalid property '" + propertyName + "'");
		}

		return property;
	}


	/**
	 * A later property with a duplicate name replaces the earlier entry.
	 */
	private Map createPropertyMap (Collection properties) {

		Map map = new HashMap();
		Iterator iter = properties.iterator();
		ModelProperty prop = null;

		while (iter.hasNext()) {

			prop = (ModelProperty) iter.next();
			map.put (prop.getName(), prop);
		}

		return map;
	}


} // end class ObservableDataModel
