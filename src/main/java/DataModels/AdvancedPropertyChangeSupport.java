package DataModels;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

/**
 * Adds support for weak property change listeners to a standard 
 * {@link PropertyChangeSupport} object.
 */
public class AdvancedPropertyChangeSupport extends PropertyChangeSupport
{
    /**
     * Constructs a new AdvancedPropertyChangeSupport object.
     * 
     * @param sourceBean the object which should be passed to PropertyChange 
     * listeners as "the source property".
     */
    public AdvancedPropertyChangeSupport(final Object sourceBean)
    {
        super(sourceBean);
    }
    
    
    /**
     * Adds a PropertyChangeListener. The listener will be invoked when ANY of 
     * the bound properties is changed. This listener will be removed during 
     * garbage collection if there are no strong references to the listener 
     * other than the weak reference.
     * 
     * @param listener The property change listener to be added.
     */
    public void addWeakPropertyChangeListener(PropertyChangeListener listener)
    {
        // Purging on every add keeps dead weak entries from piling up in the listener list.
        purgeListeners();

        // The wrapper holds the caller's listener only weakly; the wrapper itself is what gets
        // registered, so plain removePropertyChangeListener(listener) will not find it.
        listener = new WeakPropertyChangeListener(listener, this);
        super.addPropertyChangeListener(listener); 
    }


    /**
     * Adds a PropertyChangeListener for a specific property. This listener will
     * be invoked only when a call on firePropertyChange ()  names that 
     * specific property. This listener will be removed during garbage 
     * collection if there are no strong references to the listener other than 
     * the weak reference.
     * 
     * @param propertyName The name of the property to listen on.
     * @param listener The property change listener to be added.
     */
    public void addWeakPropertyChangeListener(final String propertyName, 
                                              PropertyChangeListener listener)
    {
        purgeListeners();
        
        listener = new WeakPropertyChangeListener(propertyName, listener, this);
        super.addPropertyChangeListener(propertyName, listener);
    }


    /**
     * Removes a PropertyChangeListener.
     * 
     * @param listener The property change listener to be removed.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        // Purging runs before removal, so stale entries are cleared even when the given listener
        // is not registered.
        purgeListeners();
        super.removePropertyChangeListener(listener);
    }
    
    
    /**
     * Purges property change listeners for which there are only weak 
     * references. This method should be called by any method that can add or remove
     * listeners.
     */
    private void purgeListeners()
    {
        final PropertyChangeListener[] listeners = getPropertyChangeListeners();
        
        for (int i = 0; i < listeners.length; i++)
        {
            PropertyChangeListener listener = listeners[i];
            // Listeners added for a named property come back wrapped in a proxy and must be
            // unwrapped before checking their type.
            if (listener instanceof PropertyChangeListenerProxy)
            {
                listener = ((PropertyChangeListenerProxy) listeners[i]).getListener();
            }
            
            if (listener instanceof WeakPropertyChangeListener)
            {
                final WeakPropertyChangeListener weakListener =
                   (WeakPropertyChangeListener) listener;
                
                // If the listener has been garbage collected, remove it
                if (weakListener.getListenerReference().get() == null)
                {
                    // The listener is removed the same way it was added, with or without a
                    // property name; removing it the wrong way would leave it registered.
                    if (weakListener.getPropertyName() == null)
                    {
                        // Calls the superclass directly to avoid re-entering the overridden
                        // remove, which would purge again while this loop is running.
                        super.removePropertyChangeListener(weakListener);
                    }
                    else
                    {
                        removePropertyChangeListener(
                            weakListener.getPropertyName(), weakListener);
                    }
                }
            }
        }
    }
}
